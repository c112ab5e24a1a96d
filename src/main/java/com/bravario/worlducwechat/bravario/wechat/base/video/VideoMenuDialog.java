/*
 * Shows a small two-button popup anchored to a tapped view. onCreate inflates the layout,
 * positions the window from v's location in the window, and looks up the buttons. The listener
 * setters depend on that lookup having run.
 */
package com.bravario.worlducwechat.bravario.wechat.base.video;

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
 * 视频"更多"菜单：移动、删除，显示在窗口右上、点击的控件所在行下方
 * （与文章的AritcleMenuDialog相同，只是按钮id不同）
 */
public class VideoMenuDialog extends Dialog {

	private LinearLayout llBtnMove;
	private LinearLayout llBtnDelete;
	private View v;// 弹出位置参照的控件

	public VideoMenuDialog(Context context, View v) {
		super(context, R.style.MyDialogStyleRightTop);
		this.v = v;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_dialog_menu);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 根据点击的控件设置对话框位置
		int[] vPos = new int[2];
		v.getLocationInWindow(vPos);
		// rightX is the horizontal centre of v in window coordinates.
		int rightX = vPos[0] + v.getWidth() / 2;
		int parentBottom = ((View) v.getParent()).getBottom();
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		// With RIGHT gravity, lp.x is measured from the right edge, so the popup's right edge
		// lands 12dp right of v's centre. Example: width 1080, v at 900 with width 80 and 12dp =
		// 36px gives 1080 - 940 - 36 = 104.
		lp.x = PhoneInfo.getPixelWidth() - rightX - PhoneInfo.dip2px(getContext(), 12);
		lp.y = parentBottom;
		window.setAttributes(lp);

		llBtnMove = (LinearLayout) findViewById(R.id.dialog_videomenu_llBtnMove);
		llBtnDelete = (LinearLayout) findViewById(R.id.dialog_videomenu_llBtnDelete);
	}

	/** show()之后调用，按钮在onCreate中才找到 */
	public void setBtnMoveOnClickListener(View.OnClickListener onClickListener) {
		llBtnMove.setOnClickListener(onClickListener);
	}

	public void setBtnDeleteOnClickListener(View.OnClickListener onClickListener) {
		// Same precondition as the move button: llBtnDelete is null until onCreate runs.
		llBtnDelete.setOnClickListener(onClickListener);
	}
}
