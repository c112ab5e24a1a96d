/*
 * Picks the base storage path and builds the app's folder layout under it. isSDCardEnable sets
 * SD_PATH and creates the folders; until it has run, SD_PATH is null and every path getter returns
 * null. The database and OkHttp folders sit in the cache directory chosen by getDiskCacheDir, not
 * under SD_PATH. The cleanup helpers delete folder contents and swallow their own exceptions.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDCardTools {

    /** 工程文件夹 */
    public static final String PROJECT_FOLDER = "monoceros";
    /**
     * The image and avatar paths are built under this dot-prefixed folder, not under
     * PROJECT_FOLDER.
     */
    public static final String _PROJECT_FOLDER = ".monoceros";
    /** 图像工程文件夹 */
    private static final String PROJECT_IMAGE = "image";
    /** 头像目录 */
    private static final String PROJECT_IMAGE_AVATAR = "avatar";
    /** 数据库工程文件夹 */
    private static final String PROJECT_DB = "database";
    /** cache 目录 */
    private static final String PROJECT_HTTP_CACHE = "okHttp";


    /**
     * Null until isSDCardEnable runs. The getters append folder names straight onto this value.
     */
    public static String SD_PATH;
    /**
     * Written into the avatar folder; by Android convention the media scanner skips any folder
     * that holds a .nomedia file.
     */
    public static final String _NO_MEDIA_FILE = ".nomedia";

    /**
     * 文件路径初始化
     *
     * @param context context
     * @return 是否使用SD卡
     */
    public static boolean isSDCardEnable(Context context) {
        boolean isSDCard;
        if (SDCardUtils.isSDCardEnable()) {
            SD_PATH = SDCardUtils.getSDCardPath();
            isSDCard = true;
            createFolder(context.getExternalCacheDir());
        } else {
            SD_PATH = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            isSDCard = false;
            createFolder(context.getCacheDir());
        }
        return isSDCard;
    }

    /**
     * Creates each parent before its child: .monoceros, then image, then avatar, and only then the
     * .nomedia file inside avatar. SD_PATH must already be set, or the getters hand null paths to
     * SDFileOperate.
     */
    private static void createFolder(File cacheDir) {
        SDFileOperate.createFolder(getProjectPath());
        SDFileOperate.createFolder(get_ProjectPath());
        SDFileOperate.createFolder(getImagePath());
        SDFileOperate.createFolder(getImageAvatarPath());
        SDFileOperate.createFile(getImageAvatarPath(), _NO_MEDIA_FILE);
        SDFileOperate.createFolder(cacheDir + File.separator + PROJECT_DB);
        SDFileOperate.createFolder(cacheDir + File.separator + PROJECT_HTTP_CACHE);
    }

    public static String get_ProjectPath() {
        // If SD_PATH is "/x/", this gives "/x/.monoceros/", getImagePath gives
        // "/x/.monoceros/image/" and getImageAvatarPath gives "/x/.monoceros/image/avatar/".
        return SD_PATH != null ? SD_PATH + _PROJECT_FOLDER + File.separator : null;
    }

    /**
     * 获得工程文件夹的绝对地址
     *
     * @return
     */
    public static String getProjectPath() {
        return SD_PATH != null ? SD_PATH + PROJECT_FOLDER + File.separator : null;
    }

    public static String getImagePath() {
        return SD_PATH != null ? SD_PATH + _PROJECT_FOLDER + File.separator + PROJECT_IMAGE + File.separator : null;
    }

    public static String getImageAvatarPath() {
        return SD_PATH != null ? SD_PATH + _PROJECT_FOLDER + File.separator + PROJECT_IMAGE + File.separator + PROJECT_IMAGE_AVATAR + File.separator : null;
    }

    public static String getDBPath(Context context) {
        // Uses SD_PATH only to check that setup has run. The path itself comes from
        // getDiskCacheDir, which matches the database folder that createFolder made.
        return SD_PATH != null ? getDiskCacheDir(context) + PROJECT_DB + File.separator : null;
    }

    public static String getHttpCachePath(Context context) {
        return SD_PATH != null ? getDiskCacheDir(context) + PROJECT_HTTP_CACHE + File.separator : null;
    }

    /**
     * 获取缓存目录
     *
     * @param context
     * @return
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath;
        if (SDCardUtils.isSDCardEnable()) {
            cachePath = context.getExternalCacheDir().getPath() + File.separator;
        } else {
            cachePath = context.getCacheDir().getPath() + File.separator;
        }
        return cachePath;
    }


    /**
     * Deletes the contents of the directory used by OkHttpUtils' cache. The context is not used,
     * and any exception is swallowed, so a failure is silent.
     */
    public static void cleanOkHttp(Context context) {
        try {
            File okhttpCacheFile = OkHttpUtils.getInstance().cache().directory();
            SDFileOperate.deleteFilePathSubfile(okhttpCacheFile);

        } catch (Exception e) {

        }
    }

    /**
     * Each step has its own try block, so a failure in the first step does not stop the second.
     * Before setup, getDBPath returns null, the File constructor throws, and the folder cleanup is
     * silently skipped.
     */
    public static void clearWebViewCache(Context context) {
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File webviewCacheDir = new File(SDCardTools.getDBPath(context));
            SDFileOperate.deleteFilePathSubfile(webviewCacheDir);
        } catch (Exception e) {
        }
    }
}
