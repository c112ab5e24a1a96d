/*
 * Reads one value from the private preferences file "info". The typed getter is chosen by the
 * runtime class of the default value.
 */
package com.bravario.worlducwechat.bravario.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读取应用配置文件 "info" 中的值
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "info";

    /** 按默认值的类型（String、Integer、Boolean、Float、Long）读取，没有该键时返回默认值 */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other default, null included, goes to getString with its toString as the fallback.
        // If the stored value has a different type than the default, the typed getter throws
        // ClassCastException.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
