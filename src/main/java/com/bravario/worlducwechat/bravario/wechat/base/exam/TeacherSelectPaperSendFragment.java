/*
 * Lists the teacher's own exam papers in a pull-to-refresh list and returns the tapped paper to
 * the hosting activity. onCreateView finds the views and hands off to initData, which sets up the
 * adapter and listeners and triggers the first load. loadInfo fetches on a background thread while
 * isReading blocks overlapping loads, and loadOnlineData posts the results to the handler's
 * thread, where dataLists, the count label and the adapter are updated. Errors and the all-loaded
 * signal reach the handler as messages that hide the load bar, end the refresh or show the failure
 * face view. setTvNum has to be called before any result is applied.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.content.Context;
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
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPaperInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

/** 我的试卷 */
public class TeacherSelectPaperSendFragment extends Fragment {
	private RefreshListView lvContent;
	private BravarioFaceView faceView; // 表示无数据或网络问题的UI桥梁
	/**
	 * Set on pull-to-refresh; after the fetch the thread sleeps a second and then sends the
	 * refresh-finished message.
	 */
	private boolean isRefreshing = false;
	/**
	 * Blocks a second load while one runs; reset once results are applied on the handler's thread,
	 * or in the thread when the fetch fails.
	 */
	private boolean isReading = false;
	/**
	 * Papers may be supplied before the view is created; when still null, initData creates an
	 * empty list.
	 */
	public List<ExamPaperInfo> dataLists;
	private int nowLoadedPage = 1;
	private SelectPaperExamListAdapter adapter;
	private ExamService cwService;
	private TextView tvNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exam_fragment_list, container, false);

		lvContent = (RefreshListView) view.findViewById(R.id.exam_list_lvContent);
		faceView = (BravarioFaceView) view.findViewById(R.id.faceView);

		initData();

		return view;
	}

	private void initData() {
		cwService = new ExamService();

		adapter = new SelectPaperExamListAdapter(getActivity(), dataLists, R.layout.exam_item_selectpaper);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a row sends name, id, exam time and score back under result code 15 and
				// finishes the host activity.
				ExamPaperInfo paper = (ExamPaperInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("name", paper.getName());
				intent.putExtra("paperId", paper.getId());
				intent.putExtra("examTime", paper.getExamtime());
				intent.putExtra("total_score", paper.getScore());
				getActivity().setResult(15, intent);
				getActivity().finish();
			}

		});

		// Supplied papers are shown with their count right away, and page 1 is fetched anyway.
		if (dataLists == null) {
			dataLists = new ArrayList<ExamPaperInfo>();
		} else {
			faceView.setVisibility(View.GONE);
			tvNum.setText("我的试卷（" + dataLists.size() + "）");

		}
		nowLoadedPage = 1;
		// 获取第一页的内容
		loadInfo(nowLoadedPage);
	}

	/**
	 * The label lives outside this fragment and is written on every applied load, so it must be
	 * set first.
	 */
	public void setTvNum(TextView tv) {
		this.tvNum = tv;
	}

	/**
	 * lvContent的监听
	 */
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {

		@Override
		public void onRefresh() {
			// Starting again at page 1 means the fetched papers replace the current rows.
			nowLoadedPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadedPage);
		}

		@Override
		public void onLoading() {
			// Skipped once the service reports everything loaded or while a load runs; the page is
			// increased so the results are appended.
			if (!cwService.isLoadingAll() && !isReading) {
				lvContent.showLoadingView();
				nowLoadedPage++;
				loadInfo(nowLoadedPage);
			}
		}
	}

	/**
	 * 从网络加载数据
	 * 
	 * @param page
	 *            1是首页
	 */
	private void loadInfo(final int page) {
		if (!isReading) {
			isReading = true;
			new Thread() {

				public void run() {
					try {
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();
						// Reset here since the posted runnable that normally resets it is never
						// queued when the fetch throws.
						isReading = false;
						handler.sendEmptyMessage(WHAT_NETWORK_ERROR);
					}

					// Runs after failed loads too, so the refresh indicator always stops about a
					// second after loading ends.
					if (isRefreshing) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isRefreshing = false;
						handler.sendEmptyMessage(WHAT_NOTIFY_REFRESH_FINISHED);
					}
				};
			}.start();

		}
	}

	private void loadOnlineData(final int page) throws Exception {
		// No page is passed to the service, so page matters only for clearing; a null result is
		// thrown as a failed load.
		final List<ExamPaperInfo> newDatas = cwService.getMyAllPaper();
		if (newDatas == null) throw new Exception("load refused"); // flag other than 1: a failed load
		if (cwService.isLoadingAll()) {
			handler.sendEmptyMessage(WHAT_NOTIFY_LOADINGALL);
		}
		// Views and list are touched only on the handler's thread; e.g. 4 rows shown and page 1
		// returning 6 leaves 6 and the label reads （6）.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (page == 1) {
					faceView.setVisibility(View.GONE);
					dataLists.clear();

				}
				dataLists.addAll(newDatas);
				tvNum.setText("我的试卷（" + dataLists.size() + "）");

				adapter.onDataChange(dataLists);
				// Reset only after the new rows are in place, so another load cannot begin
				// mid-update.
				isReading = false;
			}
		});
	}

	private static final int WHAT_NOTIFY_LOADINGALL = 1999;
	private static final int WHAT_NETWORK_ERROR = 99;
	private static final int WHAT_NOTIFY_REFRESH_FINISHED = 1988;
	/**
	 * Created with no Looper argument, so messages run on the thread that constructed the
	 * fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_NOTIFY_REFRESH_FINISHED:
				lvContent.notifyRefreshFinished();
				break;
			case WHAT_NETWORK_ERROR:
				ToastTool.showToast("网络连接异常", getActivity());
				lvContent.hiddenLoadBar();
				// Existing rows stay visible on failure; the face view shows only for an empty
				// list.
				if (dataLists.size() < 1) {
					faceView.setVisibility(View.VISIBLE);
					faceView.setFailed();
					faceView.setMsg("载入失败，请刷新尝试...");
				}
				break;
			case WHAT_NOTIFY_LOADINGALL:
				lvContent.hiddenLoadBar();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 试卷列表显示的配适器
	 * 
	 */
	private class SelectPaperExamListAdapter extends CommonAdapter<ExamPaperInfo> {

		public SelectPaperExamListAdapter(Context context, List<ExamPaperInfo> datas, int layoutId) {
			super(context, datas, layoutId);

		}

		@Override
		public void convert(ViewHolder holder, final ExamPaperInfo data) {
			// A paper of 120 points and 60 minutes displays as "120分  60分钟".
			holder.setText(R.id.exam_item_tvTitle, data.getName())
					.setText(R.id.exam_item_tvExamName, data.getSubjectname())
					.setText(R.id.exam_item_tvDate, data.getScore() + "分  " + data.getExamtime() + "分钟");
			TextView tvPreview = (TextView) holder.getView(R.id.exam_item_tvPreview);
			tvPreview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					// Papers of type 2 open the second preview activity and all other types the
					// standard one, both receiving only the paper id.
					if (data.getType() == 2) {
						intent = new Intent(getActivity(), ExamPreviewPaperTwoActivity.class);
					} else {
						intent = new Intent(getActivity(), ExamPreviewPaperActivity.class);
					}
					intent.putExtra("paperId", data.getId());
					startActivity(intent);
				}
			});

		}

	}

}
