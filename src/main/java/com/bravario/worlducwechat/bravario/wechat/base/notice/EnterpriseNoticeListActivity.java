/*
 * Lists enterprise notices backed by the list from NoticeInfoManager, which the adapter shows and
 * which a background load refills in place. loadInfo starts a worker thread guarded by isReading
 * so only one fetch runs at a time; the fetched list is copied into dataList on the main thread
 * through handler.post. Pull-to-refresh sets isRefreshing, and the worker then waits one second
 * before telling the RefreshListView to end its refresh. Tapping a row opens
 * EnterpriseNoticeDetailActivity with that notice's fields as extras.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.List;

public class EnterpriseNoticeListActivity extends Activity {
	private LinearLayout llbtnBack;
	private RefreshListView lvContent;
	private FrameLayout flLoading;
	private List<EnterpriseNoticeInfo> dataList;
	private EnterpriseNoticeListAdapter addAdapter;
	private NoticeService noticeService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_activity_enterprise_list);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		llbtnBack = (LinearLayout) findViewById(R.id.notice_enterprise_llbtnBack);
		lvContent = (RefreshListView) findViewById(R.id.notice_enterprise_lvContent);
		flLoading = (FrameLayout) findViewById(R.id.notice_enterprise_flLoading);
		llbtnBack.setOnClickListener(new ClickListener());
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		noticeService = new NoticeService();
		// Whatever NoticeInfoManager holds is shown first; loadOnlineData later clears and refills
		// this same list object.
		dataList = NoticeInfoManager.getInstance().getEnterpriseList();
		addAdapter = new EnterpriseNoticeListAdapter(this, dataList);
		lvContent.setAdapter(addAdapter);
		lvContent.hiddenLoadBar();
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				EnterpriseNoticeInfo eNi = (EnterpriseNoticeInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(EnterpriseNoticeListActivity.this, EnterpriseNoticeDetailActivity.class);
				intent.putExtra("title", eNi.getTitle());
				intent.putExtra("content", eNi.getContent());
				intent.putExtra("name", eNi.getSenderName());
				intent.putExtra("uid", eNi.getSenderId());
				intent.putExtra("time", eNi.getNotiTime());
				// These extra keys are the ones EnterpriseNoticeDetailActivity.initData reads;
				// renaming one side breaks the hand-off.
				intent.putExtra("notiId", eNi.getNotiSvrId());
				startActivity(intent);
			}
		});
		loadInfo();
	}

	/**
	 * Set only by pull-to-refresh; tells the worker to end the refresh animation after loading.
	 */
	private boolean isRefreshing = false;

	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {
		@Override
		public void onRefresh() {
			isRefreshing = true;
			loadInfo();
		}

		@Override
		public void onLoading() {
		}
	}

	/**
	 * 加载内容
	 */
	private boolean isReading = false;

	private void loadInfo() {
		// A second call while a load is in flight is dropped; isReading is cleared in the posted
		// runnable on success or in the catch on failure.
		if (isReading) {
			return;
		}
		isReading = true;

		new Thread() {
			@Override
			public void run() {
				try {
					loadOnlineData();
				} catch (Exception e) {
					e.printStackTrace();
					isReading = false;
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
				// Reached after success or failure alike, so a started refresh is ended either
				// way; the one-second sleep delays that by at least a second.
				if (isRefreshing) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isRefreshing = false;
					handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				Toast.makeText(EnterpriseNoticeListActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case Global.REFRESHING_COMPLETE:// 刷新结束
				lvContent.notifyRefreshFinished();
				break;
			default:
				break;
			}
		};
	};

	private void loadOnlineData() throws Exception {
		// The network call runs on the worker thread; any exception goes to loadInfo's catch, and
		// nothing is posted.
		final List<EnterpriseNoticeInfo> newNotice = noticeService.getEnterpriseNoticeList();
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The list is refilled on the main thread, the same thread the adapter reads it
				// from, and isReading is cleared only after that.
				dataList.clear();
				dataList.addAll(newNotice);
				addAdapter.refreshAll(dataList);
				isReading = false;
				loadingViewDisplay();
			}
		});
	}

	/**
	 * 加载完成后是否显示加载等待的界面
	 */
	private void loadingViewDisplay() {
		// After a load, an empty list leaves the loading frame visible and a non-empty one hides
		// it.
		if (dataList.size() > 0) {
			flLoading.setVisibility(View.GONE);
		} else {
			flLoading.setVisibility(View.VISIBLE);
		}
	}

	// / ///////////////////////监听程序//////////////////////////////////////
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.notice_enterprise_llbtnBack:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
