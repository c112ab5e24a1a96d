/*
 * Sends form and multipart POSTs synchronously through the shared OkHttpUtils client and returns
 * the body text. Every successful body passes through checkErrorCode, which latches ERROR_CODE
 * when the server reports an expired token; only a successful login clears it. Login stores TOKEN
 * and CLIENT as shared static state for later requests. The calls block, so they must run off the
 * main thread.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * 网络请求工具：以表单POST访问服务器接口，返回响应内容。
 * 接口返回 {"flag":"1","data":"<json文本>"}，失败时 flag 为 "0"，data 中带 error_code（10002 表示 token 失效）。
 */
public class NetUtils {

    /** 登录后服务器下发的令牌，每次请求随表单发送 */
    public static String TOKEN;
    /** 登录后服务器下发的客户端标识，每次请求随表单发送 */
    public static String CLIENT;
    /** 最近一次请求返回的需要处理的错误码（10002：登录失效） */
    public static int ERROR_CODE;
    /** token失效的错误码 */
    public static final int TOKEN_INVALID = 10002;
    /** 在线视频地址前缀，后接服务器返回的相对路径 */
    public static final String VIDEO_ONLINE_URL = "http://app.learnhub.example/";

    /** 登录成功 */
    private static final int LOGIN_SUCCEED = 1;
    /** 数据异常（网络或返回内容无法解析） */
    private static final int DATA_ERROR = 4;

    /**
     * 表单POST请求，失败时返回null
     *
     * @param charset 表单编码，为空时用UTF-8
     */
    public static String postRequest(String url, List<BasicNameValuePair> params, String charset) {
        try {
            return postRequestThrows(url, params, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 表单POST请求，失败时抛出异常
     *
     * @param charset 表单编码，为空时用UTF-8
     */
    public static String postRequestThrows(String url, List<BasicNameValuePair> params, String charset) throws IOException {
        // A null or empty charset means UTF-8. An unknown charset name throws, and postRequest
        // turns that into null.
        Charset cs = charset == null || charset.length() == 0 ? Charset.forName("UTF-8") : Charset.forName(charset);
        FormBody.Builder form = new FormBody.Builder(cs);
        if (params != null) {
            for (BasicNameValuePair pair : params) {
                // A null value is sent as an empty field rather than dropped.
                form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
        }
        return execute(new Request.Builder().url(url).post(form.build()).build());
    }

    /**
     * 上传（multipart）请求，失败时返回null
     */
    public static String postRequest(String url, final HttpEntity entity) {
        // Adapts the HttpEntity to OkHttp: content type and length are read from the entity, and a
        // length of -1 is treated as unknown.
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return entity.getContentType() == null ? null : MediaType.parse(entity.getContentType().getValue());
            }

            @Override
            public long contentLength() {
                return entity.getContentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                entity.writeTo(sink.outputStream());
            }
        };
        // Only IOException is caught here, unlike the form variant, so runtime exceptions from the
        // entity reach the caller.
        try {
            return execute(new Request.Builder().url(url).post(body).build());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String execute(Request request) throws IOException {
        Response response = OkHttpUtils.getInstance().newCall(request).execute();
        try {
            // A non-2xx status becomes an IOException naming the code and URL, so callers never
            // receive error-page bodies as results.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            String result = response.body().string();
            checkErrorCode(result);
            return result;
        } finally {
            // Closing in finally releases the connection even when reading the body or checking it
            // throws.
            response.close();
        }
    }

    /**
     * 记录返回内容中的token失效错误（flag为0且data.error_code为10002），MainActivity据此要求重新登录。
     * data 可以是json文本（NetUtils接口）或json对象（Retrofit接口）。
     */
    public static void checkErrorCode(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // Only a "0" flag is inspected; success or a missing flag returns at once.
            if (!"0".equals(json.optString("flag"))) {
                return;
            }
            Object data = json.opt("data");
            // A missing data field becomes the text "null", which fails to parse, and that failure
            // is ignored below.
            JSONObject dataObj = data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
            if (dataObj.optInt("error_code") == TOKEN_INVALID) {
                // This only sets the code, so an earlier 10002 stays until a login succeeds. For
                // example, {"flag":"0","data":"{\"error_code\":10002}"} sets ERROR_CODE to 10002.
                ERROR_CODE = TOKEN_INVALID;
            }
        } catch (JSONException e) {
            // 不是接口的json信封，不做处理
        }
    }

    /**
     * 登录验证（Authen_Login）：成功时保存服务器下发的TOKEN、CLIENT。
     *
     * @return 1 成功；失败时为服务器返回的error_code（11 用户名或密码错误，3 机构用户，5 连续失败次数过多）；
     * 4 网络或数据异常
     */
    public static int postFirstGetNetInfo(String url, List<BasicNameValuePair> params) {
        String result = postRequest(url, params, null);
        if (result == null) {
            return DATA_ERROR;
        }
        try {
            JSONObject json = new JSONObject(result);
            // The data field is parsed before the flag is checked, so a reply without data returns
            // 4 even when flag is "1".
            JSONObject data = new JSONObject(json.getString("data"));
            if ("1".equals(json.getString("flag"))) {
                TOKEN = data.getString("token");
                CLIENT = data.getString("client");
                ERROR_CODE = 0;
                return LOGIN_SUCCEED;
            }
            // A failure reply that has no error_code also returns 4.
            return data.optInt("error_code", DATA_ERROR);
        } catch (JSONException e) {
            e.printStackTrace();
            return DATA_ERROR;
        }
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
