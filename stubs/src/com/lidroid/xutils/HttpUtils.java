// Stand-in for xUtils 2's HttpUtils, written for this project: only the members the app calls.
// Requests run with HttpURLConnection on a background thread; every callback is posted to the
// main Looper (onStart, then onLoading while bytes move, then onSuccess or onFailure).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });
    private static final Pattern FILENAME = Pattern.compile("filename\\*?=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * In the library, send and download return an HttpHandler that can cancel the request, and
     * send is generic in its result type. In this stub, both return nothing and send yields only
     * Strings.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        mainHandler.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            try {
                String target = url;
                if (method == HttpRequest.HttpMethod.GET && params != null) {
                    String query = params.toQueryString();
                    if (!query.isEmpty()) {
                        target += (url.contains("?") ? "&" : "?") + query;
                    }
                }
                conn = open(target);
                if (method == HttpRequest.HttpMethod.POST) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    if (params != null) {
                        HttpEntity entity = params.getEntity();
                        conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                        long length = entity.getContentLength();
                        if (length >= 0) {
                            conn.setFixedLengthStreamingMode(length);
                        }
                        try (OutputStream out = conn.getOutputStream()) {
                            entity.writeTo(out);
                        }
                        if (length > 0) {
                            mainHandler.post(() -> callBack.onLoading(length, length, true));
                        }
                    } else {
                        conn.setFixedLengthStreamingMode(0);
                    }
                }
                final int code = conn.getResponseCode();
                if (code >= 300) {
                    fail(callBack, new HttpException(code, conn.getResponseMessage()), code + " " + conn.getResponseMessage());
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(conn, body, 0, callBack);
                final String result = new String(body.toByteArray(), charsetOf(conn.getContentType()));
                mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<String>(code, result)));
            } catch (IOException e) {
                fail(callBack, new HttpException(e), e.toString());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        download(url, target, false, false, callBack);
    }

    /**
     * Downloads url into target. autoResume: an existing partial file is continued with a Range
     * request (a server answering 416 means the file is already complete, reported as a failure
     * saying so). autoRename: the file takes the name the server gives in Content-Disposition.
     */
    public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
                         final RequestCallBack<File> callBack) {
        mainHandler.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            try {
                File file = new File(target);
                long existing = autoResume && file.isFile() ? file.length() : 0;
                conn = open(url);
                if (existing > 0) {
                    conn.setRequestProperty("Range", "bytes=" + existing + "-");
                }
                final int code = conn.getResponseCode();
                if (code == 416) {
                    fail(callBack, new HttpException(code, conn.getResponseMessage()), "maybe the file has downloaded completely");
                    return;
                }
                if (code >= 300) {
                    fail(callBack, new HttpException(code, conn.getResponseMessage()), code + " " + conn.getResponseMessage());
                    return;
                }
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file, append)) {
                    copy(conn, out, append ? existing : 0, callBack);
                }
                if (autoRename) {
                    String name = serverFileName(conn.getHeaderField("Content-Disposition"));
                    if (name != null && !name.equals(file.getName())) {
                        File renamed = new File(parent, name);
                        if (file.renameTo(renamed)) {
                            file = renamed;
                        }
                    }
                }
                final File result = file;
                mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<File>(code, result)));
            } catch (IOException e) {
                fail(callBack, new HttpException(e), e.toString());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /** Opens url with its non-ASCII characters percent-encoded in UTF-8, as an HTTP client sends them. */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }

    /** Copies the response body to out, reporting progress at most every 200 ms and at the end. */
    private void copy(HttpURLConnection conn, OutputStream out, long start, final RequestCallBack<?> callBack)
            throws IOException {
        long length = conn.getContentLengthLong();
        final long total = length < 0 ? -1 : start + length;
        long current = start;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = conn.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= 200 || current == total) {
                    lastReport = now;
                    final long done = current;
                    mainHandler.post(() -> callBack.onLoading(total, done, false));
                }
            }
        }
    }

    private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        mainHandler.post(() -> callBack.onFailure(error, msg));
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", ""));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    /** The bare file name from a Content-Disposition header, or null. */
    private static String serverFileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        Matcher m = FILENAME.matcher(disposition);
        if (!m.find()) {
            return null;
        }
        String name = m.group(1).trim();
        try {
            if (name.regionMatches(true, 0, "UTF-8''", 0, 7)) {
                name = URLDecoder.decode(name.substring(7), "UTF-8");
            }
        } catch (IOException e) {
            return null;
        }
        name = new File(name).getName();
        return name.isEmpty() ? null : name;
    }
}
