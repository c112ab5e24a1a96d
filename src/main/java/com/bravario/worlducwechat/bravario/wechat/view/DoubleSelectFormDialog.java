/*
 * Two-button popup placed relative to an anchor view. The constructor inflates the layout and
 * keeps the anchor. onCreate, which runs when the dialog is first shown, centres the window
 * horizontally and sets its top offset from the anchor's position in its window. The setters give
 * each button its label and click handler.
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
 * 双选Dialog 类似于popbuttom效果
 *
 */
public class DoubleSelectFormDialog extends Dialog {

    private View v;
    private Context mContext;

    /**
     * 按钮
     */
    private TextView tvleft;
    private TextView tvright;

    /**
     * this(...) runs init() before mContext and v are assigned. Both are used only in onCreate, so
     * the anchor's window position is read when show() is first called, not when the dialog is
     * built.
     */
    public DoubleSelectFormDialog(Context context, View v) {
        this(context, R.style.MyNoFrameNoDim_Dialog);
        mContext = context;
        this.v = v;
    }

    private DoubleSelectFormDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    private void init() {
        this.setContentView(R.layout.dialog_doubleselect);
        tvleft = (TextView) findViewById(R.id.dialog_doubleselect_tvleft);
        tvright = (TextView) findViewById(R.id.dialog_doubleselect_tvright);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int vPos[] = new int[2];

        v.getLocationInWindow(vPos);

        // 窗口水平居中，顶部位置取目标控件在窗口中的纵坐标往上偏移
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // With TOP gravity, lp.y is the offset from the top of the screen. For example, an anchor
        // at y = 900 with dip2px returning 180 gives lp.y = 720, so the dialog opens above the
        // anchor.
        lp.y = vPos[1] - PhoneInfo.dip2px(mContext, 60);
        window.setAttributes(lp);
    }

    /**
     * 设置左边按钮文字
     */
    public void setLeftText(String str) {
        tvleft.setText(str);
    }

    /**
     * 设置右边按钮文字
     */
    public void setRightText(String str) {
        tvright.setText(str);
    }

    /**
     * 设置左边按钮点击事件
     */
    public void setLeftClickListener(View.OnClickListener onClickListener) {
        // Nothing else listens on this button, so the handler must dismiss the dialog itself if
        // needed.
        tvleft.setOnClickListener(onClickListener);
    }

    /**
     * 设置右边按钮点击事件
     * 
     * @param onClickListener
     */
    public void setRightClickListener(View.OnClickListener onClickListener) {
        // Like the left button, this has no default handler and does not dismiss the dialog unless
        // the listener does.
        tvright.setOnClickListener(onClickListener);
    }

}
