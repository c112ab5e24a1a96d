/*
 * Lists system notices page by page from the notice service into the base list held by
 * NoticeInfoManager. That same list object is handed to BaseNoticeListAdapter, so rows changed
 * here also change the manager's list. loadInfo runs each fetch on a new thread, and posts the
 * merge back through the handler. Page 1 replaces the list, and later pages append to it. The
 * isReading, isRefreshing and isDataLast flags coordinate pull-to-refresh, scroll loading and the
 * load-more bar.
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
 * 系统消息 activity
 * 
 */
public class SystemNoticeListActivity extends Activity {

	private LinearLayout llbtnBack;
	private RefreshListView lvContent;
	private FrameLayout flLoading; // 加载中界面

	private BaseNoticeListAdapter addAdapter;
	private NoticeService noticeService;
	private List<BaseNoticeInfo> addList;
	/**
	 * Holds the last page requested. onLoading raises it, and a failed fetch lowers it again.
	 */
	private int nowLoadPage = 1;
	private boolean isRefreshing = false;
	/**
	 * Set before a worker starts and cleared after the merge or on failure, so only one fetch runs
	 * at a time.
	 */
	private boolean isReading = false;
	private boolean isDataLast = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_activity_systemnotice_list);
		PhoneInfo.setStatusBarColor(SystemNoticeListActivity.this,
				getResources().getColor(R.color.titleWhite));

		llbtnBack = (LinearLayout) findViewById(R.id.notice_systemnotice_llbtnBack);
		lvContent = (RefreshListView) findViewById(R.id.notice_systemnotice_lvContent);
		flLoading = (FrameLayout) findViewById(R.id.notice_systemnotice_flLoading);

		llbtnBack.setOnClickListener(new ClickListener());

		initData();
		// The first page is loaded here, after initData has created the service and the adapter
		// that loadOnlineData needs.
		loadInfo(nowLoadPage);
	}

	/**
	 * initData
	 */
	private void initData() {
		noticeService = new NoticeService();
		// This list is shared with NoticeInfoManager, so clearing or appending here changes the
		// manager's copy as well.
		addList = NoticeInfoManager.getInstance().getBaseList();
		// This adapter gets only the context and the list.
		addAdapter = new BaseNoticeListAdapter(this, addList);
		lvContent.setAdapter(addAdapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
	}

	private void loadInfo(final int page) {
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
					// Rolls back a failed page so the next scroll retries it. For example, page 4
					// failing with nowLoadPage at 4 sets it to 3. Page 1 stays as it is.
					if (page > 1 && nowLoadPage == page) {
						nowLoadPage = page - 1;
					}
					isReading = false;
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
				// This runs after success or failure alike. It holds the refresh header for one
				// second, then closes it through REFRESHING_COMPLETE.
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
		// The second argument is passed as 1 on every page request from this screen.
		final List<BaseNoticeInfo> newNotice = noticeService
				.getBaseNoticeByPage(page, 1);
		// When the service reports that everything is loaded, isDataLast stops further scroll
		// loading and the load bar is hidden.
		if (noticeService.isLoadingAll()) {
			isDataLast = true;
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		} else {
			isDataLast = false;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				// A page-1 result replaces all rows, so a refresh drops whatever had been appended
				// before.
				if (page == 1) {
					addList.clear();
				}
				addList.addAll(newNotice);
				addAdapter.refreshAll(addList);
				isReading = false;
			}
		});
	}

	/**
	 * onClickListener
	 * 
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notice_systemnotice_llbtnBack:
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
				break;
			case Global.LOADING_ALL_COMPLETE:
				lvContent.hiddenLoadBar();
				break;
			case Global.NET_EXCEPTION_CODE:
				Toast.makeText(SystemNoticeListActivity.this, "网络异常，请稍后重试",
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
			// Nothing is loaded after the last page or while a load is already running.
			if (isDataLast || isReading) {
				return;
			}
			lvContent.showLoadingView();
			nowLoadPage++;
			loadInfo(nowLoadPage);
		}
	}
}
