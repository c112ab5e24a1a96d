/*
 * Builds a bottom-anchored reply bar entirely in code: an input that grows up to four lines sits
 * beside a text "send" button, inside a full-width dialog with no frame of its own. Because the
 * views are built in the constructor, the hint, the click listener and getContent() all work on
 * the same views whether or not the dialog is showing. show() adds input focus on top of the
 * normal dialog display, so the soft-input mode set in init applies to that field.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;

/**
 * 回复对话框：屏幕底部的输入框+发送按钮，弹出时自动打开软键盘
 * 视图在构造时建好，setHintText 等可在 show() 前后调用
 */
public class ReplyDialog extends Dialog {

    private EditText etContent;
    private TextView tvCommit;

    public ReplyDialog(Context context) {
        super(context, R.style.MyNoFrame_Dialog);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 8dp converted to pixels and rounded by adding 0.5 before truncating; e.g. density 1.33
        // gives 10.64 + 0.5 = 11.14, so 11px.
        int pad = (int) (8 * density + 0.5f);
        LinearLayout llMain = new LinearLayout(context);
        llMain.setGravity(Gravity.CENTER_VERTICAL);
        llMain.setBackgroundColor(0xFFF2F2F2);
        llMain.setPadding(pad, pad, pad, pad);

        etContent = new EditText(context);
        etContent.setHint("回复...");
        etContent.setTextSize(15);
        etContent.setMaxLines(4);
        etContent.setBackgroundColor(Color.WHITE);
        etContent.setPadding(pad, pad, pad, pad);
        // Width 0 with weight 1 makes the input take all width left over after the send label,
        // which keeps its natural width.
        llMain.addView(etContent, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        tvCommit = new TextView(context);
        tvCommit.setText("发送");
        tvCommit.setTextSize(16);
        tvCommit.setTextColor(0xFF1E88E5);
        tvCommit.setPadding(pad * 2, pad, pad, pad);
        llMain.addView(tvCommit);

        setContentView(llMain);
        Window window = getWindow();
        // A transparent window background removes the dialog's default frame, so only the grey bar
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width makes the bar span the screen instead of wrapping its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // ALWAYS_VISIBLE opens the keyboard when the window gains focus; ADJUST_RESIZE shrinks the
        // window so the bottom-anchored bar sits just above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 设置输入框提示文字
     */
    public ReplyDialog setHintText(String hint) {
        etContent.setHint(hint);
        return this;
    }

    /**
     * 获得输入的内容
     */
    public String getContent() {
        return etContent.getText().toString();
    }

    /**
     * 发送按钮点击事件；不会自动关闭对话框，由调用者读取内容后关闭
     */
    public ReplyDialog setOnBtnCommitClickListener(View.OnClickListener onClickListener) {
        tvCommit.setOnClickListener(onClickListener);
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after the window is shown, so the cursor is in the input when the
        // keyboard opens.
        etContent.requestFocus();
    }
}
