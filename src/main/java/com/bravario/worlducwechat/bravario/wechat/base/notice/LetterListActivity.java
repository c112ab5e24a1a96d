/*
 * Shows a paged list of private letters in two modes, received and sent, each with its own list,
 * page counter and "all loaded" flag. Each page is fetched on a background thread, and the
 * isReading flag allows only one fetch at a time. The result is posted to the main thread, which
 * empties the list on page 1, appends the page, and repoints the adapter only if the shown mode
 * still matches the one loaded. Pull-to-refresh restarts at page 1 and scrolling to the end asks
 * for the next page; a failed page rolls its counter back. Tapping an unread letter marks it read
 * and recounts the unread ones for the notice display.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class LetterListActivity extends Activity {

	private LinearLayout llbtnBack;
	private RefreshListView lvContent;
	private TextView tvPublish;
	private ImageView ivMode;
	private FrameLayout flLoading;

	/**
	 * True while the received list is shown. Only changeMode flips it, and every load, footer and
	 * adapter decision reads it.
	 */
	private boolean isReceive = true;
	/**
	 * Number of the latest received page asked for, starting at 1. onLoading raises it before
	 * fetching and the failure path lowers it again.
	 */
	private int nowLoadPageReveice = 1;
	private int nowLoadPageSend = 1;
	/**
	 * Set by onRefresh. After the fetch, the loader thread sleeps one second, clears it and sends
	 * REFRESHING_COMPLETE to close the pull header.
	 */
	private boolean isRefreshing = false;
	/**
	 * Single-load guard. loadInfo sets it; it is cleared either in the posted UI runnable after a
	 * page is merged or in the catch when the fetch throws.
	 */
	private boolean isReading = false;
	/**
	 * The mode that the running load was started for.
	 */
	private boolean isLoadReceive = true;
	private boolean isDataLastReveice = false; // 是否加载完全部的数据,是则不执行加载方法
	private boolean isDataLastSend = false; // 是否加载完全部的数据,是则不执行加载方法

	private NoticeService noticeService;
	private List<LetterNoticeInfo> dataListReceive;
	private List<LetterNoticeInfo> dataListSend;
	private LetterListAdapter adapter;

	/**
	 * Created while the activity is built on the main thread, so loader threads use it to hand
	 * toasts, header closing and footer updates to the UI.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				Toast.makeText(LetterListActivity.this, "网络连接异常", 0).show();
				break;
			case Global.REFRESHING_COMPLETE:
				lvContent.notifyRefreshFinished();
				break;
			case Global.LOADING_ALL_COMPLETE:
				loadingViewDisplay();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notice_activity_letter_list);
		
		// 设置手机状态栏为白色
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

		llbtnBack = (LinearLayout) findViewById(R.id.notice_letter_list_llbtnBack);
		lvContent = (RefreshListView) findViewById(R.id.notice_letter_list_lvContent);
		tvPublish = (TextView) findViewById(R.id.notice_letter_list_tvPublish);
		ivMode = (ImageView) findViewById(R.id.notice_letter_list_ivMode);
		flLoading = (FrameLayout) findViewById(R.id.notice_letter_list_flLoading);

		ClickListener clickListener = new ClickListener();
		ivMode.setOnClickListener(clickListener);
		llbtnBack.setOnClickListener(clickListener);
		tvPublish.setOnClickListener(clickListener);

		initData();
	}

	private void initData() {
		noticeService = new NoticeService();
		// The received list starts from the letters NoticeInfoManager already holds; the first
		// page fetched below replaces them, because page 1 clears the list.
		dataListReceive = NoticeInfoManager.getInstance().getLetterList();
		adapter = new LetterListAdapter(this, dataListReceive);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LetterNoticeInfo nInfo = (LetterNoticeInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(LetterListActivity.this, LetterDetailActivity.class);
				intent.putExtra("letterId", nInfo.getNotiSvrId());
				intent.putExtra("talkerId", nInfo.getTalkerId());
				intent.putExtra("talkerName", nInfo.getTalkerName());
				intent.putExtra("title", nInfo.getTitle());
				startActivityForResult(intent, 1);

				// The unread count is recounted from scratch after marking. For example, with
				// letters A, B and C where B and C are unread, tapping B gives count 1 and C as
				// the next unread one.
				if(!nInfo.isRead()){
					nInfo.setRead(true);
					
					int newCount = 0;
					boolean isNewOne = true;
					LetterNoticeInfo nextNewNoti = null;
					for(LetterNoticeInfo noti:dataListReceive){
						if(noti.isRead()){
							continue;
						}
						newCount++;
						if(isNewOne){
							isNewOne = false;
							nextNewNoti = noti;
						}
					}
					NoticeInfoManager.getInstance().setNoticeMsgShow(nextNewNoti, newCount, 1);
					
				}

			}
		});

		// The sent list stays empty until the user first switches to sent mode, which triggers its
		// page 1.
		dataListSend = new ArrayList<LetterNoticeInfo>();

		nowLoadPageReveice = 1;
		loadInfo(nowLoadPageReveice); // 加载第一页数据
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Letters may have been marked read before the detail screen opened, so the rows are
		// redrawn on return. The list is not fetched again.
		adapter.notifyDataSetChanged();
	}

	/***
	 * 异步加载私信列表，向Handle发送加载完成消息
	 * 
	 * @param page
	 *            当前页数
	 */
	private void loadInfo(final int page) {
		// A call made while another load runs is dropped, not queued. Callers either check
		// isReading first or, like changeMode, rely on the follow-up load in loadOnlineData.
		if (isReading) {// 有线程在执行时，后续不执行加载方法
			return;
		}
		isReading = true;
		// Snapshots the mode so a switch during the fetch cannot send the page into the wrong list
		// or roll back the wrong counter.
		isLoadReceive = isReceive;
		new Thread() {
			@Override
			public void run() {
				try {
					loadOnlineData(page);
				} catch (Exception e) {
					// Only pages after the first are rolled back. For example, if page 3 fails the
					// counter goes back to 2, so the next scroll to the end asks for page 3 again.
					if (page > 1) {
						if (isLoadReceive) nowLoadPageReveice = page - 1; else nowLoadPageSend = page - 1;
					}
					isReading = false;// 开放查询
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
				// This runs after both success and failure, so a pull-to-refresh header is closed
				// even when the fetch threw.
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

	private void loadOnlineData(final int page) throws Exception {
		// The mode is taken from when the load started, so the page goes into the list it was
		// loaded for even if the mode changes during the load.
		final boolean receive = isLoadReceive;
		final List<LetterNoticeInfo> newNotice = noticeService.getLetterReceiveListByPage(page, receive);
		// isLoadingAll is read right after the fetch, so it describes the page just returned and
		// decides whether onLoading may ask for more.
		if (noticeService.isLoadingAll()) {
			if (receive) {
				isDataLastReveice = true; // 不在进行远程加载
			} else {
				isDataLastSend = true; // 不在进行远程加载
			}
			// The handler calls loadingViewDisplay for this message; the posted runnable below
			// calls it again after the list changes.
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		} else {
			if (receive) {
				isDataLastReveice = false; // 可以进行远程加载
			} else {
				isDataLastSend = false; // 可以进行远程加载
			}
		}
		// 成功加载远程数据后在主线程更新列表
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A page 1 result, from the first load or from a refresh, replaces the list
				// instead of adding to it.
				if (page == 1) { // 第一页时，首先清空list
					if (receive) {
						dataListReceive.clear();
					} else {
						dataListSend.clear();
					}
				}

				if (receive) {
					dataListReceive.addAll(newNotice);
					// If the user has switched modes meanwhile, the list is still updated but not
					// shown; changeMode shows it on the next switch back.
					if (isReceive) adapter.refreshAll(dataListReceive);
				} else {
					dataListSend.addAll(newNotice);
					if (!isReceive) adapter.refreshAll(dataListSend);
				}
				loadingViewDisplay();
				// The guard is released only after the page is merged, so a new load cannot start
				// before this append.
				isReading = false;
				// The sent list's first load was dropped if it was opened during a received load.
				if (receive && !isReceive && dataListSend.size() == 0) {
					nowLoadPageSend = 1;// 起始页
					loadInfo(nowLoadPageSend);
				}
			}
		});
	}

	/***
	 * 切换模式
	 */
	private void changeMode() {
		// Switching only repoints the adapter at the other list. The sent list is fetched only
		// while it is still empty.
		if (isReceive) {
			isReceive = false;
			ivMode.setImageResource(R.drawable.notice_flag_lettertitle2);
			adapter.refreshAll(dataListSend);
			if (dataListSend.size() == 0) {
				nowLoadPageSend = 1;// 起始页
				loadInfo(nowLoadPageSend); // 加载第一页数据
			}
			loadingViewDisplay();
		} else {
			isReceive = true;
			ivMode.setImageResource(R.drawable.notice_flag_lettertitle);
			adapter.refreshAll(dataListReceive);
			loadingViewDisplay();
		}
		lvContent.setSelection(0);
	}

	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {
		@Override
		public void onRefresh() {
			// A refresh asked for during a running load is refused, and its header is closed at
			// once.
			if (isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			if (isReceive) {
				nowLoadPageReveice = 1;// 起始页
				isRefreshing = true;
				loadInfo(nowLoadPageReveice);
			} else {
				nowLoadPageSend = 1;// 起始页
				isRefreshing = true;
				loadInfo(nowLoadPageSend);
			}
		}

		@Override
		public void onLoading() {
			if (isReceive) {
				// Paging stops once the last received page has arrived or while any load runs, and
				// the counter is not touched in that case.
				if (isDataLastReveice || isReading) { // 数据加载完，直接返回
					return;
				}
				lvContent.showLoadingView();
				// The page number is bumped before loading and is rolled back when a load fails.
				nowLoadPageReveice++;
				loadInfo(nowLoadPageReveice);
			} else {
				if (isDataLastSend || isReading) { // 数据加载完，直接返回
					return;
				}
				lvContent.showLoadingView();
				nowLoadPageSend++;
				loadInfo(nowLoadPageSend);
			}
		}
	}

	/***
	 * 显示加载中图标
	 */
	private void loadingViewDisplay() {
		if (isReceive) {
			// When there is data, the footer shows its "no more" state once the last page is in, and
			// the full-screen loading frame is hidden. When the list is empty, the frame is shown.
			if (dataListReceive.size() > 0) { // 已加载数据，无数据则显示提示信息
				if (isDataLastReveice) lvContent.showLoadNotDataView(); else lvContent.hiddenLoadBar();
				flLoading.setVisibility(View.GONE);
			} else {
				lvContent.hiddenLoadBar();
				flLoading.setVisibility(View.VISIBLE);
			}
		} else {
			if (dataListSend.size() > 0) { // 已加载数据，无数据则显示提示信息
				if (isDataLastSend) lvContent.showLoadNotDataView(); else lvContent.hiddenLoadBar();
				flLoading.setVisibility(View.GONE);
			} else {
				lvContent.hiddenLoadBar();
				flLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notice_letter_list_llbtnBack:
				finish();
				break;
			case R.id.notice_letter_list_tvPublish:
				Intent sendIntent = new Intent(LetterListActivity.this, LetterSendActivity.class);
				// Coming back from composing only redraws the current list through
				// onActivityResult; a new sent letter appears after a refresh.
				startActivityForResult(sendIntent, 1);
				break;
			case R.id.notice_letter_list_ivMode:
				changeMode();
				break;

			default:
				break;
			}
		}
	}

}
