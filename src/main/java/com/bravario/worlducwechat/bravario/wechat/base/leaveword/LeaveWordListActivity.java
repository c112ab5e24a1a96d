/*
 * Shows the user's leave words in an expandable list with pull-to-refresh and load-more in pages
 * of 20. On create, the first cached page is read from the local database and shown at once. A
 * background thread then loads page 1 online if a network was open at start, or from the database
 * otherwise; online page 1 replaces the cache and later pages are appended. Worker threads post
 * list changes to the main-thread handler, and isReading lets only one load run at a time. Tapping
 * a group opens the detail screen, and a result code of 111 removes that item.
 */
package com.bravario.worlducwechat.bravario.wechat.base.leaveword;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.LeaveWordInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshExpandListView;

import java.util.List;

public class LeaveWordListActivity extends Activity {
	private LinearLayout llbtnBack;
	private RefreshExpandListView elvList;
	private List<LeaveWordInfo> lwInfos;
	private LeaveWordListAdapter lwlAdapter;
	
	public static final int NOTDATA_LOADING=1;
	public static final int REFRESHING_COMPLETE=2;
	public static final int NET_EXCEPTION=3;
	/**
	 * One-based page counter; onLoading raises it and a failed load lowers it back.
	 */
	private int nowLoadPage=1;
	private LeaveWordService lwService;
	private boolean isDataLast=false;	
	/**
	 * True means pages are read from the database and false means online; it is decided once in
	 * initData from the network state.
	 */
	private boolean isModeDBorOL=true;
	/**
	 * Set before the worker starts and cleared only after the list has been updated, so refresh
	 * and load-more requests made in between are ignored.
	 */
	private boolean isReading=false;//是否正在读取数据
	private boolean isRefreshing=false;
	/**
	 * Group index of the last clicked item, used by onActivityResult to remove it; -1 until a
	 * group is clicked.
	 */
	private int selectedPostion=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leaveword_activity_list);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		llbtnBack=(LinearLayout) this.findViewById(R.id.leavewordList_llbtnBack);
		elvList=(RefreshExpandListView) this.findViewById(R.id.leavewordList_elvList);
		elvList.setOverScrollMode(View.OVER_SCROLL_NEVER);//禁用越界滚动效果
		BtnOnClickListener bocl = new BtnOnClickListener();
		llbtnBack.setOnClickListener(bocl);
		elvList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				LeaveWordInfo clickLW = lwInfos.get(groupPosition);
				selectedPostion=groupPosition;
				// The clicked item is handed to the detail screen through a static field rather
				// than intent extras.
				LeaveWordDetailActivity.nowLeaveWord=clickLW;
				Intent intent = new Intent(LeaveWordListActivity.this,
						LeaveWordDetailActivity.class);
				LeaveWordListActivity.this.startActivityForResult(intent
						, 1);
				// Returning true consumes the click, so the group is not collapsed by the default
				// handling.
				return true;
			}
		});
		elvList.setOnListViewOPListener(new RefreshExpandListView.OnListViewOPListener() {
			
			@Override
			public void onRefresh() {
				// A refresh started during a load only ends the refresh animation and loads
				// nothing.
				if(isReading){
					elvList.notifyRefreshFinished();
					return;
				}
				nowLoadPage=1;
				isRefreshing=true;
				loadInfo(nowLoadPage);
			}
			
			@Override
			public void onLoading() {
				// Load-more does nothing once the last page has been reached or while a load is
				// running.
				if(!isDataLast&&!isReading){
					elvList.showLoadingView();
					nowLoadPage++;
					loadInfo(nowLoadPage);
				}
			}
		});
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		lwService = new LeaveWordService();
		if(NetUtils.isOpenNetwork(this)){
			isModeDBorOL=false;
		}else{
			isModeDBorOL=true;
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
		}
		// Offset 0 with 20 rows is the first page; the connection is closed right away because
		// later loads reopen it.
		lwInfos=DBLeaveWordInfoService.getList(DBManager.getInstance().getSQLiteDBObject(), 0, 20);//page=1
		DBManager.getInstance().closeSQLiteDBObject();
		lwlAdapter = new LeaveWordListAdapter(LeaveWordListActivity.this, lwInfos,lwService);
		elvList.setAdapter(lwlAdapter);
		//界面显示
		refreshUIShow();
		nowLoadPage = 1;
		loadInfo(nowLoadPage);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 from the detail screen means the item is gone, so it is removed at selectedPostion
		// before the list is redrawn.
		if(resultCode==111){
			lwInfos.remove(selectedPostion);
		}
		refreshUIShow();
	}

	/* 在线获取数据并添加到adapter处理 */
	private void loadOnlineData(final int page) throws Exception {
		// Runs on the worker thread; isLoadingAll() is read after the fetch to tell whether this
		// was the final page.
		final List<LeaveWordInfo> newLWs = lwService.getSimpleLeaveWordsByPage(page);
		if(lwService.isLoadingAll()){
			isDataLast=true;
			handler.sendEmptyMessage(NOTDATA_LOADING);
		}else{
			isDataLast=false;
		}
		// The list change is posted to the main thread because the adapter's data must change
		// there; isReading is cleared only after the redraw.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(page==1){
					lwInfos.clear();
				}
				lwInfos.addAll(newLWs);
				refreshUIShow();
				isReading=false;
			}
		});
		//将数据插库
		SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
		// On page 1 the cache is deleted and refilled in one transaction, so it ends up holding
		// only the fresh first page; later pages are appended.
		db.beginTransaction();
		if(page==1){
			DBLeaveWordInfoService.deleteAll(db);
		}
		DBLeaveWordInfoService.addList(db, newLWs);
		db.setTransactionSuccessful();
		db.endTransaction();
		DBManager.getInstance().closeSQLiteDBObject();
	}


	/* 获取数据库数据并添加到adapter处理 */
	private void loadDBData(final int page) throws Exception{
		// In database mode page 1 was already loaded by initData, so a refresh only clears the
		// reading flag.
		if(page==1){
			isReading=false;
		}else{
			SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
			// The offset skips earlier pages; for example page 3 reads 20 rows starting at row 40.
			final List<LeaveWordInfo> newLWs = DBLeaveWordInfoService.getList(db, (page-1)*20, 20);
			DBManager.getInstance().closeSQLiteDBObject();
			// An empty page marks the end of the data and shows the no-more-data footer.
			if(newLWs.size()==0){
				isDataLast=true;
				isReading=false;
				handler.sendEmptyMessage(NOTDATA_LOADING);
			}else{
				isDataLast=false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						lwInfos.addAll(newLWs);
						refreshUIShow();
						isReading=false;
					}
				});
			}
		}
	}
	
	/* 分线程更新数据 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NOTDATA_LOADING:
				elvList.showLoadNotDataView();
				break;
			case REFRESHING_COMPLETE:
				elvList.notifyRefreshFinished();
				break;
			case NET_EXCEPTION:
				Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private void loadInfo(final int page) {
		if(!isReading){
			isReading=true;
			new Thread(){
				@Override
				public void run() {
					try {
						// 加载数据
						if (!isModeDBorOL) {
							loadOnlineData(page);
						} else {
							loadDBData(page);
						}
					} catch (Exception e) {
						// The page counter is rolled back only if no later request has moved it,
						// so the next load-more retries the failed page.
						if(page>1&&nowLoadPage==page){
							nowLoadPage=page-1;
						}
						isReading=false;
						e.printStackTrace();
						handler.sendEmptyMessage(NET_EXCEPTION);
					}
					// After a refresh the worker waits 2 seconds before telling the list the
					// refresh has finished.
					if(isRefreshing){
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isRefreshing=false;
						handler.sendEmptyMessage(REFRESHING_COMPLETE);
					}
				}
			}.start();
		}
	}
	
	private void refreshUIShow() {
		lwlAdapter.refreshAll(lwInfos);
		// Every group is expanded after each redraw, so the children always stay visible.
		for(int i=0;i<lwlAdapter.getGroupCount();i++){
			elvList.expandGroup(i);
		}
	}
	
	private final class BtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				//按钮区
				case R.id.leavewordList_llbtnBack : LeaveWordListActivity.this.finish(); break;
				default: break;
			}
		}
	}
}
