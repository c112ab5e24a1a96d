/*
 * Base callback for MyCall. Subclasses override success to read the body, because the default
 * success does nothing; the default failure logs the error and shows a toast.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.content.Context;
import android.widget.Toast;

import retrofit2.Response;

/**
 * ErrorHandlingCallAdapter.MyCall 的回调，在主线程调用。
 * HTTP 2xx 且有响应体时调用 success（flag 由调用方自行判断），否则调用 failure。
 */
public class ResponseHandlerListener<T> {

    protected Context context;

    public ResponseHandlerListener(Context context) {
        this.context = context;
    }

    /**
     * 请求成功
     *
     * @param statusCode HTTP状态码
     */
    public void success(int statusCode, Response<T> response) {
    }

    /**
     * 请求失败：提示错误信息
     *
     * @param statusCode HTTP状态码，网络异常时为-1
     * @param o          错误响应内容或异常
     */
    public void failure(int statusCode, Object o) {
        Log.e("ResponseHandlerListener", "failure " + statusCode + " : " + o);
        if (context != null) {
            // The toast text depends on connectivity at the moment of failure, not on the error
            // itself, and a null context skips the toast.
            String msg = !CommonUtils.isNetworkAvailable() ? "没有网络" : "网络请求失败，请稍后重试";
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
