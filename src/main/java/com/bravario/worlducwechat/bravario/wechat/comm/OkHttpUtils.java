/*
 * Lazily builds one OkHttpClient that NetUtils, RetrofitUtils and every other getInstance caller
 * share. The client has a 20 MiB disk cache, a 10 s connect timeout, and 30 s read and write
 * timeouts.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * 全局共用的OkHttpClient，带磁盘缓存（缓存目录为SDCardTools.getHttpCachePath）
 */
public class OkHttpUtils {

    private static final long CACHE_SIZE = 20 * 1024 * 1024;
    private static OkHttpClient client;

    /**
     * Synchronized so that concurrent first callers get the same client.
     * BravarioWechatApp.getInstance must already return the app when this first runs.
     */
    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            Context context = BravarioWechatApp.getInstance();
            String path = SDCardTools.getHttpCachePath(context);
            File cacheDir = path != null ? new File(path) : new File(context.getCacheDir(), "okHttp");
            client = new OkHttpClient.Builder()
                    .cache(new Cache(cacheDir, CACHE_SIZE))
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
