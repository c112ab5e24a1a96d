/*
 * One-button message dialog. The constructor inflates the layout, sets the window width and wires
 * the button to dismiss. The chained setters then change the message text, its size, the button
 * label and the button's click handler, each returning this so calls can be chained before show().
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

/**
 * 提示Dialog
 */
public class AlertFormDialog extends Dialog {

    private Context mContext;
    /**
     * 展示文字
     */
    private TextView tvMsg;
    /**
     * 继续
     */
    private TextView tvCommit;

    public AlertFormDialog(Context context) {
        // The public entry always uses the MyNoFrame_Dialog style; the two-argument form is
        // private.
        this(context, R.style.MyNoFrame_Dialog);
    }

    private AlertFormDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        inti();
    }

    /**
     * Runs from the constructor, so tvMsg and tvCommit are bound before any setter can use them.
     * The window is made narrower than PhoneInfo.getPixelWidth() by PhoneInfo.dip2px(mContext,
     * 50).
     */
    private void inti() {
        this.setContentView(R.layout.dialog_alertform);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = PhoneInfo.getPixelWidth() - PhoneInfo.dip2px(mContext, 50);
        window.setAttributes(lp);

        tvCommit = (TextView) findViewById(R.id.dialog_alertform_tvCommit);
        tvMsg = (TextView) findViewById(R.id.dialog_alertform_tvMsg);
        // Default handler: the button only closes the dialog.
        tvCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertFormDialog.this.dismiss();
            }
        });
    }

    /**
     * 设置提示文字大小
     *
     * @param size
     * @return
     */
    public AlertFormDialog setMsgTextSize(float size) {
        tvMsg.setTextSize(size);
        return this;

    }

    /**
     * 设置提示文字
     *
     * @param title
     * @return
     */
    public AlertFormDialog setFormMessage(String title) {
        tvMsg.setText(title);
        return this;
    }

    /**
     * 注册对话框事件
     *
     * @param onClickListener
     * @return
     */
    public AlertFormDialog setOnBtnCommitClickListener(View.OnClickListener onClickListener) {
        // A view holds a single click listener, so this replaces the default dismiss handler; the
        // passed listener must call dismiss() itself if the dialog should close.
        tvCommit.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 设置提交按钮文字
     */
    public AlertFormDialog setCommitBtnText(String msg) {
        tvCommit.setText(msg);
        return this;
    }
}
