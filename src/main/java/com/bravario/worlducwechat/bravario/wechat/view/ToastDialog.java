/*
 * Makes setMsg return ToastDialog, so chained calls keep the subclass type.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;

/**
 * 提示等待对话框（如“正在提交...”），外观与行为同 {@link LoadingDialog}
 */
public class ToastDialog extends LoadingDialog {

    public ToastDialog(Context context) {
        super(context);
    }

    /**
     * 设置提示文本
     */
    @Override
    public ToastDialog setMsg(String msg) {
        super.setMsg(msg);
        return this;
    }
}
