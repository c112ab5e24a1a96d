/*
 * Adapts FileDownloader's connection interface to OkHttp. A connection collects headers on a
 * request builder, sends the request once in execute, and then serves status, headers and the body
 * stream from the stored response until ending closes it. The Creator builds one OkHttpClient on
 * first use and shares it across all connections.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * FileDownloader 的下载连接，用 OkHttp3 发送请求
 */
public class OkHttp3Connection implements FileDownloadConnection {

    private final OkHttpClient mClient;
    private final Request.Builder mRequestBuilder;
    private Response mResponse;

    public OkHttp3Connection(String url, OkHttpClient client) {
        this.mClient = client;
        this.mRequestBuilder = new Request.Builder().url(url);
    }

    @Override
    public void addHeader(String name, String value) {
        mRequestBuilder.addHeader(name, value);
    }

    @Override
    public void execute() throws IOException {
        // Must be called before getResponseCode and getInputStream, which fail when no response is
        // stored.
        mResponse = mClient.newCall(mRequestBuilder.build()).execute();
    }

    @Override
    public int getResponseCode() throws IOException {
        if (mResponse == null) {
            throw new IllegalStateException("Please invoke #execute first!");
        }
        return mResponse.code();
    }

    @Override
    public String getResponseHeaderField(String name) {
        // Before execute, or after ending, every header reads as absent.
        return mResponse == null ? null : mResponse.header(name);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (mResponse == null || mResponse.body() == null) {
            throw new IOException("No response body");
        }
        return mResponse.body().byteStream();
    }

    @Override
    public void ending() {
        if (mResponse != null) {
            mResponse.close();
            // Clearing the response makes later calls behave as they did before execute, and a
            // second ending does nothing.
            mResponse = null;
        }
    }

    /**
     * 创建连接；OkHttpClient 在第一次下载时由传入的 Builder 构建，之后共用
     */
    public static class Creator implements FileDownloadHelper.ConnectionCreator {

        private OkHttpClient mClient;
        private OkHttpClient.Builder mBuilder;

        public Creator(OkHttpClient.Builder builder) {
            mBuilder = builder;
        }

        @Override
        public FileDownloadConnection create(String url) throws IOException {
            // The lock ensures that concurrent first downloads build only one client. The builder
            // is dropped after use, and a null builder yields a default client.
            synchronized (this) {
                if (mClient == null) {
                    mClient = mBuilder != null ? mBuilder.build() : new OkHttpClient();
                    mBuilder = null;
                }
            }
            return new OkHttp3Connection(url, mClient);
        }
    }
}
