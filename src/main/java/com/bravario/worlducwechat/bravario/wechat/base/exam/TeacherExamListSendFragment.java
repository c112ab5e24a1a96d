/*
 * Shows the paged list of exams the teacher has sent, loaded one page at a time through
 * ApiServiceImpl.getMySendExamTimeline. loadInfo starts a background thread guarded by isReading.
 * The response callbacks use the body's flag to judge success, work out from the page count
 * whether paging is finished, and pass the rows to handler, which replaces or appends dataLists
 * and updates the count label and the adapter. Pull-to-refresh and refreshData restart at page 1,
 * and scrolling to the end asks for the page after nowLoadedPage. setTvNum must be called before
 * the view is created, because initData writes to the label straight away.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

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
import com.bravario.worlducwechat.bravario.wechat.comm.ApiServiceImpl;
import com.bravario.worlducwechat.bravario.wechat.comm.ErrorHandlingCallAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.ResponseHandlerListener;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamSendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioData;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioPageData;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 教师 - 考试listFragment
 *
 */
public class TeacherExamListSendFragment extends Fragment {

	/**
	 * Created at construction, so initData always takes its non-null branch and writes the stored
	 * count to tvNum.
	 */
	public List<ExamSendInfo> dataLists = new ArrayList<>();
	private SendExamListAdapter adapter;

	private TextView tvNum;
	private RefreshListView lvContent;
	private boolean isRefreshing = false;
	private boolean isReading = false;
	private BravarioFaceView faceView;

	// 消息传送句柄
	private Handler handler = new Handler() {
		// A failure turns on the error face only when no rows exist, so pages loaded earlier stay
		// on screen.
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
				case Global.REFRESHING_COMPLETE:
					lvContent.notifyRefreshFinished();
					break;
				case Global.LOADING_ALL_COMPLETE:
					lvContent.hiddenLoadBar();
					break;
			}

		}
	};
	private ExamService cwService;
	/**
	 * Set from the response page count; onLoading stops paging once it is set.
	 */
	private boolean isLoadingAll;
	/**
	 * Holds the call object for the latest page request; each new request overwrites it.
	 */
	private ErrorHandlingCallAdapter.MyCall<BravarioData<BravarioPageData<ExamSendInfo>>> examSendInfo;
	/**
	 * Static and shared by every instance of this fragment; holds the record count from the last
	 * successful response.
	 */
	private static int allCount;
	// 当前需要加载的页数
	private int nowLoadedPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exam_fragment_list, container,
				false);
		lvContent = (RefreshListView) view
				.findViewById(R.id.exam_list_lvContent);
		faceView = (BravarioFaceView) view.findViewById(R.id.faceView);
		initData();
		return view;
	}

	private void initData() {
		cwService = new ExamService();
		adapter = new SendExamListAdapter(getActivity(), dataLists,
				R.layout.exam_item_teacher_exam_list);
		lvContent.setAdapter(adapter);

		lvContent.setOnListViewOPListener(new ListViewOPListener());

		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 去除HeaderView的影响
				ExamSendInfo currentDetail = (ExamSendInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						ExamTeacherDetailActivity.class);
				intent.putExtra("title", currentDetail.getName());
				intent.putExtra("examId", currentDetail.getId());
				startActivityForResult(intent, 1);
			}
		});

		// dataLists is never null here, so this branch shows the last stored total until the first
		// page arrives.
		if (dataLists == null) {
			dataLists = new ArrayList<>();
		} else {
			faceView.setVisibility(View.GONE);
			tvNum.setText("我布置的（" + allCount + "）");
		}
		nowLoadedPage = 1;
		loadInfo(nowLoadedPage);
	}

	public void setTvNum(TextView tv) {
		tvNum = tv;
	}

	/**
	 * Results from the teacher detail screen start no reload here; reloading goes through
	 * refreshData instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Public reload from page 1; like any load, it is dropped while another load is running, and
	 * it does not set isRefreshing, so no refresh animation is ended.
	 */
	public void refreshData() {
		nowLoadedPage = 1;
		loadInfo(nowLoadedPage);
	}

	/**
	 * 载入服务器上的更多数据
	 */
	private void loadInfo(final int page) {
		// Only one load runs at a time and a call made while isReading is set is dropped; every
		// way a load can end clears the flag: the posted success runnable, the non-1 flag branch,
		// failure, and the exception catch.
		if (isReading) {
			return;
		}
		isReading = true;
		new Thread() {
			public void run() {
				try {
					loadOnlineData(page);
				} catch (Exception e) {
					e.printStackTrace();
					isReading = false;
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
				// Ends the refresh animation one second after loadOnlineData returns, whatever the
				// outcome.
				if (isRefreshing) {
					try {
						sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					isRefreshing = false;
					handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
				}

			}
		}.start();
	}

	/**
	 * 获取网络资讯
	 */
	private void loadOnlineData(final int page) throws Exception {
		examSendInfo = ApiServiceImpl.getMySendExamTimeline(page,
				new ResponseHandlerListener<BravarioData<BravarioPageData<ExamSendInfo>>>(
						getActivity()) {
							@Override
							public void success(
									int statusCode,
									Response<BravarioData<BravarioPageData<ExamSendInfo>>> response) {
								super.success(statusCode, response);
								// Any flag other than 1 is a failed load.
								if (1 == response.body().getFlag()) {
									final List<ExamSendInfo> newDatas = response.body()
											.getData().getDatas();
									// Paging ends when this page is the last or past it: page 3
									// with page_count 3 sets isLoadingAll and hides the load bar,
									// page 2 of 3 keeps it false so onLoading asks for page 3, and
									// page 1 with page_count 0 also counts as all loaded.
									int pageCount = response.body().getData().getPage_count();
									allCount = response.body().getData().getRecord_count();
									if (page >= pageCount) {
										isLoadingAll = true;
										handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
									} else {
										isLoadingAll = false;
									}

									// Page 1 clears the list before adding, so a refresh replaces
									// the rows and later pages append; isReading is cleared only
									// after the rows are in, so onLoading cannot ask for the next
									// page before nowLoadedPage has moved.
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (page == 1) {
												faceView.setVisibility(View.GONE);
												dataLists.clear();
											}
											dataLists.addAll(newDatas);
											nowLoadedPage = page;
											tvNum.setText("我布置的（" + allCount + "）");
											adapter.onDataChange(dataLists);
											isReading = false;
										}
									});
								} else {
									// A non-1 flag is handled like a network failure: the flag is
									// reset and the error toast is shown, and the error face too
									// when the list is empty.
									isReading = false;
									handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
								}
							}

							@Override
							public void failure(int statusCode, Object o) {
								super.failure(statusCode, o);
								// Clearing isReading lets the same page be asked for again,
								// because nowLoadedPage did not move.
								isReading = false;
								handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
							}
						});
	}

	private final class ListViewOPListener implements
			RefreshListView.OnListViewOPListener {

		@Override
		public void onRefresh() {
			nowLoadedPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadedPage);
		}

		@Override
		public void onLoading() {
			// Stops asking once the last successful response reached the final page, and while any
			// load runs; nowLoadedPage + 1 advances only after rows arrive, so a failed page is
			// requested again.
			if (!isLoadingAll && !isReading) {
				lvContent.showLoadingView();
				loadInfo(nowLoadedPage + 1);
			}
		}

	}
}
