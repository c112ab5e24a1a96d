/*
 * Dialog with no dim that shows one clickable text line just above a given anchor view. The public
 * constructor first runs the private one, which sets the layout and finds the text view. Only then
 * does it store the context and anchor. Placement happens in onCreate on the first show(), reading
 * the anchor's position at that moment, so the anchor should already be laid out.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

/**
 * ClassName OnceSelectFormDialog.java
 * 可在指定位置显示的单选项对话框
 * 无遮罩层，位置在所给View的正上方
 */

public class OnceSelectFormDialog extends Dialog {
    private TextView tvselect;
    private View view;//确定在所给View的正上方
    private Context mContext;

    public OnceSelectFormDialog(Context context,View view) {
        this(context, R.style.MyNoFrameNoDim_Dialog);
        this.mContext = context;
        this.view = view;
    }

    private OnceSelectFormDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init(){
        setContentView(R.layout.dialog_onceselect);
        tvselect = (TextView) findViewById(R.id.dialog_doubleselect_tvselect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int[] vPos = new int[2];
        view.getLocationInWindow(vPos);
        window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        // The window is aligned to the top, so y is an offset from the top: the anchor's top in
        // its window minus 50dp. An anchor at 800px on a 3x density screen gives 800 - 150 = 650.
        lp.y = vPos[1]-PhoneInfo.dip2px(mContext,50);
        window.setAttributes(lp);
    }

    /**
     * 设置提示的主要文本
     */
    public OnceSelectFormDialog setText(String str) {
        tvselect.setText(str);
        return this;
    }

    /**
     * 设置点击事件
     */
    public OnceSelectFormDialog setClickListener(View.OnClickListener onClickListener) {
        // This replaces any earlier listener on the text, and the dialog does not dismiss on click
        // unless the listener does so.
        tvselect.setOnClickListener(onClickListener);
        return this;
    }
}
