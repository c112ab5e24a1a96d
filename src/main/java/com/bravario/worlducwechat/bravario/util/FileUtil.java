/*
 * Static helpers for files on the device: writing and reading whole files, deleting folder trees,
 * listing the download folder, choosing a cache folder, formatting sizes, and downloading over
 * HTTP. Both download entry points share the private download routine. It writes into a sibling
 * ".temp" file and renames it onto the target only after the whole body has arrived, so a failed
 * transfer never leaves a partial file at path. The dialog variant runs that routine on a worker
 * thread. It then returns to the main looper to dismiss the dialog and either opens the file
 * through openFile or shows a toast through ToastTool.
 */
package com.bravario.worlducwechat.bravario.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.SDFileOperate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 文件操作工具类
 */
public class FileUtil {

    /** 文件或文件夹（连同其内容）删除，不存在时不做任何事 */
    public static void deleteFile(String path) {
        // A null path is ignored. The children are handed to SDFileOperate first, because
        // File.delete removes a directory only when it is empty; for a plain file the final delete
        // does the work.
        if (path != null) {
            File file = new File(path);
            SDFileOperate.deleteFilePathSubfile(file);
            file.delete();
        }
    }

    /** 清空文件夹中的内容，文件夹本身保留 */
    public static void clearDir(String dirPath) {
        if (dirPath != null) {
            SDFileOperate.deleteFilePathSubfile(new File(dirPath));
        }
    }

    public static boolean isExist(String path) {
        // An empty string is treated like null and answers false without touching the file system.
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** 把数据写入文件（覆盖），需要时创建所在文件夹 */
    public static void buildFile(byte[] data, String path) {
        // Parent folders are created first so that a path in a new folder can be written. mkdirs
        // returning false because they already exist does no harm here.
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /** 读出文件的全部数据，读取失败时为空数组 */
    public static byte[] getBytes(String path) {
        try {
            // StreamTool.read closes the stream. A missing file raises FileNotFoundException,
            // which is an IOException, so it also ends in the empty array.
            return StreamTool.read(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /** 文件大小的显示文本，如 1536 得到 "1.50KB" */
    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Each band divides by its unit and keeps two decimals, so 5,242,880 falls in the MB band
        // and gives "5.00MB". Below 1024 the raw count is printed without decimals, as "512B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** 下载文件夹（Global.DOWNLOAD_FILE_PATH）中的全部文件，包括子文件夹中的 */
    public static ArrayList<File> getListFiles() {
        ArrayList<File> files = new ArrayList<File>();
        listFiles(new File(Global.DOWNLOAD_FILE_PATH), files);
        return files;
    }

    private static void listFiles(File dir, ArrayList<File> files) {
        // listFiles returns null when the folder is missing or is not a directory, so a missing
        // download folder gives an empty list instead of an exception.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Depth-first: a subfolder's files are added where that subfolder appears, and folders
        // themselves are never added.
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, files);
            } else {
                files.add(child);
            }
        }
    }

    /** 缓存文件夹（有外部存储时用外部的），以分隔符结尾 */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        // External cache is tried only while storage is mounted. getExternalCacheDir can still
        // return null, so the internal cache is the fallback in both cases.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getPath() + File.separator;
    }

    /**
     * 下载文件到 path（在调用线程中进行）。下载中的数据先写到 path + ".temp"，完成后改名。
     *
     * @param timeout 连接和读取的超时，毫秒
     * @return 是否成功
     */
    public static boolean downFile(String url, String path, int timeout) {
        // A null dialog makes download skip all progress updates.
        return download(url, path, timeout, null);
    }

    /**
     * 显示进度对话框下载文件，完成后打开它；失败时提示。须在主线程调用。
     */
    public static void downFileAsDialog(final String url, final String path, final Context context) {
        // The dialog is made non-cancelable so it stays up while the worker thread still sets its
        // progress. A max of 100 matches the percent computed in download.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("文件下载");
        dialog.setMessage("正在下载：" + StringUtil.getPathFileName(path));
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        // The handler is bound to the main looper because dismissing the dialog, starting the
        // viewer and showing the toast must happen on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final boolean ok = download(url, path, 10000, dialog);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (ok) {
                            openFile(path, context);
                        } else {
                            ToastTool.showToast("下载失败，请稍后重试", context);
                        }
                    }
                });
            }
        }.start();
    }

    private static boolean download(String url, String path, int timeout, ProgressDialog dialog) {
        File file = new File(path);
        // Receiving into the temp file keeps an earlier complete file at path intact until the new
        // one is fully written.
        File temp = new File(path + ".temp");
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Only spaces are percent-encoded; every other character reaches URL unchanged.
            conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // Any status other than 200 counts as failure, and the finally block still cleans up.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength is -1 when the server sends no length, and then the progress bar is
            // never moved.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (dialog != null && total > 0) {
                    // The product done * 100 is computed as a long: 4,096 of 16,384 bytes gives
                    // 25.
                    dialog.setProgress((int) (done * 100 / total));
                }
            }
            // The stream is closed and set to null before the rename. This flushes the data, and
            // the finally block then skips a second close.
            out.close();
            out = null;
            // The old file is deleted first because renameTo may fail while the target exists.
            file.delete();
            return temp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
            // After a successful rename the temp file no longer exists, so this only removes what
            // a failed transfer left behind.
            temp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static void openFile(String path, Context context) {
        openFile(new File(path), context);
    }

    /** 用系统中能打开该类型文件的应用打开文件 */
    public static void openFile(File file, Context context) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), mime != null ? mime : "*/*");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the file, a toast is shown instead of a crash.
            ToastTool.showToast("没有可以打开该文件的应用", context);
        }
    }

    /** 安装 APK */
    public static void installApk(File apkFile, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike openFile, a missing handler here lets ActivityNotFoundException reach the caller.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Errors from close are ignored, so cleanup in a finally block never replaces the result
     * already decided.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
            }
        }
    }
}
