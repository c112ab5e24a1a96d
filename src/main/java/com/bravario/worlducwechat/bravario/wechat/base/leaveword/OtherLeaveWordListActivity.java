/*
 * Lists the leave-word messages of the user returned by UserManager's getNowLookUserInfo, page by
 * page from LeaveWordService, with pull-to-refresh and load-more on a RefreshExpandListView. Each
 * load runs on a background thread while isReading is true; its rows are merged into lwInfos on
 * the UI thread and then every group is expanded. Tapping a group hands that message to
 * OtherLeaveWordDetailActivity through its static field. Results from the detail and publish
 * screens remove or prepend a row.
 */
package com.bravario.worlducwechat.bravario.wechat.base.leaveword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.LeaveWordInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshExpandListView;

import java.util.ArrayList;
import java.util.List;

public class OtherLeaveWordListActivity extends Activity {

	private LinearLayout llbtnBack;
	private TextView tvLeaveWord;
	private RefreshExpandListView elvList;

	/**
	 * Page numbers start at 1; page 1 replaces the list and later pages append to it.
	 */
	private int nowLoadPage = 1;
	private boolean isDataLast = false;
	private boolean isReading = false;
	private boolean isRefreshing = false;
	/**
	 * Group index of the message last opened, used to remove that row when the detail screen
	 * reports a delete.
	 */
	private int selectedPostion = -1;

	private LeaveWordService lwService;
	private List<LeaveWordInfo> lwInfos;
	private LeaveWordListAdapter lwlAdapter;
	private UserInfo uInfo;

	public final static int NOTDATA_LOADING = 1;
	public final static int REFRESHING_COMPLETE = 2;
	public final static int NET_EXCEPTION = 3;

	@SuppressWarnings("static-access")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(this.getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.leaveword_other_activity_list);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(
				R.color.titleWhite));

		// -----------标题栏-----------
		llbtnBack = (LinearLayout) findViewById(R.id.leavewordList_llbtnBack);
		// --------------------------

		tvLeaveWord = (TextView) findViewById(R.id.leavewordList_tvLeaveWord);
		elvList = (RefreshExpandListView) findViewById(R.id.leavewordList_elvList);
		elvList.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// -----设置点击事件-----
		BtnOnClickListener bocl = new BtnOnClickListener();
		llbtnBack.setOnClickListener(bocl);
		tvLeaveWord.setOnClickListener(bocl);

		elvList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				LeaveWordInfo clickLW = lwInfos.get(groupPosition);
				selectedPostion = groupPosition;
				// The detail screen finds this static set and skips its own fetch.
				OtherLeaveWordDetailActivity.nowLeaveWord = clickLW;
				Intent intent = new Intent(OtherLeaveWordListActivity.this,
						OtherLeaveWordDetailActivity.class);
				startActivityForResult(intent, 1);
				// Returning true marks the click as handled, so the group is not collapsed or
				// expanded by the tap.
				return true;
			}
		});

		elvList.setOnListViewOPListener(new RefreshExpandListView.OnListViewOPListener() {
			@Override
			public void onRefresh() {
				// A page is still loading; end the refresh indicator and keep the current page.
				if (isReading) {
					elvList.notifyRefreshFinished();
					return;
				}
				// Restarting at page 1 makes loadOnlineData clear the list before adding the fresh
				// rows.
				nowLoadPage = 1;
				isRefreshing = true;
				loadInfo(nowLoadPage);
			}

			@Override
			public void onLoading() {
				// Load-more runs only while the service has not reported the last page and no
				// other load is running.
				if (!isDataLast && !isReading) {
					elvList.showLoadingView();
					nowLoadPage++;
					loadInfo(nowLoadPage);
				}
			}
		});
		initData();
	}

	private void initData() {
		// Without a network only a toast is shown; the first load is still attempted.
		if (!NetUtils.isOpenNetwork(this)) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
		}
		uInfo = UserManager.getInstance().getNowLookUserInfo();
		lwService = new LeaveWordService();
		lwInfos = new ArrayList<LeaveWordInfo>();
		lwlAdapter = new LeaveWordListAdapter(this, lwInfos, lwService);
		elvList.setAdapter(lwlAdapter);
		refreshUIShow();
		nowLoadPage = 1;
		loadInfo(nowLoadPage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both screens are started with request code 1, so the result code tells them apart: 111
		// means the opened message was deleted, and 4 means a new message was published and goes
		// to the top.
		if (resultCode == 111) {
			lwInfos.remove(selectedPostion);
		} else if (resultCode == 4) {
			lwInfos.add(0, LeaveWordPublishActivity.publishLW);
		}
		refreshUIShow();
	}

	private void loadOnlineData(final int page) throws Exception {
		final List<LeaveWordInfo> newLWs = lwService
				.getOther_SimpleLeaveWordsByPage(page, uInfo.getBravarioId());
		// The service flag is checked right after this page's fetch, so it describes this page.
		if (lwService.isLoadingAll()) {
			isDataLast = true;
			handler.sendEmptyMessage(NOTDATA_LOADING);
		} else {
			isDataLast = false;
		}
		// isReading is cleared only after the rows are merged, so another load cannot start before
		// the list reflects this page.
		handler.post(new Runnable() {
			public void run() {
				if (page == 1) {
					lwInfos.clear();
				}
				lwInfos.addAll(newLWs);
				refreshUIShow();
				isReading = false;
			}
		});
	}

	private void loadInfo(final int page) {
		if (!isReading) {
			isReading = true;
			new Thread() {
				@Override
				public void run() {
					try {
						loadOnlineData(page);
					} catch (Exception e) {
						// Step back so the failed page is requested again on the next load.
						if (page > 1) {
							nowLoadPage = page - 1;
						}
						isReading = false;
						e.printStackTrace();
						handler.sendEmptyMessage(NET_EXCEPTION);
					}
					// After a pull-to-refresh the indicator is held for 2 seconds after the fetch
					// ends, whether or not it succeeded, then cleared through the handler.
					if (isRefreshing) {
						try {
							sleep(2000);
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

	private void refreshUIShow() {
		lwlAdapter.refreshAll(lwInfos);
		// Every group is expanded so the replies under each message show without a tap.
		for (int i = 0; i < lwlAdapter.getGroupCount(); i++) {
			elvList.expandGroup(i);
		}
	}

	private final class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leavewordList_llbtnBack:
				OtherLeaveWordListActivity.this.finish();
				break;
			case R.id.leavewordList_tvLeaveWord:
				Intent intent = new Intent(OtherLeaveWordListActivity.this,
						LeaveWordPublishActivity.class);
				// The publish screen gets the viewed user's bravario id as the receiver of the new
				// message.
				intent.putExtra("receiverId", uInfo.getBravarioId());
				startActivityForResult(intent, 1);
				break;
			}
		}
	}

	/**
	 * Created on the main thread, so these UI updates run there even when the messages are sent
	 * from the load thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTDATA_LOADING:
				elvList.showLoadNotDataView();
				break;
			case REFRESHING_COMPLETE:
				elvList.notifyRefreshFinished();
				break;
			case NET_EXCEPTION:
				Toast.makeText(getApplicationContext(), "网络连接异常",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
