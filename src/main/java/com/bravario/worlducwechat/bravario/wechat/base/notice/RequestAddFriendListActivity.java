/*
 * Shows the paged list of friend requests in a pull-to-refresh list. It starts from the list that
 * NoticeInfoManager already holds, then loads page one from NoticeService on a worker thread.
 * Pulling down reloads page one, and reaching the end loads the next page until the service
 * reports that everything is loaded. The flags isReading, isRefreshing, isDataLast and
 * isRefreshPending let one load run at a time, and a refresh asked for during a load starts after
 * it ends.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.app.Activity;
import android.content.Intent;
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
 * 请求加列表
 */
public class RequestAddFriendListActivity extends Activity {

	/**
	 * onActivityResult compares the returned result code with this value.
	 */
	public static final int ADDFRIEND_REPLY_SUCCEED = 12;
	
	private LinearLayout llbtnBack;
	
	private RefreshListView lvContent;
	private FrameLayout flLoading;
	
	private RequestAddFriendListAdapter addAdapter;
	private List<FriendRequestNoticeInfo> addList;
	private NoticeService noticeService;

	/**
	 * The page most recently requested; a failed load moves it back by one.
	 */
	private int nowLoadPage = 1;
	private boolean isRefreshing = false;
	private boolean isReading = false;
	private boolean isDataLast = false;
	/**
	 * Set when a refresh arrives while a load runs; runPendingRefresh starts that refresh once the
	 * load finishes or fails.
	 */
	private boolean isRefreshPending = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_activity_addfriend_list);
		
		PhoneInfo.setStatusBarColor(this,getResources().getColor(R.color.titleWhite));
		
		llbtnBack  	= (LinearLayout)findViewById(R.id.notice_addfriend_llbtnBack);
		lvContent  	= (RefreshListView)	findViewById(R.id.notice_addfriend_lvContent);
		flLoading 	= (FrameLayout) findViewById(R.id.notice_addfriend_flLoading);
		
		llbtnBack.setOnClickListener(new ClickListener());
		
		//初始消息列表设置
		initData();
	}

	private void initData() {
		noticeService = new NoticeService();
		// The adapter and this activity share the manager's own list object, so the clear and
		// addAll in loadOnlineData also change the list the manager holds.
		addList = NoticeInfoManager.getInstance().getAddFriendList();
		addAdapter = new RequestAddFriendListAdapter(this, addList,noticeService, handler);
		this.lvContent.setAdapter(addAdapter);
		this.lvContent.setOnListViewOPListener(new ListViewOPListener());
		
		nowLoadPage = 1;
		loadInfo(nowLoadPage);
	}

	private void loadInfo(final int page) {
		// Calls that come in while a load runs are dropped here; onRefresh records them as pending
		// instead.
		if (!isReading) {
			isReading = true;
			new Thread() {
				public void run() {
					try {
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();
						// A failed page is rolled back, e.g. a failure on page 3 leaves
						// nowLoadPage at 2, so the next onLoading asks for page 3 again. isReading
						// is cleared here because the posted update that normally clears it never
						// runs.
						nowLoadPage = page - 1;
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}
					
					// For a pull-down refresh, the thread waits one second before telling the list
					// to end its refresh animation. It does this even after a failed load.
					if (isRefreshing) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						isRefreshing = false;	
						// 通知 UI
						handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
					} 
				};
			}.start();
		}
	}
		
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==ADDFRIEND_REPLY_SUCCEED){
			addAdapter.removeData(null);
		}
	
	}

	/*
	 *	加载数据 
	 */
	private void loadOnlineData(final int page) throws Exception{
		final List<FriendRequestNoticeInfo> newNotice = noticeService.getAddFriendListByPage(page);
		//是否加载完
		if(noticeService.isLoadingAll()){
			isDataLast = true;
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		}else{
			isDataLast = false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The list is changed on the UI thread through handler.post. Page one clears the
				// list first, so a refresh replaces the data rather than appending to it.
				if(page==1){
					addList.clear();
				}
				addList.addAll(newNotice);
				addAdapter.refreshAll(addList);
				// isReading is cleared only after the new rows are in the adapter, so a new load
				// cannot start while the list is being updated.
				isReading = false;
				loadingViewDisplay();
				runPendingRefresh();
			}
		});
	}

	private void runPendingRefresh() {
		if (isRefreshPending) {
			isRefreshPending = false;
			new ListViewOPListener().onRefresh();
		}
	}
	
	//加载背景
	private void loadingViewDisplay() {
		// The loading background stays visible for as long as the list is empty.
		if(addList.size()>0){
			flLoading.setVisibility(View.GONE);
		}else{
			flLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so both its messages and the
	 * runnables posted to it run on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.REFRESHING_COMPLETE:
				lvContent.notifyRefreshFinished();
				break;
			case Global.LOADING_ALL_COMPLETE:
				lvContent.hiddenLoadBar();
				break;
			case Global.NET_EXCEPTION_CODE:
				Toast.makeText(RequestAddFriendListActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				// A refresh requested while the failed load was running still starts after the
				// error toast.
				runPendingRefresh();
				break;
			default:
				break;
			}
			
		}
	};

	
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notice_addfriend_llbtnBack:
				RequestAddFriendListActivity.this.finish();
				break;
			}
		}
	}
	
	/*
	 * 列表操作监听
	 */
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener{
		@Override
		public void onRefresh() {
			// A refresh during a load is recorded, not dropped, and runPendingRefresh starts it
			// later.
			if (isReading) {
				isRefreshPending = true;
				return;
			}
			nowLoadPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadPage);
		}

		@Override
		public void onLoading() {
			// Does nothing once the last page is loaded or while a load runs. Otherwise it moves
			// to the next page before loading it.
			if(!isDataLast && !isReading){
				lvContent.showLoadingView();
				nowLoadPage += 1;
				loadInfo(nowLoadPage);
			}
		}
	}

}
