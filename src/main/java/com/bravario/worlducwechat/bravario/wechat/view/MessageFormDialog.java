/*
 * Text-only confirm dialog with an optional title, a message, and cancel/commit buttons whose text
 * and listeners can be replaced. Its layout is set and its views are looked up in onCreate, which
 * Dialog runs on the first show(). Setters therefore need the dialog to have been created first,
 * for example by calling them after show(). Cancel dismisses by default until its listener is
 * replaced.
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
 * ClassName MessageFormDialog.java
 * 纯文字交互提示框的对话框
 */
public class MessageFormDialog extends Dialog {
    private TextView tvCancel;//左边取消按钮
    private TextView tvCommit;//右边确定按钮
    private TextView tvMsg; //提示文本
    private TextView tvTitle; //标题
    private Context mContext;

    public MessageFormDialog(Context context) {
        super(context, R.style.MyNoFrame_Dialog);
        mContext = context;
    }

    private MessageFormDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_messageform);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is the PhoneInfo pixel width minus 50dp, leaving a margin at the sides. It
        // uses mContext, which only the public constructor sets.
        lp.width = PhoneInfo.getPixelWidth()- PhoneInfo.dip2px(mContext,50);
        window.setAttributes(lp);
        tvCancel = (TextView) findViewById(R.id.dialog_messageform_tvCancel);
        tvCommit = (TextView) findViewById(R.id.dialog_messageform_tvCommit);
        tvMsg = (TextView) findViewById(R.id.dialog_messageform_tvMsg);
        tvTitle = (TextView) findViewById(R.id.dialog_messageform_tvTitle);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The title is hidden by the layout until this makes it visible. With a title shown, the
     * message is also left-aligned.
     */
    public MessageFormDialog setTitleText(String text){
        tvTitle.setVisibility(View.VISIBLE);
        tvMsg.setGravity(Gravity.LEFT);
        tvTitle.setText(text);
        return this;
    }
    /**
     * 设置提示的主要文本
     */
    public MessageFormDialog setFormMessage(String title) {
        tvMsg.setText(title);
        return this;
    }

    /**
     * 设置左边按钮(取消)的点击事件
     */
    public MessageFormDialog setOnBtnCancelClickListener(View.OnClickListener onClickListener) {
        tvCancel.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 设置右边按钮(确定)的点击事件
     */
    public MessageFormDialog setOnBtnCommitClickListener(View.OnClickListener onClickListener) {
        tvCommit.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 设置左边取消按钮的文字
     *
     * @param text
     * @return
     */
    public MessageFormDialog setBtnCancelText(String text) {
        tvCancel.setText(text);
        return this;
    }

    /**
     * 设置右边提交按钮的文字
     *
     * @param text
     * @return
     */
    public MessageFormDialog setBtnCommitText(String text) {
        tvCommit.setText(text);
        return this;
    }

    /**
     * 设置确定键是否可以点击
     *
     * @param flag
     * @return
     */
    public MessageFormDialog setBtnCommitClickable(boolean flag) {
        // View.setOnClickListener makes the view clickable again, so calling
        // setOnBtnCommitClickListener after setBtnCommitClickable(false) undoes the lock.
        tvCommit.setClickable(flag);
        return this;
    }
}
