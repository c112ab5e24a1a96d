/*
 * Shows a four-entry publish menu as a dialog pinned to the top-right corner. When the owner
 * activity has the publish button, the menu is placed just below that button. Each setter stores
 * its listener in a field and also hands it to setListener. onCreate inflates the buttons and
 * attaches every stored listener. Listeners therefore reach the buttons whether they are set
 * before or after the dialog is first created.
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
 * 主界面发布按钮的弹出式菜单：文章、微博、相片、私信
 * <p>
 * The listeners may be set before show(); they are kept and attached once the buttons exist.
 */
public class PublishDialog extends Dialog {

	/**
	 * Null until onCreate runs; setListener uses that to tell whether the dialog has been built
	 * yet.
	 */
	private LinearLayout llBtnArticle;
	private LinearLayout llBtnMiniBlog;
	private LinearLayout llBtnPhoto;
	private LinearLayout llBtnLetter;

	/**
	 * The latest listener given to each setter, held so onCreate can attach it when the setter ran
	 * before the buttons were inflated.
	 */
	private View.OnClickListener articleListener;
	private View.OnClickListener miniBlogListener;
	private View.OnClickListener photoListener;
	private View.OnClickListener letterListener;

	public PublishDialog(Context context) {
		super(context, R.style.MyDialogStyleRightTop);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_dialog_menupublish);
		setCanceledOnTouchOutside(true);

		llBtnArticle = (LinearLayout) findViewById(R.id.dialog_menupublish_llBtnArticle);
		llBtnMiniBlog = (LinearLayout) findViewById(R.id.dialog_menupublish_llBtnMiniBlog);
		llBtnPhoto = (LinearLayout) findViewById(R.id.dialog_menupublish_llBtnPhoto);
		llBtnLetter = (LinearLayout) findViewById(R.id.dialog_menupublish_llBtnLetter);
		llBtnArticle.setOnClickListener(articleListener);
		llBtnMiniBlog.setOnClickListener(miniBlogListener);
		llBtnPhoto.setOnClickListener(photoListener);
		llBtnLetter.setOnClickListener(letterListener);

		// 左上右下是指对齐方式，XY是xy轴的位置
		Window window = getWindow();
		// lp is changed in place and takes effect only through setAttributes at the end, after x
		// and y are filled in.
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		// The menu hangs below the main screen's publish button, right-aligned to it.
		View v = getOwnerActivity() != null ? getOwnerActivity().findViewById(R.id.mainActivity_llbtnPublish) : null;
		if (v != null) {
			int[] vPos = new int[2];
			// Fills vPos with the anchor's left and top in window coordinates.
			v.getLocationInWindow(vPos);
			// With RIGHT gravity, x is measured from the right edge. On a 1080px screen with the
			// anchor's right edge at 1040, x = 1080 - 1040 - 5 = 35.
			lp.x = PhoneInfo.getPixelWidth() - (vPos[0] + v.getWidth()) - 5;
			// With TOP gravity, y is an offset from the top, so the menu starts at the anchor's
			// bottom edge; for example, a top of 60 and a height of 120 give y = 180.
			lp.y = vPos[1] + v.getHeight();
		}
		window.setAttributes(lp);
	}

	/**
	 * 设置发表文章监听器
	 */
	public void setArticleBtnClickListener(View.OnClickListener onClickListener) {
		// Stored even when the buttons already exist, so the field and the button never disagree.
		this.articleListener = onClickListener;
		setListener(llBtnArticle, onClickListener);
	}

	/**
	 * 设置发表微博监听器
	 */
	public void setMiniBlogBtnClickListener(View.OnClickListener onClickListener) {
		this.miniBlogListener = onClickListener;
		setListener(llBtnMiniBlog, onClickListener);
	}

	/**
	 * 设置发表相片监听器
	 */
	public void setPhotoBtnClickListener(View.OnClickListener onClickListener) {
		this.photoListener = onClickListener;
		setListener(llBtnPhoto, onClickListener);
	}

	/**
	 * 设置写私信监听器
	 */
	public void setLetterBtnClickListener(View.OnClickListener onClickListener) {
		this.letterListener = onClickListener;
		setListener(llBtnLetter, onClickListener);
	}

	/**
	 * Attaches the listener right away when the dialog has already been created.
	 */
	private void setListener(LinearLayout btn, View.OnClickListener onClickListener) {
		// btn is null before onCreate; in that case the stored field carries the listener instead.
		if (btn != null) {
			btn.setOnClickListener(onClickListener);
		}
	}
}
