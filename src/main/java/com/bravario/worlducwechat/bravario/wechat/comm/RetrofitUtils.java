/*
 * Builds the ApiService once, on a client derived from the shared OkHttpUtils client so that it
 * reuses that client's cache, connection pool and timeouts. An interceptor passes JSON replies to
 * NetUtils.checkErrorCode and Gson converts bodies. ErrorHandlingCallAdapter, combined with a
 * main-thread executor, delivers MyCall callbacks on the UI thread.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 接口的创建
 */
public class RetrofitUtils {

    /**
     * 不带路径的主机地址：ApiService 的路径有的以"/"开头、有的没有，只有基地址不带路径时两种写法才指向同一接口
     */
    private static final String BASE_URL = "http://app.study-portal.example/";

    private static ApiService apiService;

    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            OkHttpClient client = OkHttpUtils.getInstance().newBuilder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            okhttp3.Response response = chain.proceed(chain.request());
                            // 记录token失效（error_code 10002），只检查json响应，下载的文件不读取
                            MediaType type = response.body() == null ? null : response.body().contentType();
                            // subtype() excludes parameters, so application/json;charset=utf-8
                            // still matches.
                            if (type != null && "json".equals(type.subtype())) {
                                // peekBody copies at most 1 MiB without consuming the stream, so
                                // the Gson converter still reads the full body. A longer reply is
                                // cut short, and checkErrorCode ignores its failed parse.
                                NetUtils.checkErrorCode(response.peekBody(1024 * 1024).string());
                            }
                            return response;
                        }
                    })
                    .build();
            // Created once, outside the executor, so every callback posts to the same main-looper
            // handler.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(new ErrorHandlingCallAdapter())
                    // 回调在主线程执行
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }
}
