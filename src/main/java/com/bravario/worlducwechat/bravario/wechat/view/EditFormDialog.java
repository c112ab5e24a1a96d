/*
 * Dialog with a title, one text field and cancel/commit buttons, built in the constructor so every
 * chained setter can be called before show(). Cancel dismisses by default until
 * setOnBtnCancelClickListener replaces that listener. Commit has no listener until one is set, and
 * callers read the typed text back with getContent(). The window width is the width that PhoneInfo
 * reports minus 50dp, so the form leaves a margin on each side.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

/**
 * ClassName EditFormDialog.java
 * 编辑表单的对话框
 */
public class EditFormDialog extends Dialog {
    private EditText etContent;
    private TextView tvCancel;
    private TextView tvCommit;
    private TextView tvTitle;
    private Context mContext;

    public EditFormDialog(Context context) {
        super(context, R.style.MyNoFrame_Dialog);
        mContext = context;
        init();
    }

    private EditFormDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }


    private void init(){
        setContentView(R.layout.dialog_editform);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is in pixels: PhoneInfo.getPixelWidth() minus 50dp converted by
        // PhoneInfo.dip2px with this dialog's context.
        lp.width = PhoneInfo.getPixelWidth()- PhoneInfo.dip2px(mContext,50);
        window.setAttributes(lp);
        etContent = (EditText) findViewById(R.id.dialog_editform_etContent);
        tvCancel = (TextView) findViewById(R.id.dialog_editform_tvCancel);
        tvCommit = (TextView) findViewById(R.id.dialog_editform_tvCommit);
        tvTitle = (TextView) findViewById(R.id.dialog_editform_tvTitle);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 设置输入框的提示文本
     */
    public EditFormDialog setTextHint(String hint){
        etContent.setHint(hint);
        return this;
    }

    /**
     * 设置输入类型
     * InputType.TYPE_CLASS_TEXT
     * InputType.TYPE_CLASS_NUMBER
     * InputType.TYPE_CLASS_PHONE
     * @return
     */
    public EditFormDialog setInputType(int inputType){
        etContent.setInputType(inputType);
        return this;
    }

    /**
     * 设置编辑框的初始内容
     */
    public EditFormDialog setContent(String str){
        etContent.setText(str);
        return this;
    }

    /**
     * 返回编辑的内容
     */
    public String getContent(){
        return etContent.getText().toString();
    }

    /**
     * 设置表单的标题
     */
    public EditFormDialog setFormTitle(String title){
        tvTitle.setText(title);
        return this;
    }
    /**
     * 设置输入int型数字的范围
     */
    public EditFormDialog setIntMinAndMax(final int min,final int max){
        // Each call adds a new watcher and earlier ones stay attached, so calling this twice
        // applies both ranges.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamping runs only when StringUtil.isNumeric accepts the text. Writing with
                // setText inside onTextChanged fires this watcher again, and the rewritten value
                // is already in range, so it stops there.
                if (StringUtil.isNumeric(s.toString())) {
                    int num = Integer.parseInt(s.toString());
                    if (num > max) {
                        num = max;
                        etContent.setText(String.valueOf(max));
                        // The cursor is moved to the end so further typing appends to the clamped
                        // value.
                        etContent.setSelection(String.valueOf(max).length());
                    }
                    // A value below min is kept while the user may still be typing, and is
                    // replaced only when it is 0 or when adding a digit would already pass max.
                    // With min 5 and max 30, "3" stays because "30" fits. "4" becomes 5 because 40
                    // > 30, and "0" becomes 5. The long cast keeps num * 10 from overflowing.
                    if (num < min && (num == 0 || (long) num * 10 > max)) {
                        num = min;
                        etContent.setText(String.valueOf(min));
                        etContent.setSelection(String.valueOf(min).length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return this;
    }

    /**
     * 设置左边按钮(取消)的点击事件
     */
    public  EditFormDialog setOnBtnCancelClickListener(View.OnClickListener onClickListener){
        tvCancel.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * 设置右边按钮(确定)的点击事件
     */
    public EditFormDialog setOnBtnCommitClickListener(View.OnClickListener onClickListener){
        tvCommit.setOnClickListener(onClickListener);
        return this;
    }
}
