// Stand-in for xUtils 2's BitmapUtils, written for this project: only the members the app calls.
// display() loads an http(s) URL (through a disk cache), an "assets/..." path or a local file into
// an ImageView on a background thread, scaled down to the configured (or screen) size.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapUtils {

    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "BitmapUtils");
                t.setDaemon(true);
                t.setPriority(Thread.NORM_PRIORITY - 1);
                return t;
            });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /** The uri each view is waiting for, so that a late result never lands on a reused view. */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

    private final Context context;
    private final File diskCacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean diskCacheEnabled = true;
    private boolean memoryCacheEnabled = true;
    private long cacheExpiry = 30L * 24 * 60 * 60 * 1000;
    private int loadingImage;
    private int loadFailedImage;
    private int maxWidth;
    private int maxHeight;
    private boolean showOriginal;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = diskCachePath != null ? new File(diskCachePath)
                : new File(this.context.getCacheDir(), "xBitmapCache");
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        maxWidth = dm.widthPixels;
        maxHeight = dm.heightPixels;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    /** How long a downloaded image stays valid on disk, in milliseconds. */
    public BitmapUtils configDefaultCacheExpiry(long expiry) {
        cacheExpiry = expiry;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    public BitmapUtils configDefaultShowOriginal(boolean original) {
        showOriginal = original;
        return this;
    }

    public BitmapUtils configThreadPoolSize(int size) {
        if (size > 0 && size != EXECUTOR.getCorePoolSize()) {
            if (size > EXECUTOR.getMaximumPoolSize()) {
                EXECUTOR.setMaximumPoolSize(size);
                EXECUTOR.setCorePoolSize(size);
            } else {
                EXECUTOR.setCorePoolSize(size);
                EXECUTOR.setMaximumPoolSize(size);
            }
        }
        return this;
    }

    public void clearMemoryCache() {
        MEMORY_CACHE.evictAll();
    }

    public void display(final ImageView view, final String uri) {
        final String key = uri + (showOriginal ? "" : "#" + maxWidth + "x" + maxHeight);
        synchronized (PENDING) {
            PENDING.put(view, key);
        }
        Bitmap cached = memoryCacheEnabled && uri != null ? MEMORY_CACHE.get(key) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (loadingImage != 0) {
            view.setImageResource(loadingImage);
        }
        final int width = showOriginal ? 0 : maxWidth;
        final int height = showOriginal ? 0 : maxHeight;
        final boolean useMemory = memoryCacheEnabled;
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = load(uri, width, height);
            } catch (IOException | RuntimeException e) {
                Log.w("BitmapUtils", "cannot load " + uri + ": " + e);
            }
            if (bitmap != null && useMemory) {
                MEMORY_CACHE.put(key, bitmap);
            }
            final Bitmap result = bitmap;
            mainHandler.post(() -> {
                synchronized (PENDING) {
                    if (!key.equals(PENDING.get(view))) {
                        return;
                    }
                    PENDING.remove(view);
                }
                if (result != null) {
                    view.setImageBitmap(result);
                } else if (loadFailedImage != 0) {
                    view.setImageResource(loadFailedImage);
                }
            });
        });
    }

    private Bitmap load(String uri, int width, int height) throws IOException {
        if (uri == null || uri.trim().isEmpty()) {
            return null;
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            if (!diskCacheEnabled) {
                return decode(download(uri, null), width, height);
            }
            File file = new File(diskCacheDir, md5(uri));
            if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > cacheExpiry) {
                diskCacheDir.mkdirs();
                File part = new File(diskCacheDir, file.getName() + ".tmp");
                download(uri, part);
                if (!part.renameTo(file)) {
                    throw new IOException("cannot store " + file);
                }
            }
            return decode(readAll(new FileInputStream(file)), width, height);
        }
        if (uri.startsWith("assets/")) {
            return decode(readAll(context.getAssets().open(uri.substring("assets/".length()))), width, height);
        }
        String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
        return decode(readAll(new FileInputStream(path)), width, height);
    }

    /** Fetches uri into file, or into the returned bytes when file is null. */
    private static byte[] download(String uri, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() >= 300) {
                throw new IOException(uri + ": HTTP " + conn.getResponseCode());
            }
            if (file == null) {
                return readAll(conn.getInputStream());
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return null;
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Decodes data, sampled down by powers of two while it stays above width x height (0 = no limit). */
    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
