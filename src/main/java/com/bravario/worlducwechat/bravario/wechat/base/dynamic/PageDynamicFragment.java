/*
 * Shows the friends' feed tab and pages through DynamicService.getFriendsDynamicByPage. Nothing
 * loads when the view is created. onCreate registers the handler with the application, and the
 * first NOTIFI_GETDATA message sent to it runs initData, which creates the service and list and
 * loads page 1. The adapter is created on the first successful load, which also hides the loading
 * frame. Paging, refresh and error handling follow the same isReading and nowLoadPage scheme as
 * MyDynamicActivity.
 */
package com.bravario.worlducwechat.bravario.wechat.base.dynamic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.model.DynamicInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友动态页Fragment
 * 
 */
public class PageDynamicFragment extends Fragment {
	/**
	 * Message codes handled by the handler; NOTIFI_GETDATA is public so other code can send it
	 * through the handler registered with the application.
	 */
	public static final int REFRESHING_COMPLETE = 2;
	public static final int NOTDATA_LOADING = 1;
	public static final int NET_EXCEPTION = 3;
	public static final int NOTIFI_GETDATA = 11;

	/* 动态列表 */
	private RefreshListView lvContent;

	/* loading */
	private FrameLayout flLoading;

	/* 动态列表适配器 */
	private DynamicListAdapter dynamicListAdapter;
	/* 动态信息 */
	private List<DynamicInfo> friDynamicList;
	/* 加载信息 */
	private DynamicService dynamicService;

	/* 是否正在刷新 */
	private boolean isRefreshing = false;
	/* 是否正在读取数据 */
	private boolean isReading = false;
	/* 是否刷新到最后数据 */
	private boolean isDataLast = false;
	/* 现在加载到第几页 */
	private int nowLoadPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is registered here, before the view exists. lvContent is used only after a
		// load, and loads start only after NOTIFI_GETDATA.
		BravarioWechatApp bravarioWechatApp = (BravarioWechatApp) getActivity().getApplication();
		// 设置pageDynamic的handler，收到NOTIFI_GETDATA后开始加载数据
		bravarioWechatApp.setPageDynamicHandler(handler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dynamic_fragment_main, container, false);

		lvContent = (RefreshListView) view.findViewById(R.id.pageDynamic_lvContent);
		flLoading = (FrameLayout) view.findViewById(R.id.pageDynamic_flLoading);

		lvContent.setOnListViewOPListener(new ListViewOPListener());
		return view;
	}

	private void initData() {
		dynamicService = new DynamicService();
		// A new list is created on each initData, but the handler calls initData only while the
		// list is still null.
		friDynamicList = new ArrayList<DynamicInfo>();
		nowLoadPage = 1;
		loadInfo(nowLoadPage);
	}

	

	/**
	 * 加载网络数据
	 * 
	 * @param page
	 *            到第几页
	 * @throws Exception
	 */
	private void loadOnlineData(final int page) throws Exception {
		// Runs on the worker thread and reads isLoadingAll from the same service instance right
		// after the fetch.
		final List<DynamicInfo> newDynamicInfos = dynamicService.getFriendsDynamicByPage(page);
		if (dynamicService.isLoadingAll()) {
			// 已到最后数据
			isDataLast = true;
			handler.sendEmptyMessage(NOTDATA_LOADING);
		} else {
			isDataLast = false;
		}

		// 更新UI
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (page == 1) {
					friDynamicList.clear();
				}
				friDynamicList.addAll(newDynamicInfos);
				refreshUI();
				isReading = false;
			}
		});
	}
	/*刷新UI界面*/
	private void refreshUI(){
		// The adapter is created from the first loaded page, and only then is the loading frame
		// hidden; later loads just refresh it.
		if (dynamicListAdapter == null) {
			// 初始化适配器
			dynamicListAdapter = new DynamicListAdapter(getActivity(), friDynamicList, 0);
			lvContent.setAdapter(dynamicListAdapter);
			// 取消加载中的图标
			flLoading.setVisibility(View.GONE);
		} else {
			dynamicListAdapter.refreshAll(friDynamicList);
		}
		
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
						e.printStackTrace();
						// Rolls the page counter back only if no newer request has moved it, so
						// the next scroll retries the page that failed.
						if (page > 1 && nowLoadPage == page) {
							nowLoadPage = page - 1;
						}
						isReading = false;
						handler.sendEmptyMessage(NET_EXCEPTION);
					}
					// Runs after success or failure. It waits a second before ending the refresh
					// animation through the handler.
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
				// getActivity can be null when the fragment is detached, and the toast needs a
				// context.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
				}
				break;
			case NOTIFI_GETDATA:
				// Only the first NOTIFI_GETDATA starts loading; repeats are ignored once the list
				// exists.
				if(friDynamicList==null){
					//通知可以获得数据了，初始化数据，加载好友动态
					initData();
				}
				break;
			default:
				break;
			}
		}

	};

	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {

		@Override
		public void onRefresh() {
			// While a fetch is running, the pull gesture is ended at once instead of starting a
			// second load that loadInfo would drop.
			if (isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			// 从第一页重新开始
			nowLoadPage = 1;
			isRefreshing = true;
			// 重新加载
			loadInfo(nowLoadPage);
		}

		@Override
		public void onLoading() {
			// The next page is loaded only when the last page has not been reached and no fetch is
			// running; the counter is incremented first so the failure handler can roll it back.
			if (!isDataLast && !isReading) {
				lvContent.showLoadingView();
				// 加载下一页
				nowLoadPage++;
				loadInfo(nowLoadPage);
			}
		}

	}
	
}
