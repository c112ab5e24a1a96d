/*
 * Frameless dialog with two clickable rows, one for exiting the account and one for exiting the
 * app. onCreate inflates the layout, sets the window width to the screen pixel width minus the
 * dip2px value for 50, and looks up both rows. The listener setters use fields that are only
 * assigned in onCreate, so call them after show() or create() has run.
 */
package com.bravario.worlducwechat.bravario.wechat.base.space;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

/**
 * 退出便捷窗口
 */
public class ExitFormDialog extends Dialog {
	private Context mContext;
	private LinearLayout llBtnExitAccount;
	private LinearLayout llBtnExitApp;

	/**
	 * Uses the MyNoFrame_Dialog style and keeps the context that onCreate later needs for the
	 * dip2px conversion.
	 */
	public ExitFormDialog(Context context) {
		super(context, R.style.MyNoFrame_Dialog);
		this.mContext = context;
	}

	private ExitFormDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_dialog_exitform);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 设置dialog的宽
		lp.width = PhoneInfo.getPixelWidth()-PhoneInfo.dip2px(mContext, 50);
		// The attributes must be written back to the window for the new width to take effect.
		window.setAttributes(lp);

		llBtnExitAccount = (LinearLayout) this
				.findViewById(R.id.main_dlalogExit_llBtnExitAccount);
		llBtnExitApp = (LinearLayout) this
				.findViewById(R.id.main_dlalogExit_llBtnExitApp);
	}

	public void setOnBtnExitAccountClickListener(View.OnClickListener onClickListener) {
		llBtnExitAccount.setOnClickListener(onClickListener);
	}
	public void setOnBtnExitAPPClickListener(View.OnClickListener onClickListener) {
		llBtnExitApp.setOnClickListener(onClickListener);
	}
	
}
