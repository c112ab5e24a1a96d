// Stand-in for AndroidVideoCache's HttpProxyCacheServer, written for this project: only the members
// the app calls. getProxyUrl() gives a file:// URL for a video cached completely, else the URL of a
// small proxy on 127.0.0.1 that relays the origin and, for a whole-file fetch, keeps a copy in the
// cache directory under the FileNameGenerator's name (the oldest files go beyond the limits).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-", Pattern.CASE_INSENSITIVE);
    private static final String PART_SUFFIX = ".download";

    private final File cacheDir;
    private final long maxCacheSize;
    private final int maxCacheFilesCount;
    private final FileNameGenerator fileNameGenerator = new Md5Name();
    private final Map<String, List<CacheListener>> listeners = new HashMap<String, List<CacheListener>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServerSocket serverSocket;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheDir = builder.cacheDirectory;
        this.maxCacheSize = builder.maxCacheSize;
        this.maxCacheFilesCount = builder.maxCacheFilesCount;
    }

    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.isFile()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        try {
            return "http://127.0.0.1:" + port() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            // Without a proxy the player still plays straight from the origin.
            return url;
        }
    }

    public void registerCacheListener(CacheListener listener, String url) {
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                listeners.put(url, list = new ArrayList<CacheListener>());
            }
            list.add(listener);
        }
        // A listener registered for a URL whose file is already complete is told 100% at once,
        // through the main handler. In AndroidVideoCache, registering only adds the listener to
        // that URL's clients and reports nothing by itself.
        File cached = cacheFile(url);
        if (cached.isFile()) {
            notifyListeners(cached, url, 100);
        }
    }

    public void unregisterCacheListener(CacheListener listener) {
        synchronized (listeners) {
            for (List<CacheListener> list : listeners.values()) {
                list.removeIf(l -> l == listener);
            }
        }
    }

    private File cacheFile(String url) {
        return new File(cacheDir, fileNameGenerator.generate(url));
    }

    private synchronized int port() throws IOException {
        if (serverSocket == null) {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            startThread("VideoCacheProxy", this::acceptLoop);
        }
        return serverSocket.getLocalPort();
    }

    private static void startThread(String name, Runnable task) {
        Thread t = new Thread(task, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        try {
            while (true) {
                final Socket socket = serverSocket.accept();
                startThread("VideoCacheClient", () -> serve(socket));
            }
        } catch (IOException e) {
            // the server socket is gone; the proxy stops
        }
    }

    /** Answers one "GET /<encoded origin url>" request, honouring a "Range: bytes=N-" header. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] request = readLine(in).split(" ");
            long offset = -1;
            String line;
            while (!(line = readLine(in)).isEmpty()) {
                Matcher m = RANGE.matcher(line);
                if (line.regionMatches(true, 0, "Range:", 0, 6) && m.find()) {
                    offset = Long.parseLong(m.group(1));
                }
            }
            if (request.length < 2 || request[1].length() < 2) {
                return;
            }
            String url = URLDecoder.decode(request[1].substring(1), "UTF-8");
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            File cached = cacheFile(url);
            if (cached.isFile()) {
                serveFile(cached, url, offset, out);
            } else {
                serveOrigin(url, offset, cached, out);
            }
            out.flush();
        } catch (IOException e) {
            // the player went away or the origin failed; nothing more to send
        }
    }

    private void serveFile(File file, String url, long offset, OutputStream out) throws IOException {
        long length = file.length();
        long start = Math.max(offset, 0);
        if (start > 0 && start >= length) {
            writeHead(out, "416 Range Not Satisfiable", null, 0, "bytes */" + length);
            return;
        }
        writeHead(out, offset >= 0 ? "206 Partial Content" : "200 OK", contentType(url, null), length - start,
                offset >= 0 ? "bytes " + start + "-" + (length - 1) + "/" + length : null);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = raf.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private void serveOrigin(String url, long offset, File cached, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        File part = null;
        try {
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                writeHead(out, code + " " + conn.getResponseMessage(), null, 0, null);
                return;
            }
            long length = conn.getContentLengthLong();
            writeHead(out, code + " " + conn.getResponseMessage(), contentType(url, conn.getContentType()), length,
                    conn.getHeaderField("Content-Range"));
            // Only a whole-file answer is worth keeping.
            OutputStream copy = null;
            if (code == HttpURLConnection.HTTP_OK) {
                cacheDir.mkdirs();
                part = new File(cacheDir, cached.getName() + "." + UUID.randomUUID() + PART_SUFFIX);
                copy = new FileOutputStream(part);
            }
            long done = 0;
            int percent = -1;
            try (InputStream body = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = body.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    if (copy != null) {
                        copy.write(buffer, 0, n);
                        done += n;
                        if (length > 0 && done * 100 / length != percent) {
                            percent = (int) (done * 100 / length);
                            notifyListeners(part, url, percent);
                        }
                    }
                }
            } finally {
                if (copy != null) {
                    copy.close();
                }
            }
            if (part != null && (length < 0 || done == length) && (cached.isFile() || part.renameTo(cached))) {
                cached.setLastModified(System.currentTimeMillis());
                notifyListeners(cached, url, 100);
                trim();
            }
        } finally {
            if (part != null && part.exists()) {
                part.delete();
            }
            conn.disconnect();
        }
    }

    /** Deletes the least recently used complete files until the count and size limits hold. */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles(f -> f.isFile() && !f.getName().endsWith(PART_SUFFIX));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long size = 0;
        for (int i = 0; i < files.length; i++) {
            size += files[i].length();
            // Both limits apply together here. In AndroidVideoCache, the builder's maxCacheSize
            // and maxCacheFilesCount each replace the other's eviction policy, so only the last
            // one set counts.
            if ((maxCacheFilesCount > 0 && i >= maxCacheFilesCount) || size > maxCacheSize) {
                files[i].delete();
            }
        }
    }

    private void notifyListeners(final File file, final String url, final int percent) {
        final List<CacheListener> targets;
        synchronized (listeners) {
            List<CacheListener> list = listeners.get(url);
            if (list == null) {
                return;
            }
            targets = new ArrayList<CacheListener>(list);
        }
        mainHandler.post(() -> {
            for (CacheListener listener : targets) {
                listener.onCacheAvailable(file, url, percent);
            }
        });
    }

    private static void writeHead(OutputStream out, String status, String contentType, long length, String contentRange)
            throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        sb.append("Accept-Ranges: bytes\r\n");
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType).append("\r\n");
        }
        if (length >= 0) {
            sb.append("Content-Length: ").append(length).append("\r\n");
        }
        if (contentRange != null) {
            sb.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String contentType(String url, String fromOrigin) {
        if (fromOrigin != null) {
            return fromOrigin;
        }
        String guessed = URLConnection.guessContentTypeFromName(Uri.parse(url).getPath());
        return guessed != null ? guessed : "application/octet-stream";
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        if (c == -1 && sb.length() == 0) {
            throw new IOException("connection closed");
        }
        return sb.toString();
    }

    /** The default cache file name: the MD5 of the URL, keeping the URL's file extension. */
    private static class Md5Name implements FileNameGenerator {
        @Override
        public String generate(String url) {
            String path = Uri.parse(url).getLastPathSegment();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            String extension = dot >= 0 && path.length() - dot <= 5 ? path.substring(dot) : "";
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                    sb.append(String.format("%02x", b));
                }
                return sb + extension;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Builder {

        private File cacheDirectory;
        private long maxCacheSize = 512 * 1024 * 1024L;
        private int maxCacheFilesCount;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheDirectory = new File(base, "video-cache");
        }

        public Builder cacheDirectory(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        /** 0 means no limit on the number of files. */
        public Builder maxCacheFilesCount(int count) {
            this.maxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
