/*
 * Shows another user's videos in a list that can be pulled down to refresh and loads more pages as
 * it scrolls, optionally filtered by a column chosen from a drop-down popup. onCreate reads the
 * "userId" extra and keeps the user info cached by UserManager only when its id matches. Only if
 * that user has at least one video does it build the adapter and start the first background load.
 * Worker threads fetch from VideoService and ColumnService and return results to the UI thread
 * through the shared handler, as posted runnables or as numbered messages 0 to 4. The fields
 * nowLoadPage, nowLoadColumnId, isLoading, isReloadWaiting, isRefreshing and isDataLast are shared
 * across threads and decide which page is fetched next.
 */
package com.bravario.worlducwechat.bravario.wechat.base.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnService;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnsPopupWindow;
import com.bravario.worlducwechat.bravario.wechat.base.columns.OtherColumnsPopupWindow;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.model.VideoBriefInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class OtherVideoListActivity extends Activity {

	/**
	 * Owner of the listed videos, taken from the intent extra; it is 0 when the extra is absent.
	 */
	private int userId;
	private UserInfo userInfo;
	private List<VideoBriefInfo> vidBrInfos;
	private VideoService videoService;
	private VideoListAdapter vliAdapter;
	private RefreshListView lvVideo;
	private LinearLayout llbtnBack, llBtnTitle;
	private TextView tvNavigation, tvBtnTitle;
	private RelativeLayout rlMask;
	private ImageView ivTitle;
	private View topBorder;//列表的上边界线
	private OtherColumnsPopupWindow cPopupWindow;
	private ColumnService columnService;
	private SparseArray<ColumnInfo> columnInfos;
	private boolean popupIsOpen = false;// popup是否正处于打开状态
	/**
	 * One-based number of the page most recently requested; on failure it is moved back so the
	 * same page can be asked for again.
	 */
	private int nowLoadPage = 1;
	private VideoBriefInfo nowLookVideoBriefInfo;// 正查看的视频的简要信息
	private boolean isLoading = false;// 列表是否正在加载
	private boolean isDataLast = false;// 列表是否加载到最后。true，表示已经加载完最后数据；false，表示未加载最后一条数据
	private boolean isRefreshing = false;// 列表是否正在刷新(true表示列表正在刷新，false表示列表没有刷新)

	private boolean isColumnIdLoad = false;// 加载时是否有传入的columnId,true表示有
	/**
	 * Holds -1 while all content is shown; it is read only when isColumnIdLoad is true.
	 */
	private int nowLoadColumnId = -1;
	private boolean isReloadWaiting = false;// 加载中又请求了第一页,当前加载结束后重新加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏,即actionBar
		setContentView(R.layout.video_other_activity_list);
		PhoneInfo.setStatusBarColor(this,
				getResources().getColor(R.color.titleWhite));

		userId = getIntent().getIntExtra("userId", 0);
		UserInfo lookInfo = UserManager.getInstance().getNowLookUserInfo();
		// userInfo stays null unless the cached user is the one requested, so a different user's
		// data is never shown for this id.
		if (lookInfo != null && userId == lookInfo.getBravarioId()) {
			userInfo = lookInfo;
		}

		videoService = new VideoService();
		columnService = new ColumnService();

		initView();

		// With no user info or no videos, initData is never called, so no adapter, list or popup is set up.
		if(userInfo == null || userInfo.getUserResource().getVideoNum()<1){
			Toast.makeText(getApplicationContext(), "暂无视频", Toast.LENGTH_SHORT)
			.show();
		}else{
			initData();
		}
	}

	private void initView() {
		tvNavigation = (TextView) findViewById(R.id.videolistActivity_navigation);
		lvVideo = (RefreshListView) findViewById(R.id.videolist_lvVideo);
		lvVideo.setOnListViewOPListener(new ListViewOPListener());
		ListviewOnItemClickListener onItemClickListener = new ListviewOnItemClickListener();
		lvVideo.setOnItemClickListener(onItemClickListener);

		tvBtnTitle = (TextView) findViewById(R.id.videolist_tvBtnTitle);
		llbtnBack = (LinearLayout) findViewById(R.id.videolist_llbtnBack);// 返回按钮
		rlMask = (RelativeLayout) findViewById(R.id.videolist_rlMask);// popup打开时，显示在列表上
		topBorder = findViewById(R.id.videolistActivity_topBorder);
		llBtnTitle = (LinearLayout) findViewById(R.id.videolist_llBtnTitle);
		ivTitle = (ImageView) findViewById(R.id.videolist_ivTitle);

		BtnOnClickListener tocListener = new BtnOnClickListener();
		llbtnBack.setOnClickListener(tocListener);
		llBtnTitle.setOnClickListener(tocListener);
	}

	private void initData() {
		// The network check only warns; the adapter is still built and the first load still
		// starts.
		if (!NetUtils.isOpenNetwork(this)) {
			Toast.makeText(getApplicationContext(), "无网络连接",
					Toast.LENGTH_SHORT).show();
		}

		vidBrInfos = new ArrayList<VideoBriefInfo>();
		vliAdapter = new VideoListAdapter(this, vidBrInfos, userInfo);
		lvVideo.setAdapter(vliAdapter);

		loadOnlineAllData();// 加载在线信息
	}

	/**
	 * 通过页码加载在线视频数据
	 * 
	 * @param page
	 *            页码
	 * @throws Exception
	 *             Thrown if get information from server failed
	 */
	private void loadOnlineListData(int page) throws Exception {

		// Runs on a worker thread. isLoadingAll is read after the fetch to set isDataLast. The
		// list is changed only inside the posted runnable, on the UI thread, and isLoading is
		// cleared there, so no new load starts before the list is updated.
		final List<VideoBriefInfo> newList = videoService
				.getOther_VideoBriefInfos(page, userId);
		if (videoService.isLoadingAll()) {
			isDataLast = true;
			handler.sendEmptyMessage(1);
		} else {
			isDataLast = false;
		}
		final int nowPage = page;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 replaces the list and later pages append to it: a refresh that returns
				// page 1 clears first, while page 3 adds to pages 1 and 2.
				if (nowPage == 1) {// 下拉刷新,新的一页清空数据集
					vidBrInfos.clear();
				}
				vidBrInfos.addAll(newList);
				vliAdapter.notifyRefresh(vidBrInfos);
				isLoading = false;
			}
		});
	}

	/**
	 * 通过页码，ColumnId加载在线视频数据
	 * 
	 * @param columnId
	 *            栏目ID
	 * @param page
	 *            页码
	 * @throws Exception
	 *             Thrown if get information from server failed
	 */
	private void loadOLColumnListData(int columnId, int page) throws Exception {

		// Same flow as loadOnlineListData, but the fetch is limited to one column id.
		final List<VideoBriefInfo> newList = videoService
				.getOther_VideoBriefInfosByColumnId(columnId, page, userId);
		if (videoService.isLoadingAll()) {
			isDataLast = true;
			handler.sendEmptyMessage(1);
		} else {
			isDataLast = false;
		}
		final int nowPage = page;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (nowPage == 1) {// 下拉刷新,新的一页清空数据集
					vidBrInfos.clear();
				}
				vidBrInfos.addAll(newList);
				vliAdapter.notifyRefresh(vidBrInfos);
				isLoading = false;
			}
		});
	}

	/**
	 * 加载按钮相应动作
	 * 
	 * @param page
	 *            页码
	 */
	private void loadInfo(final int page) {
		// Only one load runs at a time. A page-1 request that arrives during a load sets
		// isReloadWaiting and is replayed afterwards. Requests for other pages during a load are
		// dropped.
		if (!isLoading) {
			isLoading = true;
			new Thread() {
				public void run() {
					try {
						if (isColumnIdLoad) {// 加载有columnId
							loadOLColumnListData(nowLoadColumnId, page);
						} else {
							loadOnlineListData(page);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Moves the page back only if no other request has changed nowLoadPage.
						// For example, if page 3 fails, nowLoadPage becomes 2, and the next
						// onLoading asks for page 3 again.
						if (page > 1 && nowLoadPage == page) {
							nowLoadPage = page - 1;
						}
						isLoading = false;
						handler.sendEmptyMessage(3);
					}
					// Posted after the loader's own runnable, so it runs after the list update and
					// after isLoading is cleared. That lets the waiting page-1 reload start.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isReloadWaiting) {
								isReloadWaiting = false;
								nowLoadPage = 1;
								loadInfo(nowLoadPage);
							}
						}
					});
					// A pull-down refresh keeps its header for two more seconds on the worker
					// thread before message 4 closes it.
					if (isRefreshing) {
						try {
							sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isRefreshing = false;
						handler.sendEmptyMessage(4);
					}
				};
			}.start();
		} else if (page == 1) {
			isReloadWaiting = true;
		}
	}

	/**
	 * 异步加载在线栏目
	 */
	private void loadOnlineColumns() {
		// Fetches page 1 of the columns and then waits two seconds. The success toast and the
		// popup update are posted even if the fetch threw, in which case the popup gets whatever
		// columnInfos already held.
		new Thread() {
			public void run() {
				try {
					columnInfos = columnService.getOther_ColumnInfos(1, userId);
					sleep(2000);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "栏目刷新成功",
								Toast.LENGTH_SHORT).show();
						cPopupWindow.onRefreshingComplete(columnInfos);
					}
				});
			};
		}.start();
	}

	/**
	 * 异步加载在线数据
	 */
	private void loadOnlineAllData() {
		// First load: it replaces vidBrInfos with the fetched list, and message 0 redraws the
		// adapter with that new list. It then fetches the columns, and message 2 builds the popup.
		// If the video fetch throws, the columns are never fetched and cPopupWindow stays null.
		// This path does not set isLoading.
		new Thread() {
			public void run() {
				try {
					nowLoadPage = 1;
					vidBrInfos = videoService.getOther_VideoBriefInfos(
							nowLoadPage, userId);
					handler.sendEmptyMessage(0);
					columnInfos = columnService.getOther_ColumnInfos(1, userId);
					handler.sendEmptyMessage(2);
					if (videoService.isLoadingAll()) {
						isDataLast = true;
						handler.sendEmptyMessage(1);
					} else {
						isDataLast = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			};
		}.start();
	}

	/**
	 * 栏目悬浮框的初始化
	 */
	private void initColumns() {
		// The popup is three quarters of the screen height; for example, a 1920 px screen gives
		// 1440 px.
		int windowsHeight = PhoneInfo.getPixelHeight();
		cPopupWindow = new OtherColumnsPopupWindow(this,
				LayoutParams.MATCH_PARENT, windowsHeight * 3 / 4, columnInfos,
				1);
		cPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes everything the title tap set up: the mask, the arrow, the clickable state
				// and the open flag.
				rlMask.setVisibility(View.GONE);
				llBtnTitle.setClickable(true);
				ivTitle.setImageResource(R.drawable.global_arrow_pulldown);
				popupIsOpen = false;
			}
		});
		cPopupWindow.setOnColumnsClickListener(new ThisOnColumnsClickListener());
	}

	/**
	 * 自定义序列栏目点击监听
	 * 
	 * @see ColumnsPopupWindow.OnColumnsClickListener
	 */
	private final class ThisOnColumnsClickListener implements
			ColumnsPopupWindow.OnColumnsClickListener {

		@Override
		public void onTwoLevelColumnsClick(int tlColumnId, int olColumnId,
				String tlName, String olName) {
			String tlName1;
			// Names longer than 12 characters keep their first 11 characters plus "...". A
			// 15-character name becomes 14 characters, while a 12-character name is kept whole.
			if (tlName.length() > 12) {
				tlName1 = tlName.substring(0, 11) + "...";
			} else {
				tlName1 = tlName;
			}
			String olName1;
			if (olName.length() > 12) {
				olName1 = olName.substring(0, 11) + "...";
			} else {
				olName1 = olName;
			}
			tvNavigation.setText(olName1 + " > " + tlName1);

			// The navigation text changes even without a network, but the list is reloaded only
			// when a network is open.
			if (NetUtils.isOpenNetwork(OtherVideoListActivity.this)) {
				isColumnIdLoad = true;
				nowLoadPage = 1;
				nowLoadColumnId = tlColumnId;
				loadInfo(nowLoadPage);
			} else {
				Toast.makeText(getApplicationContext(), "无网络连接",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onAllContentClick() {
			nowLoadColumnId = -1;
			tvNavigation.setText("全部内容");
			isColumnIdLoad = false;
			nowLoadPage = 1;
			loadInfo(nowLoadPage);
		}

		@Override
		public void onRefreshing() {
			loadOnlineColumns();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// 0 redraws the list, 1 marks the last page, 2 builds the column popup, 3 reports a
			// failed load and 4 ends a refresh.
			switch (msg.what) {
			case 0:// 加载更新视频数据
				vliAdapter.notifyRefresh(vidBrInfos);
				break;
			case 1:// 加载完全部视频数据
				lvVideo.showLoadNotDataView();
				lvVideo.setLoadinforText("已加载全部");
				break;
			case 2:// 加载异步请求的栏目数据，并初始化栏目悬浮框
				initColumns();
				break;
			case 3:// 连接异常或断网状态
				Toast.makeText(getApplicationContext(), "网络连接异常",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:// 刷新完成
				lvVideo.notifyRefreshFinished();
				break;
			}

		};
	};

	/**
	 * 按钮点击监听器
	 * 
	 */
	private final class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.videolist_llbtnBack:
				finish();
				break;
			case R.id.videolist_llBtnTitle:
				// A tap while the popup is open disables the title button; the dismiss listener
				// enables it again.
				if (popupIsOpen) {
					llBtnTitle.setClickable(false);
					break;
				}
				// The title tap does nothing while the popup has not been built yet.
				if (cPopupWindow == null) {
					break;
				}
				popupIsOpen = true;
				rlMask.setVisibility(View.VISIBLE);
				ivTitle.setImageResource(R.drawable.global_arrow_pullup);
				cPopupWindow.showAsDropDown(topBorder);// 弹出悬浮列表
				break;
			}
		}

	}

	/**
	 * ListView相关操作的监听
	 */
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {

		@Override
		public void onRefresh() {
			// A refresh before initData has run has nothing to load, so it only closes the header.
			if (vliAdapter == null) {
				lvVideo.notifyRefreshFinished();
				return;
			}
			nowLoadPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadPage);
		}

		@Override
		public void onLoading() {
			// 没有加载完全部数据
			if (!isDataLast && !isLoading) {
				lvVideo.showLoadingView();
				nowLoadPage += 1;
				loadInfo(nowLoadPage);
			}
		}
	}

	/**
	 * @see AdapterView.OnItemClickListener
	 */
	private final class ListviewOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// userInfo is non-null here, because the list only gets items after initData, which
			// runs only when userInfo was found.
			nowLookVideoBriefInfo = (VideoBriefInfo) parent
					.getItemAtPosition(position);
			Intent intent = new Intent(OtherVideoListActivity.this,
					OtherVideoShowActivity.class);
			intent.putExtra("videoId", nowLookVideoBriefInfo.getVideoId());
			intent.putExtra("title", nowLookVideoBriefInfo.getTitle());
			intent.putExtra("commentCount",
					nowLookVideoBriefInfo.getCommentCount());
			intent.putExtra("picNavPath", nowLookVideoBriefInfo.getPicNavPath());

			intent.putExtra("userId", userInfo.getBravarioId());
			intent.putExtra("userNickName", userInfo.getNickname());
			intent.putExtra("headImgNavPath", userInfo.getHeadImgNavPath());

			startActivity(intent);
		}

	}
}
