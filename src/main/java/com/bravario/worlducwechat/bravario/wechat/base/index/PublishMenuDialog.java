/*
 * Shows a popup menu with three buttons, placed at the anchor view's right edge and below the
 * anchor's grandparent. onCreate reads the anchor's position and the grandparent's bottom to set
 * the window offset. Dialog runs onCreate on its first show, and the three buttons are only looked
 * up there. So the listener setters work only after the dialog has been shown.
 */
package com.bravario.worlducwechat.bravario.wechat.base.index;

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
 * 发布新闻的弹出式菜单
 * 
 *
 */
public class PublishMenuDialog extends Dialog {

	/**
	 * The anchor used for positioning; only the public constructor sets it, so the private
	 * constructor leaves it null.
	 */
	private View v;

	private LinearLayout llBtnArticle;
	private LinearLayout llBtnPhoto;
	private LinearLayout llBtnMiniBlog;

	public PublishMenuDialog(Context context, View v) {
		super(context, R.style.MyDialogStyleRightTop);
		this.v = v;
	}

	private PublishMenuDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_dialog_menupublish);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		llBtnArticle = (LinearLayout) findViewById(R.id.dialog_menupublish_llBtnArticle);
		llBtnPhoto = (LinearLayout) findViewById(R.id.dialog_menupublish_llBtnPhoto);
		llBtnMiniBlog = (LinearLayout) findViewById(R.id.dialog_menupublish_llBtnMiniBlog);

		
		// 左上右下是指对齐方式，XY是xy轴的位置
		
		int[] vPos = new int[2];
		v.getLocationInWindow(vPos);

		int vWidth = v.getWidth();
		
		// The anchor's right edge, in window coordinates.
		int rightX = vPos[0] + vWidth;
		
		// Needs the anchor to have at least two levels of parent views; getBottom() is measured
		// from that view's own parent.
		View parentView = (View) v.getParent().getParent();
		int parentBottom = parentView.getBottom();
		
		
		
		int windowsWidth = PhoneInfo.getPixelWidth();
		
		window.setGravity(Gravity.TOP | Gravity.RIGHT);

		// With RIGHT gravity, x counts from the right edge. Example: width 1080, anchor at x 900
		// with width 120 gives rightX 1020, so x = 1080 − 1020 − 5 = 55. The menu's right edge
		// then sits 5 pixels past the anchor's.
		lp.x = windowsWidth - rightX  - 5;
		lp.y = parentBottom;

		window.setAttributes(lp);
	}

	/**
	 * 设置发表文章监听器
	 * 
	 * @param onClickListener
	 */
	public void setOnPublishArticleListener(View.OnClickListener onClickListener) {
		// llBtnArticle is null until onCreate has run, so call this only after show().
		llBtnArticle.setOnClickListener(onClickListener);
	}

	/**
	 * 设置发表相片监听器
	 * 
	 * @param onClickListener
	 */
	public void setOnPublishPhotoListener(View.OnClickListener onClickListener) {
		llBtnPhoto.setOnClickListener(onClickListener);
	}

	/**
	 * 设置发表微博监听器
	 * 
	 * @param onClickListener
	 */
	public void setOnPublishMiniBlogListener(View.OnClickListener onClickListener) {
		llBtnMiniBlog.setOnClickListener(onClickListener);
	}
}
