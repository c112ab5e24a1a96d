/*
 * Shows the current user's own feed in a pull-to-refresh list, loading pages from
 * DynamicService.getMyDynamicByPage on a background thread. loadInfo starts a worker thread
 * guarded by isReading. loadOnlineData fetches the page and posts the list update to the main
 * thread. The handler shows the end-of-data footer, ends the refresh animation or shows a network
 * error. The list is static, so it outlives instances of this activity, and loading page 1
 * replaces its contents. Results from screens opened from the list come back through
 * onActivityResult, with the request code used as the list position.
 */
package com.bravario.worlducwechat.bravario.wechat.base.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.DynamicInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的动态列表
 * 
 * 
 */
public class MyDynamicActivity extends Activity {
	/**
	 * Static, so entries from an earlier visit stay visible until page 1 of the new load replaces
	 * them.
	 */
	private static List<DynamicInfo> myDynamicList;
	/* My信息 */
	private UserInfo myInfo;
	/* 加载信息 */
	private DynamicService dynamicService;
	/* 动态列表 */
	private RefreshListView lvContent;
	/* 动态列表适配器 */
	private DynamicListAdapter dynamicListAdapter;
	/* 是否正在刷新 */
	private boolean isRefreshing = false;
	/* 是否正在读取数据 */
	private boolean isReading = false;
	/* 是否刷新到最后数据 */
	private boolean isDataLast = false;
	/* 现在加载到第几页 */
	private int nowLoadPage = 1;
	//退出按钮
	private LinearLayout llbtnBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynamic_activity_list);
		PhoneInfo.setStatusBarColor(MyDynamicActivity.this,
				getResources().getColor(R.color.titleWhite));
		lvContent = (RefreshListView) findViewById(R.id.pageDynamic_lvContent);

		lvContent.setOnListViewOPListener(new ListViewOPListener());
		llbtnBack = (LinearLayout) findViewById(R.id.dynamic_my_llbtnBack);
		llbtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDynamicActivity.this.finish();
			}
		});
		// Runs last because it attaches the adapter to lvContent, which must already be looked up.
		initData();
	}

	private void initData() {
		myInfo = UserManager.getInstance().getMyInfo();
		dynamicService = new DynamicService();
		if(myDynamicList==null){
			myDynamicList = new ArrayList<DynamicInfo>();
		}
		dynamicListAdapter = new DynamicListAdapter(MyDynamicActivity.this,
				myDynamicList, 1);
		lvContent.setAdapter(dynamicListAdapter);
		nowLoadPage = 1;
		loadInfo(nowLoadPage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is read as a position in myDynamicList. Example: if the entry at
		// position 3 returns result code 2, it is removed and later entries shift up by one.
		// Result code 4 updates that entry in place.
		switch (resultCode) {
		case 2:
			// 删除动态
			myDynamicList.remove(requestCode);
			dynamicListAdapter.notifyDataSetChanged();
			break;

		case 4:
			// 更新动态(评论数和content)
			DynamicInfo info = myDynamicList.get(requestCode);
			// If the commentNum extra is absent, the entry keeps its current count.
			info.setCommentCount(data.getIntExtra("commentNum", info.getCommentCount()));
			// Ensures the comment list is non-null after an update, even if the entry had no
			// comments when it was loaded.
			if (info.getCommentList() == null) {
				info.setCommentList(new ArrayList<CommentInfo>());
			}
			String content = data.getStringExtra("content");
			// A missing or empty content extra leaves the existing text unchanged.
			if (content != null && !content.isEmpty()) {
				info.setContent(content);
			}
			dynamicListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载网络数据
	 * 
	 * @param page
	 *            到第几页
	 * @throws Exception
	 */
	private void loadOnlineData(final int page) throws Exception {
		// Runs on the worker thread; the network call blocks it until the page arrives or an
		// exception is thrown.
		final List<DynamicInfo> newDynamicInfos = dynamicService.getMyDynamicByPage(page,myInfo);
		if (dynamicService.isLoadingAll()) {
			// 已到最后数据
			isDataLast = true;
			// This is queued before the list update below, so the end-of-data footer appears
			// before the last page's rows are added.
			handler.sendEmptyMessage(NOTDATA_LOADING);
		} else {
			isDataLast = false;
		}

		// 更新UI
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 replaces everything, which is how a refresh discards stale or static
				// leftovers; later pages append.
				if (page == 1) {
					myDynamicList.clear();
				}
				myDynamicList.addAll(newDynamicInfos);
				dynamicListAdapter.refreshAll(myDynamicList);
				isReading = false;
			}
		});

	}

	private void loadInfo(final int page) {
		// A call made while a fetch is running is dropped, not queued.
		if (!isReading) {
			isReading = true;
			new Thread() {
				@Override
				public void run() {
					try {
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();
						// Undoes the page step on failure, so the next scroll retries the same
						// page. Example: if page 3 fails, nowLoadPage goes back to 2 and the next
						// onLoading asks for 3 again.
						if (page > 1 && nowLoadPage == page) {
							nowLoadPage = page - 1;
						}
						isReading = false;
						handler.sendEmptyMessage(NET_EXCEPTION);
					}
					// Runs after success or failure alike. The one-second sleep keeps the refresh
					// animation visible before REFRESHING_COMPLETE ends it.
					if (isRefreshing) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isRefreshing = false;
						handler.sendEmptyMessage(REFRESHING_COMPLETE);
					}
				}
			}.start();
		}
	}

	/**
	 * 加载数据后UI操作
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread, because the handler is created with the activity, so the view
		// calls here are made on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTDATA_LOADING:// 最后数据
				lvContent.showLoadNotDataView();
				break;
			case REFRESHING_COMPLETE:// 刷新完成
				lvContent.notifyRefreshFinished();
				break;
			case NET_EXCEPTION:// 网络连接异常
				Toast.makeText(MyDynamicActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};

	/* 刷新完后 */
	private final static int REFRESHING_COMPLETE = 2;
	/* 没有数据了 */
	private final static int NOTDATA_LOADING = 1;
	/* 数据出现异常 */
	private final static int NET_EXCEPTION = 3;

	private final class ListViewOPListener implements
			RefreshListView.OnListViewOPListener {

		@Override
		public void onRefresh() {
			// 从第一页重新开始
			nowLoadPage = 1;
			// Set before loadInfo so the worker thread sees it and sends REFRESHING_COMPLETE when
			// it finishes.
			isRefreshing = true;
			// 重新加载
			loadInfo(nowLoadPage);
		}

		@Override
		public void onLoading() {
			// The next page is requested only when the last page has not been reached and no fetch
			// is running; the page counter is incremented before the load starts.
			if (!isDataLast && !isReading) {
				lvContent.showLoadingView();
				// 加载下一页
				nowLoadPage++;
				loadInfo(nowLoadPage);
			}
		}

	}
}
