/*
 * Rating dialog with five star toggles, a text box, a status label and a commit button. The
 * constructor inflates the layout, sizes the window and routes all five stars to one shared
 * listener. Clicking star k unchecks every star, checks stars 1 through k, writes the matching
 * label and stores k in starNum. The caller reads the result through getStarNum() and
 * getContent(), typically inside the listener it passes to setOnBtnCommitClickListener.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

/**
 * 评价Dialog
 *
 */
public class CommentFormDialog extends Dialog {

    private Context mContext;

    private EditText etContent;
    private TextView tvCommit;
    private TextView tvMsg;

    private ImageCheckBox ivStar1;
    private ImageCheckBox ivStar2;
    private ImageCheckBox ivStar3;
    private ImageCheckBox ivStar4;
    private ImageCheckBox ivStar5;

    /**
     * 评价了几颗星
     */
    private int starNum = 0;

    /**
     * The public constructor passes the MyNoFrame_Dialog style straight to super and repeats the
     * body of the private themed constructor.
     */
    public CommentFormDialog(Context context) {
        super(context, R.style.MyNoFrame_Dialog);
        mContext = context;
        init();
    }

    private CommentFormDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // The window width is PhoneInfo.getPixelWidth() minus PhoneInfo.dip2px(mContext, 120), a
        // wider margin than the alert dialog's 50.
        this.setContentView(R.layout.dialog_comment);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = PhoneInfo.getPixelWidth() - PhoneInfo.dip2px(mContext, 120);
        window.setAttributes(lp);

        etContent = (EditText) findViewById(R.id.dialog_comment_etContent);
        tvCommit = (TextView) findViewById(R.id.dialog_comment_tvCommit);
        tvMsg = (TextView) findViewById(R.id.dialog_comment_tvMsg);
        ivStar1 = (ImageCheckBox) findViewById(R.id.dialog_comment_ivStar1);
        ivStar2 = (ImageCheckBox) findViewById(R.id.dialog_comment_ivStar2);
        ivStar3 = (ImageCheckBox) findViewById(R.id.dialog_comment_ivStar3);
        ivStar4 = (ImageCheckBox) findViewById(R.id.dialog_comment_ivStar4);
        ivStar5 = (ImageCheckBox) findViewById(R.id.dialog_comment_ivStar5);
        // One instance of the member class below serves all five stars and tells them apart by
        // view id. The unqualified name OnClickListener resolves to that member class, which is
        // why the public setter spells out View.OnClickListener.
        OnClickListener clickListener = new OnClickListener();
        ivStar1.setOnClickListener(clickListener);
        ivStar2.setOnClickListener(clickListener);
        ivStar3.setOnClickListener(clickListener);
        ivStar4.setOnClickListener(clickListener);
        ivStar5.setOnClickListener(clickListener);
    }

    /**
     * Clearing every star first means that choosing a lower rating after a higher one leaves no
     * extra stars checked.
     */
    private void setNot() {
        ivStar1.setCheck(false);
        ivStar2.setCheck(false);
        ivStar3.setCheck(false);
        ivStar4.setCheck(false);
        ivStar5.setCheck(false);
    }

    /**
     * 设置Hint提示字
     *
     * @param msg
     * @return
     */
    public CommentFormDialog setTextHint(String msg) {
        etContent.setHint(msg);
        return this;
    }

    public CommentFormDialog setInputType(int inputType) {
        etContent.setInputType(inputType);
        return this;
    }

    /**
     * 显示内容
     *
     * @param msg
     * @return
     */
    public CommentFormDialog setContent(String msg) {
        etContent.setText(msg);
        return this;
    }

    /**
     * 获得内容
     *
     * @return
     */
    public String getContent() {
        // Reads the box at call time; an untouched box gives an empty string, not null.
        return etContent.getText().toString();
    }

    /**
     * 获得几颗星
     *
     * @return
     */
    public int getStarNum() {
        // Stays 0 until a star is clicked, so a caller can treat 0 as no rating given.
        return starNum;
    }

    /**
     * 按钮点击事件
     *
     * @param onClickListener
     * @return
     */
    public CommentFormDialog setOnBtnCommitClickListener(View.OnClickListener onClickListener) {
        // The commit button has no other listener, so closing the dialog after submit is up to the
        // passed listener.
        tvCommit.setOnClickListener(onClickListener);
        return this;
    }

    private class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Example: tapping star 4 and then star 2 runs setNot, checks stars 1 and 2, shows the
            // two-star label and sets starNum to 2, leaving stars 3 and 4 unchecked.
            switch (v.getId()) {
                case R.id.dialog_comment_ivStar1:
                    setNot();
                    ivStar1.setCheck(true);
                    tvMsg.setText("一星");
                    starNum = 1;
                    break;
                case R.id.dialog_comment_ivStar2:
                    setNot();
                    ivStar1.setCheck(true);
                    ivStar2.setCheck(true);
                    tvMsg.setText("二星");
                    starNum = 2;
                    break;
                case R.id.dialog_comment_ivStar3:
                    setNot();
                    ivStar1.setCheck(true);
                    ivStar2.setCheck(true);
                    ivStar3.setCheck(true);
                    tvMsg.setText("三星");
                    starNum = 3;
                    break;
                case R.id.dialog_comment_ivStar4:
                    setNot();
                    ivStar1.setCheck(true);
                    ivStar2.setCheck(true);
                    ivStar3.setCheck(true);
                    ivStar4.setCheck(true);
                    tvMsg.setText("四星");
                    starNum = 4;
                    break;
                case R.id.dialog_comment_ivStar5:
                    // There is no setNot call here because all five stars end up checked anyway.
                    ivStar1.setCheck(true);
                    ivStar2.setCheck(true);
                    ivStar3.setCheck(true);
                    ivStar4.setCheck(true);
                    ivStar5.setCheck(true);
                    tvMsg.setText("五星");
                    starNum = 5;
                    break;

                // Any other view id leaves the stars, the label and starNum unchanged.
                default:
                    break;
            }
        }

    }
}
