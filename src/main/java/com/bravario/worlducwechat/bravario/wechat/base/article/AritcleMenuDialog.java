/*
 * Builds a popup menu of three buttons and places it beside the view that opened it. onCreate
 * reads the position of that view in the window to set the dialog's offsets, then looks up the
 * buttons. The three listener setters therefore work only after the dialog has been shown and
 * onCreate has run; before that the button fields are null.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

/**
 * Menu dialog with move, edit and delete buttons, placed at the top right of the window just below the
 * row of the view that opened it.
 */
public class AritcleMenuDialog extends Dialog {

    private LinearLayout llBtnMove;
    private LinearLayout llBtnEdit;
    private LinearLayout llBtnDelete;

    /**
     * The anchor view. It must be non-null, because onCreate reads its position and its parent.
     */
    private View v;

    public AritcleMenuDialog(Context context, View v) {
        super(context, R.style.MyDialogStyleRightTop);
        this.v = v;
    }

    private AritcleMenuDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aritcle_dialog_menu);
        Window window = AritcleMenuDialog.this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // 根据点击的控件设置对话框位置
        int[] vPos = new int[2];
        v.getLocationInWindow(vPos);
        int vWidth = v.getWidth();
        // The horizontal centre of the anchor, in window coordinates.
        int rightX = vPos[0] + vWidth / 2;
        View parentView = (View) (v.getParent());
        // getBottom is measured in the coordinates of the parent's own parent, not the window, so
        // the vertical offset is right only when that container starts at the window's top.
        int parentBottom = parentView.getBottom();

        int windowsWidth = PhoneInfo.getPixelWidth();
        int px = PhoneInfo.dip2px(getContext(), 12);

        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        // With right gravity, x is measured from the window's right edge, so the dialog's right
        // edge lands px to the right of the anchor's centre. For example, with a width of 1080, an
        // anchor at x 900 of width 60 (centre 930) and px of 36, x is 114.
        lp.x = windowsWidth - rightX - px;// 新位置x坐标
        lp.y = parentBottom;// 新位置y坐标

        // The attributes take effect only when set back on the window.
        window.setAttributes(lp);

        llBtnMove = (LinearLayout) findViewById(R.id.dialog_aritclemenu_llBtnMove);
        llBtnEdit = (LinearLayout) findViewById(R.id.dialog_aritclemenu_llBtnEdit);
        llBtnDelete = (LinearLayout) findViewById(R.id.dialog_aritclemenu_llBtnDelete);
    }

    public void setBtnMoveOnClickListener(View.OnClickListener onClickListener) {
        llBtnMove.setOnClickListener(onClickListener);
    }

    public void setBtnEditOnClickListener(View.OnClickListener onClickListener) {
        llBtnEdit.setOnClickListener(onClickListener);
    }

    public void setBtnDeleteOnClickListener(View.OnClickListener onClickListener) {
        llBtnDelete.setOnClickListener(onClickListener);
    }

}
