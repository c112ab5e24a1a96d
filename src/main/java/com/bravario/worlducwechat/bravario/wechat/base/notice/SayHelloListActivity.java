/*
 * Lists greeting requests page by page. The rows are kept in the helloList held by
 * NoticeInfoManager, and that same list is handed to the adapter, so changes made by either one
 * show up in both. loadInfo fetches a page on a new thread and posts the merge back through the
 * handler. Page 1 replaces the contents, and later pages append to them. The isReading,
 * isRefreshing and isDataLast flags coordinate pull-to-refresh, scroll loading and the load-more
 * bar.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.List;

/**
 * 打招呼请求 activity
 * 
 */
public class SayHelloListActivity extends Activity {

	private LinearLayout llbtnBack;
	private RefreshListView lvContent;
	private FrameLayout flLoading; // 加载中界面

	private SayHelloListAdapter shlAdapter;
	private NoticeService noticeService;
	private List<HelloNoticeInfo> helloList;
	/**
	 * Holds the last page requested. onLoading raises it before the fetch, and a failed fetch
	 * lowers it again.
	 */
	private int nowLoadPage = 1;
	private boolean isRefreshing = false;
	/**
	 * Set before a worker starts and cleared after its rows are merged, or on failure, so that
	 * loads never overlap.
	 */
	private boolean isReading = false;
	private boolean isDataLast = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_activity_sayhello_list);
		PhoneInfo.setStatusBarColor(SayHelloListActivity.this,
				getResources().getColor(R.color.titleWhite));

		llbtnBack = (LinearLayout) findViewById(R.id.notice_sayhello_llbtnBack);
		lvContent = (RefreshListView) findViewById(R.id.notice_sayhello_lvContent);
		flLoading = (FrameLayout) findViewById(R.id.notice_sayhello_flLoading);

		llbtnBack.setOnClickListener(new ClickListener());

		initData();
	}

	/**
	 * initData
	 */
	private void initData() {
		noticeService = new NoticeService();
		// This list is shared with NoticeInfoManager, so clearing or appending here changes the
		// manager's copy as well.
		helloList = NoticeInfoManager.getInstance().getHelloList();
		shlAdapter = new SayHelloListAdapter(this, helloList, noticeService,
				handler);
		lvContent.setAdapter(shlAdapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());

		nowLoadPage = 1;
		loadInfo(nowLoadPage);
	}

	/**
	 * 加载数据
	 * 
	 * @param page
	 */
	private void loadInfo(final int page) {
		// A call made while another load is running is simply dropped.
		if (isReading) {
			return;
		} else {
			isReading = true;
		}
		new Thread() {

			public void run() {
				try {
					loadOnlineData(page);
				} catch (Exception e) {
					e.printStackTrace();
					// Rolls back a failed page so the next scroll retries it. For example, if page
					// 3 fails while nowLoadPage is 3, the counter returns to 2. Page 1 is never
					// rolled back.
					if (page > 1 && nowLoadPage == page) {
						nowLoadPage = page - 1;
					}
					isReading = false;
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
				// This runs after success or failure alike. Waiting one second keeps the refresh
				// header visible before REFRESHING_COMPLETE closes it.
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

	/**
	 * 在线读取内容
	 * 
	 * @param page
	 * @throws Exception
	 */
	private void loadOnlineData(final int page) throws Exception {
		final List<HelloNoticeInfo> newNotice = noticeService
				.getSayHelloListByPage(page);
		// The service is asked after the fetch. When it reports that everything is loaded, later
		// onLoading calls stop and the load bar is hidden.
		if (noticeService.isLoadingAll()) {
			isDataLast = true;
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		} else {
			isDataLast = false;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (page == 1) {
					helloList.clear();
				}
				helloList.addAll(newNotice);
				shlAdapter.refreshAll(helloList);
				isReading = false;
				// The loading frame stays visible while the list is empty and hides once it has
				// rows.
				loadingViewDisplay();
			}
		});
	}

	/**
	 * 加载中界面是否显示
	 */
	private void loadingViewDisplay() {
		if (helloList.size() > 0) {
			flLoading.setVisibility(View.GONE);
		} else {
			flLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * onClickListener
	 * 
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notice_sayhello_llbtnBack:
				finish();
				break;
			}
		}
	}

	/**
	 * handler
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.REFRESHING_COMPLETE:
				lvContent.notifyRefreshFinished();
				loadingViewDisplay();
				break;
			case Global.LOADING_ALL_COMPLETE:
				lvContent.hiddenLoadBar();
				break;
			case Global.NET_EXCEPTION_CODE:
				Toast.makeText(SayHelloListActivity.this, "网络连接异常",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * listView操作监听
	 * 
	 */
	private final class ListViewOPListener implements
			RefreshListView.OnListViewOPListener {

		@Override
		public void onRefresh() {
			// A refresh during a running load only closes the header, so no second fetch starts.
			if (isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			nowLoadPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadPage);
		}

		@Override
		public void onLoading() {
			// Scroll loading stops after the last page and waits while another load is running.
			if (isDataLast || isReading) {
				return;
			}
			lvContent.showLoadingView();
			nowLoadPage++;
			loadInfo(nowLoadPage);
		}
	}
}
