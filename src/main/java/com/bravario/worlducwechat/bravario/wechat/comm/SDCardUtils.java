/*
 * Reports whether external storage is mounted and gives its root path. The path ends with a
 * separator, so callers can append names directly.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.os.Environment;

import java.io.File;

/**
 * SD卡工具
 */
public class SDCardUtils {

    /** SD卡是否可用 */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** SD卡根路径，以分隔符结尾 */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
