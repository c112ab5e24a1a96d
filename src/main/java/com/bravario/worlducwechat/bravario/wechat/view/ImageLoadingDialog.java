/*
 * A LoadingDialog whose message is set to the loading text as soon as it is built.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;

/**
 * 耗时操作时显示的加载小图标对话框，外观与行为同 {@link LoadingDialog}
 */
public class ImageLoadingDialog extends LoadingDialog {

    public ImageLoadingDialog(Context context) {
        super(context);
        setMsg("正在加载...");
    }
}
