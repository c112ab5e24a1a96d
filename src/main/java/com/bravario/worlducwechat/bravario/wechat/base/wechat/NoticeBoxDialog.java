/*
 * Builds the notice menu at runtime. onCreate adds one tappable TextView per entry in
 * NOTICE_NAMES; each opens the activity at the same index in NOTICE_ACTIVITIES and closes the
 * dialog. The window is then aligned under the main screen's more button. Both arrays must keep
 * the same length and order, and PageWeChatFragment also indexes NOTICE_ACTIVITIES by notice type
 * 0 to 6.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.notice.BaseNoticeListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.BbsNoticeListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.EnterpriseNoticeListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.LetterListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.RequestAddFriendListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.SayHelloListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.SystemNoticeListActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

/**
 * 消息盒子：微聊页"更多"按钮弹出的通知菜单，每一项打开对应的通知列表
 */
public class NoticeBoxDialog extends Dialog {

	/**
	 * 各类通知的列表界面，下标为NoticeInfo中的通知类型（0招呼 1私信 2好友请求 3空间消息 4电子公告 5机构通知 6系统通知）
	 */
	public static final Class<?>[] NOTICE_ACTIVITIES = { SayHelloListActivity.class, LetterListActivity.class,
			RequestAddFriendListActivity.class, BaseNoticeListActivity.class, BbsNoticeListActivity.class,
			EnterpriseNoticeListActivity.class, SystemNoticeListActivity.class };

	/**
	 * Menu entries, in the order of NOTICE_ACTIVITIES.
	 */
	private static final String[] NOTICE_NAMES = { "招 呼", "私 信", "好友请求", "空间消息", "电子公告", "机构通知", "系统消息" };

	public NoticeBoxDialog(Context context) {
		super(context, R.style.MyDialogStyleRightTop);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_dialog_noticebox);
		setCanceledOnTouchOutside(true);

		LinearLayout llContent = (LinearLayout) findViewById(R.id.noticebox_llContent);
		int padding = PhoneInfo.dip2px(getContext(), 12);
		for (int i = 0; i < NOTICE_NAMES.length; i++) {
			// A final copy of the loop index is captured by the listener, so each item opens its
			// own type.
			final int type = i;
			TextView tvItem = new TextView(getContext());
			tvItem.setText(NOTICE_NAMES[i]);
			// Horizontal padding is twice the vertical: 24dp against 12dp.
			tvItem.setPadding(padding * 2, padding, padding * 2, padding);
			tvItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getContext().startActivity(new Intent(getContext(), NOTICE_ACTIVITIES[type]));
					dismiss();
				}
			});
			llContent.addView(tvItem);
		}

		// 显示在主界面"更多"按钮的下方，右对齐
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		// Without an owner activity or the button, the window is placed only by the TOP|RIGHT
		// gravity and the style's defaults.
		View v = getOwnerActivity() != null ? getOwnerActivity().findViewById(R.id.mainActivity_llbtnMore) : null;
		if (v != null) {
			int[] vPos = new int[2];
			v.getLocationInWindow(vPos);
			// Under RIGHT gravity lp.x counts from the right edge, which puts the menu's right
			// edge 5px inside the button's right edge; lp.y puts its top at the button's bottom.
			lp.x = PhoneInfo.getPixelWidth() - (vPos[0] + v.getWidth()) - 5;
			lp.y = vPos[1] + v.getHeight();
		}
		window.setAttributes(lp);
	}
}
