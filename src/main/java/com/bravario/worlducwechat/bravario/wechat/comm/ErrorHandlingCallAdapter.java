/*
 * Lets Retrofit service methods return MyCall<T>. The factory takes the type argument as the body
 * type and wraps each Retrofit Call in a MyCall. MyCall.enqueue runs the request on OkHttp's
 * threads, then passes each result through the Retrofit callback executor before calling the
 * listener's success or failure. The cancel check runs inside the posted task, so a cancel made
 * before delivery still suppresses the callback.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit 的 CallAdapter.Factory：把接口方法的返回类型 MyCall<T> 适配为对 Call<T> 的包装，
 * 回调交给 ResponseHandlerListener，并在 Retrofit 的 callbackExecutor（主线程）上执行。
 */
public class ErrorHandlingCallAdapter extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null makes Retrofit try the next registered factory for any other return type.
        if (getRawType(returnType) != MyCall.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("MyCall must have generic type (e.g., MyCall<ResponseBody>)");
        }
        // For MyCall<? extends Foo> the upper bound Foo becomes the type handed to the converter.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        // Null when the Retrofit instance has no executor set; deliver then calls the listener
        // directly on the network thread.
        final Executor callbackExecutor = retrofit.callbackExecutor();
        return new CallAdapter<Object, MyCall<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public MyCall<Object> adapt(Call<Object> call) {
                return new MyCall<Object>(call, callbackExecutor);
            }
        };
    }

    /**
     * 可取消的异步请求
     */
    public static class MyCall<T> {
        private final Call<T> call;
        private final Executor callbackExecutor;

        MyCall(Call<T> call, Executor callbackExecutor) {
            this.call = call;
            this.callbackExecutor = callbackExecutor;
        }

        public void cancel() {
            call.cancel();
        }

        /**
         * 异步执行请求；取消后不再回调
         */
        public void enqueue(final ResponseHandlerListener<T> listener) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> c, final Response<T> response) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (call.isCanceled()) {
                                return;
                            }
                            // A 2xx response with no body, such as 204, goes to failure with its
                            // status code.
                            if (response.isSuccessful() && response.body() != null) {
                                listener.success(response.code(), response);
                            } else {
                                listener.failure(response.code(), errorBody(response));
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call<T> c, final Throwable t) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (!call.isCanceled()) {
                                listener.failure(-1, t);
                            }
                        }
                    });
                }
            });
        }

        private void deliver(Runnable r) {
            if (callbackExecutor != null) {
                callbackExecutor.execute(r);
            } else {
                r.run();
            }
        }

        /**
         * For error responses, reads the error body text once. With no error body it uses the HTTP
         * status message, and if reading fails the IOException itself is passed on as the error
         * object.
         */
        private static Object errorBody(Response<?> response) {
            try {
                return response.errorBody() != null ? response.errorBody().string() : response.message();
            } catch (IOException e) {
                return e;
            }
        }
    }
}
