/*
 * Turns JSON text into an instance of a given class through one shared Gson object. Gson's parse
 * failures become org.json's checked JSONException.
 */
package com.bravario.worlducwechat.bravario.wechat.base.tools;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

/**
 * JSON 文本转为对象（Gson）
 */
public class JSONHelper {

    private static final Gson GSON = new Gson();

    /**
     * @return 对象；json 为 null 或空时为 null
     * @throws JSONException json 不合法或与 clazz 不符时
     */
    public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            // The Gson exception is kept as the cause, so its message and stack trace survive the
            // conversion.
            JSONException je = new JSONException(e.getMessage());
            je.initCause(e);
            throw je;
        }
    }
}
