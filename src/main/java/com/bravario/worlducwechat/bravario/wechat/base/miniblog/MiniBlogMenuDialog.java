/*
 * Dialog with a top-right style that places itself under the anchor view given to the public
 * constructor. onCreate finds the anchor's horizontal centre in window coordinates and the bottom
 * of its parent, then sets the window's offsets from the right and top edges.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

/**
 * 微博右上角菜单弹出框
 */
public class MiniBlogMenuDialog extends Dialog {
	private View v;
	public MiniBlogMenuDialog(Context context,View v) {
		super(context, R.style.MyDialogStyleRightTop);
		this.v=v;
	}
	
	/**
	 * Leaves the anchor unset, and onCreate reads the anchor, so the public constructor is the one
	 * that supplies it.
	 */
	private MiniBlogMenuDialog(Context context, int theme) {
		super(context, theme);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.miniblog_dialog_menu);
        Window window=getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        /*取得v在window中的位置*/
        int[] vPos=new int[2];
        /*取得v的宽度，并算出v中点的x*/
        v.getLocationInWindow(vPos);
        int vWidth=v.getWidth();
        // The anchor's centre x. For example, a left edge at 600 with a width of 80 gives 640.
        int rightX=vPos[0]+vWidth/2;
        /*取得父布局的bottom*/
        View vBack=(View)v.getParent();
        // getBottom is measured in the parent's own parent's coordinates, and it is used as the
        // offset from the top of the window.
        int parentBottom=vBack.getBottom();
        /*取得手机屏幕宽度*/
        int windowsWidth=PhoneInfo.getPixelWidth();
        int px=PhoneInfo.dip2px(getContext(),12.0F);
        window.setGravity(Gravity.RIGHT |Gravity.TOP);
        // With right gravity, x counts from the right edge. For example, a 1080-pixel screen, a
        // centre of 640 and 12dp equal to 36 pixels give 1080 - 640 - 36 = 404.
        lp.x=windowsWidth-rightX-px; // 新位置X坐标
        lp.y=parentBottom; // 新位置Y坐标
        window.setAttributes(lp);
    }
}
