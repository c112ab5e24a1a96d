/*
 * Loading dialog with one message line. The layout is set and the text view found in the
 * constructor, so setMsg can be chained before show(). Touches outside the window do not close it.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.bravario.worlducwechat.R;

/**
 * 加载中对话框
 * 禁止点击框外取消
 */
public class LoadingDialog extends Dialog {

    private TextView tvLoadInfo;


    public LoadingDialog(Context context) {
        this(context,R.style.ImageloadingDialogStyle);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init(){
        setContentView(R.layout.dialog_loading);
        tvLoadInfo = (TextView) findViewById(R.id.dialogLoading_tvLoadInfo);
        // Only touches outside are blocked. Back-key cancel stays at the Dialog default.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 加载性文本
     */
    public LoadingDialog setMsg(String msg){
        tvLoadInfo.setText(msg);
        return this;
    }
}
