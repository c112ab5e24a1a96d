/*
 * Reports whether a network connection is available, using PhoneInfo's stored context or, before
 * PhoneInfo.init runs, the application instance.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.content.Context;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable() {
        Context context = PhoneInfo.context != null ? PhoneInfo.context : BravarioWechatApp.getInstance();
        return NetUtils.isOpenNetwork(context);
    }
}
