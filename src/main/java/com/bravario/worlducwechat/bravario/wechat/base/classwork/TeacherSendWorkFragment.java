/*
 * Shows the paged list of homework the teacher has assigned. Pages are fetched from
 * ClassWorkService on a background thread and applied to the list on the main thread. initData
 * binds the adapter and listeners and then asks for page 1. Pull-to-refresh, refreshData and a
 * result code of 4 all restart at page 1, while scrolling to the end asks for nowLoadedPage + 1.
 * isReading lets only one load run at a time. dataLists and allCount are static, so they outlive
 * the fragment, and a recreated view shows the earlier list and count before it reloads.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkSendInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师布置的作业。
 * 
 */
public class TeacherSendWorkFragment extends Fragment {
	/**
	 * 当前界面所有数据集合
	 */
	public static List<ClassWorkSendInfo> dataLists;

	/**
	 * Total number of assigned items as reported by the service; it is lowered locally when a
	 * detail screen reports a deletion, so the label stays in step without a reload.
	 */
	private static int allCount; 

	private SendListAdapter adapter;

	private RefreshListView lvContent;// 显示列表
	private BravarioFaceView faceView; // 错误提示界面

	private ClassWorkService cwService;// 业务逻辑类
	private TextView tvNum; //数目内容

	/**
	 * Set only by a pull-to-refresh; it makes the load thread wait one second and then send
	 * REFRESHING_COMPLETE so the refresh header closes.
	 */
	private boolean isRefreshing = false;// 是否处于正在刷新的状态
	private boolean isReading = false;// 是否正在加载数据

	/**
	 * Last page actually applied to the list; it is written inside the posted runnable, so a
	 * failed load never advances it.
	 */
	private int nowLoadedPage = 1;// 当前已加载的页码

	/**
	 * Created on the thread that builds the fragment, so the codes sent from the load thread are
	 * handled there and views are only touched on the UI thread. On a network error the error face
	 * is shown only when the list is empty; items already loaded stay visible.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("网络连接异常", getActivity());
				lvContent.hiddenLoadBar();
				if (dataLists.size() < 1) {
					faceView.setVisibility(View.VISIBLE);
					faceView.setFailed();
					faceView.setMsg("载入失败，请刷新尝试...");
				}
				break;
			// 刷新结束
			case Global.REFRESHING_COMPLETE:
				lvContent.notifyRefreshFinished();
				break;
			// 加载结束
			case Global.LOADING_ALL_COMPLETE:
				lvContent.hiddenLoadBar();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.classwork_fragment_list, container, false);

		lvContent = (RefreshListView) view.findViewById(R.id.classwork_list_lvContent);
		faceView = (BravarioFaceView) view.findViewById(R.id.faceView);

		initData();
		return view;
	}

	// 初始化数据
	private void initData() {
		cwService = new ClassWorkService();

		// The adapter receives the static list as it is at this moment; each later load passes the
		// current list again through onDataChange.
		adapter = new SendListAdapter(getActivity(), dataLists,
				R.layout.classwork_item_list_teacher);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());//listview的监听
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClassWorkSendInfo sendInfo = (ClassWorkSendInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						ClassWorkDetailActivity.class);

				intent.putExtra("isTeacher", true);
				intent.putExtra("isPublish", false); //查看布置的作业预览
				intent.putExtra("classWorkId", sendInfo.getId());

				// Request code 1; the result codes 2 and 4 are handled in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

		lvContent.hiddenLoadBar();

		// The list is null only on the first creation in the process; otherwise the data from the
		// earlier view is shown at once and the error face stays hidden.
		if (dataLists == null) {
			dataLists = new ArrayList<>();
		} else {
			faceView.setVisibility(View.GONE);

			tvNum.setText("布置的（" + allCount + "）");
		}

		nowLoadedPage = 1;

		loadInfo(nowLoadedPage);//加载数据
	}

	public void setTvNum(TextView tv) {
		this.tvNum = tv;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2: 作业已删除，4: 需要刷新
		if (resultCode == 2) {
			// A missing extra yields -1, and in that case nothing is removed.
			int classworkId = data.getIntExtra("classworkId", -1);

			if (classworkId != -1) {
				for (ClassWorkSendInfo info : dataLists) {
					if (info.getId() == classworkId) {
						// The break right after this removal is required: if the for-each loop
						// kept going over the list it just changed, it would throw
						// ConcurrentModificationException.
						dataLists.remove(info);
						adapter.notifyDataSetChanged();

						allCount--;
						tvNum.setText("布置的（" + allCount + "）");
						break;
					}
				}
			}
		} else if (resultCode == 4) {
			refreshData();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/* 对外提供的刷新方法 */
	public void refreshData() {
		nowLoadedPage = 1;
		loadInfo(nowLoadedPage);
	}

	// 开启线程异步加载数据
	private void loadInfo(final int page) {
		// A call made while a load is running is dropped, not queued; for example, refreshData
		// during a next-page load does nothing.
		if (!isReading) {
			isReading = true;

			new Thread() {
				public void run() {
					try {
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();

						// isReading is cleared here because on failure the runnable that normally
						// clears it is never posted.
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}

					// This runs after both success and failure; the one-second sleep keeps the
					// refresh header visible briefly.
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
	}

	/**
	 * 加载在线数据线程函数
	 * 
	 * @param page 对应着当前页码
	 * @throws Exception
	 */
	private void loadOnlineData(final int page) throws Exception {
		final List<ClassWorkSendInfo> newDatas = cwService
				.getAssigned(page);// 访问网络层读取json数据
		// A null result is turned into an exception so that loadInfo reports it as a network
		// error.
		if (newDatas == null) throw new Exception("作业列表读取失败");

		// The load bar is hidden once the service reports that all pages are loaded; onLoading
		// checks the same flag to stop asking for more.
		if (cwService.isLoadingAll()) {//是否所有都加载完毕了
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		}

		allCount = cwService.getAllCount();

		// Page 1 replaces the content and every other page is appended; for example, a page 2 of
		// 10 items after a page 1 of 10 items leaves 20 rows.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (page == 1) {
					faceView.setVisibility(View.GONE);
					dataLists.clear();
				}

				dataLists.addAll(newDatas);
				nowLoadedPage = page;
				tvNum.setText("布置的（" + allCount + "）");

				adapter.onDataChange(dataLists);

				// isReading is cleared only after nowLoadedPage has been updated, so the next
				// scroll request computes the correct page.
				isReading = false;
			}
		});
	}

	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {

		// listview的刷新操作
		public void onRefresh() {
			nowLoadedPage = 1;
			isRefreshing = true;

			loadInfo(nowLoadedPage);
		}

		// listview的加载操作
		public void onLoading() {
			// Reaching the end is ignored while a load is running or when every page is already
			// loaded.
			if (!cwService.isLoadingAll() && isReading == false) {
				lvContent.showLoadingView();

				loadInfo(nowLoadedPage + 1);
			}
		}

	}
}
