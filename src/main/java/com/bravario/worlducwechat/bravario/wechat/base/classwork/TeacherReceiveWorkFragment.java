/*
 * Lists received class work items in a RefreshListView, loading them page by page from
 * ClassWorkService on a background thread, with pull-to-refresh and load-more. The item list and
 * total count are static, so a recreated fragment shows the last data at once while page 1
 * reloads. loadInfo blocks overlapping loads with isReading, loadOnlineData fetches one page and
 * posts the list update to the main thread, and the handler turns completion and failure messages
 * into list-bar and empty-state changes. setTvNum must be called before the first load finishes,
 * and before onCreateView once the static list exists.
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
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkReceiveInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

public class TeacherReceiveWorkFragment extends Fragment {
	private ReceiveListAdapter adapter;

	private BravarioFaceView faceView;
	private RefreshListView lvContent;

	private boolean isRefreshing = false;
	/**
	 * True from the start of a load until its list update runs on the main thread or the load
	 * fails.
	 */
	private boolean isReading = false;
	/**
	 * 1-based number of the last requested page.
	 */
	private int nowLoadedPage = 1;

	/**
	 * Static, so shared by every instance and kept when the fragment is recreated.
	 */
	private static int allCount;
	public static List<ClassWorkReceiveInfo> dataLists;

	private ClassWorkService cwService;
	private TextView tvNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mContenView = inflater.inflate(
				R.layout.classwork_fragment_list, container, false);

		lvContent = (RefreshListView) mContenView
				.findViewById(R.id.classwork_list_lvContent);
		faceView = (BravarioFaceView) mContenView.findViewById(R.id.faceView);
		initData();

		return mContenView;
	}

	private void initData() {
		cwService = new ClassWorkService();

		// dataLists is null on first creation; the adapter gets the list through onDataChange
		// after each load.
		adapter = new ReceiveListAdapter(getActivity(), dataLists,
				R.layout.classwork_item_list_student);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ClassWorkReceiveInfo info = (ClassWorkReceiveInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						ClassWorkDetailActivity.class);
				intent.putExtra("isTeacher", false);
				intent.putExtra("flag", info.getFlag());
				intent.putExtra("isredo", info.isIsredo());
				intent.putExtra("workId", info.getId());
				intent.putExtra("classWorkId", info.getClassworkid());
				// Request code 1; onActivityResult checks only the result code.
				startActivityForResult(intent, 1);
			}
		});
		lvContent.hiddenLoadBar();

		// Cached data from an earlier instance: hide the empty view and show the cached count at
		// once.
		if (dataLists == null) {
			dataLists = new ArrayList<ClassWorkReceiveInfo>();
		} else {
			faceView.setVisibility(View.GONE);
			tvNum.setText("收到的（" + allCount + "）");
		}

		nowLoadedPage = 1;
		loadInfo(nowLoadedPage);
	}

	public void setTvNum(TextView tvNum) {
		this.tvNum = tvNum;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 4 reloads from page 1 unless a load is already running.
		if (resultCode == 4 && !isReading) {
			nowLoadedPage = 1;
			loadInfo(nowLoadedPage);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.REFRESHING_COMPLETE:// 刷新完毕
				lvContent.notifyRefreshFinished();
				break;
			case Global.LOADING_ALL_COMPLETE:
				lvContent.hiddenLoadBar();
				break;
			case Global.NET_EXCEPTION_CODE:// 网络连接异常
				ToastTool.showToast("网络连接异常", getActivity());
				lvContent.hiddenLoadBar();
				// The error view appears only when nothing is listed, so items stay visible after
				// a failed load-more.
				if (dataLists.size() < 1) {
					faceView.setVisibility(View.VISIBLE);
					faceView.setFailed();
					faceView.setMsg("载入失败，请刷新尝试...");
				}
				break;
			}
		};
	};

	private void loadInfo(final int page) {
		if (!isReading) {
			isReading = true;
			new Thread() {
				public void run() {
					try {
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();
						// Rolls back a failed page, e.g. 3 back to 2, so the next load-more asks
						// for 3 again; skipped if a newer page was already requested.
						if (page > 1 && nowLoadedPage == page) {
							nowLoadedPage--;
						}
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}
					// 如果是刷新操作，则加载完毕后通知列表刷新完成
					if (isRefreshing) {
						// Keeps the refresh header up one more second, on success or failure.
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isRefreshing = false;
						handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
					}

				};
			}.start();
		}
	}

	private void loadOnlineData(final int page) throws Exception {
		final List<ClassWorkReceiveInfo> newDatas = cwService
				.getMyClassWork(page);
		// A null page is turned into an exception so loadInfo's failure path handles it.
		if (newDatas == null) throw new Exception("作业列表读取失败");

		if (cwService.isLoadingAll()) {
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);// 隐藏进度条
		}
		// Set on this thread before the post below reads it.
		allCount = cwService.getAllCount();

		// 更新datalist,在主线程中执行
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 replaces the whole list; later pages append, e.g. page 2's items follow
				// page 1's.
				if (page == 1) {
					faceView.setVisibility(View.GONE);
					dataLists.clear();
				}
				dataLists.addAll(newDatas);
				tvNum.setText("收到的（" + allCount + "）");
				adapter.onDataChange(dataLists);
				// Cleared only after the adapter has the new data, so no load starts against a
				// half-updated list.
				isReading = false;
			}
		});

	}

	private final class ListViewOPListener implements
			RefreshListView.OnListViewOPListener {
		@Override
		public void onRefresh() {
			// A refresh during a running load just ends the refresh indicator.
			if (isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			nowLoadedPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadedPage);
		}

		@Override
		public void onLoading() {
			if (cwService.isLoadingAll() || isReading)// 已经全部加载完毕或正在加载
				return;
			lvContent.showLoadingView();
			// e.g. page 2 becomes 3 before loading; loadInfo rolls it back if that load fails.
			nowLoadedPage++;
			loadInfo(nowLoadedPage);
		}
	}
}
