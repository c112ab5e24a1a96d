/*
 * Shows one enterprise notice: fields passed in the launching Intent are drawn at once, then a
 * background thread asks NoticeService for the full notice by its id. On success the thread swaps
 * in the returned object and signals the main-thread Handler to redraw; on null or an exception it
 * signals a toast and the Intent data stays on screen. setData is the single rendering path for
 * both passes.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

public class EnterpriseNoticeDetailActivity extends Activity {
	private LinearLayout llbtnBack;
	private ImageView ivHeadImg;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvTitle;
	private TextView tvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_activity_enterprise_detail);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		llbtnBack = (LinearLayout) findViewById(R.id.notice_enterprise_detail_llbtnBack);
		ivHeadImg = (ImageView) findViewById(R.id.notice_enterprise_detail_ivHeadImg);
		tvName = (TextView) findViewById(R.id.notice_enterprise_detail_tvName);
		tvTime = (TextView) findViewById(R.id.notice_enterprise_detail_tvTime);
		tvTitle = (TextView) findViewById(R.id.notice_enterprise_detail_tvTitle);
		tvContent = (TextView) findViewById(R.id.notice_enterprise_detail_tvContent);
		llbtnBack.setOnClickListener(new ClickListener());
		// initData renders immediately, so it must run after every view field is bound.
		initData();
	}

	private NoticeService noticeService;
	private EnterpriseNoticeInfo epInfo;

	/**
	 * 设置Data
	 */
	private void initData() {
		noticeService = new NoticeService();
		epInfo = new EnterpriseNoticeInfo();
		// Extra keys and types must match what EnterpriseNoticeListActivity puts; a missing int or
		// long extra falls back to 0.
		epInfo.setNotiSvrId(getIntent().getIntExtra("notiId", 0));
		epInfo.setTitle(getIntent().getStringExtra("title"));
		epInfo.setContent(getIntent().getStringExtra("content"));
		epInfo.setSenderName(getIntent().getStringExtra("name"));
		epInfo.setNotiTime(getIntent().getLongExtra("time", 0));
		epInfo.setSenderId(getIntent().getIntExtra("uid", 0));
		setData();
		loadOnlineInfo();
	}

	/**
	 * 设置界面数据
	 */
	private void setData() {
		// initData sets no head path from the Intent, so on the first pass the image depends on
		// what a new EnterpriseNoticeInfo holds, and otherwise on the server result. The global
		// default path maps to the bundled system icon instead of a file.
		if (epInfo.getSenderHeadNavPath() != null) {
			if (epInfo.getSenderHeadNavPath().equals(Global.DEFAULT_HEADIMG_PATH)) {
				ivHeadImg.setImageResource(R.drawable.notice_icon_system);
			} else {
				ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(epInfo.getSenderHeadNavPath()));
			}
		}

		tvName.setText(epInfo.getSenderName());
		// The date-only formatter is used here, while the list rows use TimeTool.getGeneralTime.
		tvTime.setText(TimeTool.getDateYMD(epInfo.getNotiTime()));
		tvTitle.setText(epInfo.getTitle());

		// Content is passed through Html.fromHtml; a notice whose content is null shows empty
		// text.
		tvContent.setText(epInfo.getContent() == null ? "" : Html.fromHtml(epInfo.getContent()));
	}

	/**
	 * 获取启事详细内容
	 */
	private void loadOnlineInfo() {
		new Thread() {

			@Override
			public void run() {
				try {
					// Runs off the main thread, so the result reaches the UI only through handler
					// messages.
					EnterpriseNoticeInfo info = noticeService.getEnterpriseNoticeDetail(epInfo.getNotiSvrId());
					if (info == null) {// 服务器拒绝（Flag不为1）时保留原数据
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
						return;
					}
					// The server object replaces the Intent-built one entirely rather than being
					// merged into it.
					epInfo = info;
					handler.sendEmptyMessage(Global.REFRESHING_UI);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			}
		}.start();

	}

	/**
	 * Created as a field while the activity is constructed, this Handler delivers messages on the
	 * main thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				Toast.makeText(EnterpriseNoticeDetailActivity.this, "数据加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case Global.REFRESHING_UI:// 接口获取Detail成功
				setData();
				break;
			default:
				break;
			}
		};
	};

	// / ///////////////////////监听程序//////////////////////////////////////
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.notice_enterprise_detail_llbtnBack:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
