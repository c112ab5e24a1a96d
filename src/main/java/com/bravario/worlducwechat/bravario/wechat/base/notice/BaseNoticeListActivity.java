/*
 * Shows the user's base notices in a pull-to-refresh list. Pages are loaded on a background
 * thread, and a tapped notice opens its detail screen. initData takes the shared list from
 * NoticeInfoManager, binds the adapter to it and loads page 1. Later pull-refresh and
 * scroll-to-end events call loadInfo again. The fields nowLoadPage, isReading, isRefreshing and
 * isDataLast are shared between the UI-thread listeners and the loader thread. The list itself
 * changes only inside a Runnable posted to the handler. Finishing the activity resets the notice
 * flag in NoticeInfoManager.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleShowActivity;
import com.bravario.worlducwechat.bravario.wechat.base.article.OtherArticleShowActivity;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.LeaveWordDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.OtherLeaveWordDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.video.OtherVideoShowActivity;
import com.bravario.worlducwechat.bravario.wechat.base.video.VideoShowActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.List;

public class BaseNoticeListActivity extends Activity {

	// 显示内容列表
	private RefreshListView lvContent;

	/** 返回 **/
	private LinearLayout llbtnBack;

	/** 当前读取的页数 **/
	private int nowLoadPage = 1;
	/** 是否正在刷新中 **/
	private boolean isRefreshing = false;
	/** 是否正在读取中 **/
	private boolean isReading = false;
	/** 是否加载完 **/
	private boolean isDataLast = false;

	// 数据集合
	private List<BaseNoticeInfo> addList;
	// 适配器
	private BaseNoticeListAdapter addAdapter;

	private NoticeService noticeService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_activity_basenotice_list);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		llbtnBack = (LinearLayout) findViewById(R.id.notice_basenotice_llbtnBack);
		lvContent = (RefreshListView) findViewById(R.id.notice_basenotice_lvContent);
		
		llbtnBack.setOnClickListener(new ClickListener());
		

		initData();
		
	}

	/**
	 * 初始化数据
	 * 
	 * @return void
	 */
	private void initData() {
		noticeService = new NoticeService();
		// 取得数据
		addList = NoticeInfoManager.getInstance().getBaseList();
		// The adapter and addList refer to the same list object, which loadOnlineData later clears
		// and appends to.
		addAdapter = new BaseNoticeListAdapter(this, addList);
		lvContent.setAdapter(addAdapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());

		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 转到详情中
				BaseNoticeInfo bInfo = (BaseNoticeInfo) parent
						.getItemAtPosition(position);
				onItemClickInto(bInfo);
			}
		});

		// 加载在线数据
		nowLoadPage = 1;
		// Starting at page 1 makes the first successful load clear the list before adding the
		// fetched notices.
		loadInfo(nowLoadPage);
	}

	/**
	 * 转到新的界面中去
	 * 
	 * @return void
	 */
	private void onItemClickInto(BaseNoticeInfo bInfo) {
		Intent intent = null;

		// Only five base types build an intent; any other type leaves intent null, so tapping that
		// row does nothing.
		switch (bInfo.getBaseType()) {
		case BaseNoticeInfo.BaseType.Leaveword:
			// 转到自己的留言箱
			intent = new Intent(this, LeaveWordDetailActivity.class);
			intent.putExtra("leaveId", bInfo.getBindId());
			break;
		case BaseNoticeInfo.BaseType.CommentBlog:
			if (bInfo.getBindType() == BaseNoticeInfo.ARTICLE_COMMENT) {
				// 自己的文章
				intent = new Intent(this, ArticleShowActivity.class);
				intent.putExtra("title", bInfo.getBindTitle());
				intent.putExtra("articleId", bInfo.getBindId());
			} else {
				// 自己的视屏
				intent = new Intent(this, VideoShowActivity.class);
				intent.putExtra("title", bInfo.getBindTitle());
				intent.putExtra("videoId", bInfo.getBindId());
			}
			break;
		case BaseNoticeInfo.BaseType.Reply:
			// A bindType of LEAVEWORD_REPLY_OTHER (0) takes the else branch and also sends the
			// receiver id.
			if (bInfo.getBindType() == BaseNoticeInfo.LEAVEWORD_REPLY_MY) {
				// 转到自己的留言箱
				intent = new Intent(this, LeaveWordDetailActivity.class);
				intent.putExtra("leaveId", bInfo.getBindId());
			} else {
				// 转到其他人的留言箱
				intent = new Intent(this, OtherLeaveWordDetailActivity.class);
				intent.putExtra("leaveId", bInfo.getBindId());
				intent.putExtra("userId", bInfo.getLeaveReceiverId());
			}
			break;
		case BaseNoticeInfo.BaseType.ShareBlog:
			// 其他文章
			intent = new Intent(this, OtherArticleShowActivity.class);
			// Shared content belongs to the sender, so the sender's id, name and head image path
			// go with the item id.
			intent.putExtra("userId", bInfo.getSenderId());
			intent.putExtra("userNickName", bInfo.getSenderName());
			intent.putExtra("headImgNavPath", bInfo.getSenderHeadNavPath());
			intent.putExtra("title", bInfo.getBindTitle());
			intent.putExtra("articleId", bInfo.getBindId());
			break;
		case BaseNoticeInfo.BaseType.ShareVideo:
			// 其他视频
			intent = new Intent(this, OtherVideoShowActivity.class);
			intent.putExtra("userId", bInfo.getSenderId());
			intent.putExtra("userNickName", bInfo.getSenderName());
			intent.putExtra("headImgNavPath", bInfo.getSenderHeadNavPath());
			intent.putExtra("title", bInfo.getBindTitle());
			intent.putExtra("videoId", bInfo.getBindId());
			break;
		default:
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	private void loadInfo(final int page) {
		// Only one load runs at a time; a call made while isReading is true is dropped without
		// queuing.
		if (!isReading) {
			isReading = true;
			new Thread() {
				@Override
				public void run() {

					try {
						// 加载在线数据
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();
						// This rolls back the page counter that onLoading raised. For example, if
						// loading page 3 fails, nowLoadPage returns to 2 and the next scroll asks
						// for page 3 again. Page 1 is never lowered.
						if (page > 1 && nowLoadPage == page) {
							nowLoadPage = page - 1;
						}
						// The success path clears isReading inside the posted Runnable, so the
						// failure path must clear it here or no load could start again.
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}

					// 延迟关闭
					if (isRefreshing) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isRefreshing = false;
						handler.sendEmptyMessage(refreshFinished);
					}
				}
			}.start();
		}
	}

	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {

		@Override
		public void onRefresh() {
			// While a load is running, the refresh header is closed at once and no new load
			// starts.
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
			// 如果后面没数据了
			if (isDataLast || isReading) {
				return;
			}

			// 显示正在加载中
			lvContent.showLoadingView();
			// The page count goes up before the load and is lowered again if the load fails,
			// so a failed page is requested again on the next scroll.
			nowLoadPage++;
			loadInfo(nowLoadPage);
		}
	}

	// 刷新
	private final int refreshFinished = 1988;
	// 加载完成
	private final int loadFinished = 1999;
	// 网络异常，throw Exception
	private final int neterror = 99;
	/** 读取消息 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// The handler is created with the activity on the main thread, so each message case
			// runs on the UI thread.
			switch (msg.what) {
			case neterror:
				Toast.makeText(BaseNoticeListActivity.this, "网络异常，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			// 刷新成功
			case refreshFinished:
				lvContent.notifyRefreshFinished();
				break;
			// 页面加载完全
			case loadFinished:
				// loadFinished is sent only once isLoadingAll reports the last page, so the load
				// bar is hidden for good.
				lvContent.hiddenLoadBar();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 在线数据
	 * 
	 * @param page
	 *            页数
	 * @return void
	 */
	private void loadOnlineData(final int page) throws Exception {
		// This runs on the loader thread; any exception from the fetch propagates to loadInfo's
		// catch.
		final List<BaseNoticeInfo> newNotice = noticeService
				.getBaseNoticeByPage(page, 1);
		// isDataLast is recomputed after every successful fetch, so a refresh that finds more data
		// lets scroll loading resume.
		if (noticeService.isLoadingAll()) {
			isDataLast = true;
			handler.sendEmptyMessage(loadFinished);
		} else {
			isDataLast = false;
		}
		// The list change is posted to the UI thread because the adapter reads the same list while
		// drawing.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Page 1 replaces the list contents; each later page is appended.
				if (page == 1) {
					addList.clear();
				}
				addList.addAll(newNotice);
				addAdapter.refreshAll(addList);
				// isReading is cleared only after the page is in the list, so the next load cannot
				// start before this one is appended.
				isReading = false; // 刷新

			}
		});
	}

	//点击事件类
	private class ClickListener implements View.OnClickListener {

		// 判断是哪个控件，然后做相应的操作
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notice_basenotice_llbtnBack:// 返回
				// This calls the overridden finish, so the notice flag is reset here too.
				finish();
				break;
			default:
				break;
			}

		}
	}
	/**
	 * 退出该界面
	 */
	@Override
	public void finish() {
		// 将该标志复位
		NoticeInfoManager.getInstance().setNoticeMsgShow(null, 0, 3);
		// The flag is reset before super.finish, so every path that ends in this finish clears it,
		// including the default back key.
		super.finish();
	}

}
