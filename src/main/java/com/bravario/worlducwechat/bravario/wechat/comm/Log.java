/*
 * Error logging wrapper whose calls do nothing unless BravarioWechatApp.DEVELOPER_MODE is true.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

/**
 * 日志工具：只在开发者模式下输出
 */
public class Log {

    public static void e(String tag, String msg) {
        if (BravarioWechatApp.DEVELOPER_MODE) {
            // android.util.Log 不接受null的消息
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
