/*
 * Shows a learning-center screen: a header with shortcuts to note, Q&A, collection and
 * published-course lists and a course-status picker, above a paged, pull-to-refresh course list.
 * Pages are fetched on a worker thread through MoocService.getCourseByType for the current status.
 * Results are posted back through the handler, appended to the static dataLists and pushed into
 * the adapter. The worker and the UI thread share the isReading, isRefreshing and nowLoadedPage
 * fields. Picking a status, pulling down, or returning from a child screen with result code 4
 * reloads from page 1.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ActionSheetDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName IndexFragmentLearnCenter
 * @description 慕课-》主页-》个人中心界面
 */

public class IndexFragmentLearnCenter extends Fragment {
	/**
	 * Static, so a list filled by an earlier instance of this fragment is shown at once when the
	 * view is created again.
	 */
	public static List<MoocCourseInfo> dataLists;

	private LinearLayout llMyNote;
	private LinearLayout llMyAnswer;
	private LinearLayout llMyCollect;
	private LinearLayout llMyPublishCourse;
	private LinearLayout llLearnStatus;
	private TextView tvLearnStatus;
	private ImageCheckBox cbLearnStatus;

	private RefreshListView lvContent;
	private CourseListAdapter adapter;
	private BravarioFaceView faceView;
	private MoocService cwService;

	private MoocCourseInfo nowOpDetail;
	private boolean isRefreshing = false;
	private boolean isReading = false;
	private int nowLoadedPage = 1;
	private int status = 0; // 0正在学习 1已经学完2 申请中 3受邀课程
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.mooc_fragment_index_learncenter, container, false);

		lvContent = (RefreshListView) view.findViewById(R.id.lvContent);
		faceView = (BravarioFaceView) view.findViewById(R.id.faceView);
		View headerView = inflater.inflate(R.layout.mooc_view_index_learncenter,
				null);
		// The header is added as non-selectable, so taps on it reach the header's own listeners
		// rather than the item listener.
		lvContent.addHeaderView(headerView, null, false);
		lvContent.setHeaderDividersEnabled(false);
		// 个人中心代码
		llMyNote = (LinearLayout) headerView.findViewById(R.id.mooc_index_llMyNote);// 我的笔记
		llMyAnswer = (LinearLayout) headerView.findViewById(R.id.mooc_index_llMyAnswer);// 我的问答
		llMyCollect = (LinearLayout) headerView.findViewById(R.id.mooc_index_llMyCollect);// 我的收藏
		llMyPublishCourse = (LinearLayout) headerView.findViewById(R.id.mooc_index_llMyPublishCourse);// 我的发布课程
		llLearnStatus = (LinearLayout) headerView.findViewById(R.id.exam_item_llLearnStatus);// 课程学习状态
		tvLearnStatus =(TextView) headerView.findViewById(R.id.exam_item_tvLearnStatus);//学习课程状态
		cbLearnStatus = (ImageCheckBox) headerView.findViewById(R.id.mooc_index_cbLearnStatus);
		
		ClickListener clickListener = new ClickListener();
		llMyNote.setOnClickListener(clickListener);
		llMyAnswer.setOnClickListener(clickListener);
		llMyCollect.setOnClickListener(clickListener);
		llMyPublishCourse.setOnClickListener(clickListener);
		llLearnStatus.setOnClickListener(clickListener);
		initData();

		return view;
	}

	private void initData() {
		cwService = new MoocService();
		adapter = new CourseListAdapter(getActivity(), dataLists,
				R.layout.mooc_item_index_learncenter);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
	                final int position, long id) {
				// getItemAtPosition on the parent accounts for the header row, which occupies
				// position 0; indexing dataLists directly with position would be off by one.
				nowOpDetail = (MoocCourseInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						MoocCourseActivity.class);
				intent.putExtra("infoId", nowOpDetail.getCourseID());
				startActivityForResult(intent, 1);
			}
		});
		// With no cached list, the list stays hidden and the face view stays visible until the
		// first page arrives and the posted runnable shows the list.
		if (dataLists == null) {
			lvContent.setVisibility(View.GONE);
			dataLists = new ArrayList<MoocCourseInfo>();
		} else {
			faceView.setVisibility(View.GONE);
		}
		nowLoadedPage = 1;
		loadInfo(nowLoadedPage);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child screen started with request code 1 can trigger this reload by returning 4. The
		// reload is skipped if a load is already running.
		if (resultCode == 4 && !isReading) {
			nowLoadedPage = 1;
			loadInfo(nowLoadedPage);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads run on a worker thread, and only one at a time: while isReading is true, further calls
	 * are dropped. A status picked during a load is fetched from page 1 once that load's results
	 * are applied. isReading is cleared on the UI thread once results are
	 * applied, or on the worker if the fetch throws.
	 */
	private void loadInfo(final int page) {
		if (!isReading) {// 当前没有正在加载的
			isReading = true;
			// Status is captured here so the worker fetches the status that was current when the
			// load began. The posted runnable compares it with status later.
			final int reqStatus = status;
			new Thread() {
				public void run() {
					try {
						loadOnlineData(page, reqStatus);
					} catch (Exception e) {
						e.printStackTrace();
						// Rolls the page counter back only if it still names the failed page.
						// Example: onLoading moves nowLoadedPage from 2 to 3 and the fetch of page
						// 3 fails, so the counter returns to 2 and the next scroll asks for page 3
						// again. Page 1 is never decremented.
						if (page > 1 && nowLoadedPage == page) {
							nowLoadedPage--;
						}
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}

					// Reached after both success and failure. isRefreshing is set only by
					// onRefresh, and the one-second sleep keeps the pull-down header visible
					// before it is closed.
					if (isRefreshing)// 下拉刷新时等待一定时间再结束刷新
					{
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

	private void loadOnlineData(final int page, final int reqStatus) throws Exception {
		final List<MoocCourseInfo> newDatas = cwService.getCourseByType(page,reqStatus);
		// Hides the load bar as soon as the service reports that every page has been loaded;
		// onLoading checks the same flag to stop further paging.
		if (cwService.isLoadingAll()) {
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		}
		// List changes run on the handler's thread, not on the worker. Page 1 clears the old rows
		// only here, so they stay on screen until new data has arrived. A null result leaves the
		// rows unchanged, apart from that clear.
		handler.post(new Runnable() {
			@Override
			public void run() {
				lvContent.setVisibility(View.VISIBLE);
				if (page == 1) {
					faceView.setVisibility(View.GONE);
					dataLists.clear();
				}
				if (newDatas != null) {
					dataLists.addAll(newDatas);
				}
				adapter.onDataChange(dataLists);
				// Cleared only after the rows are applied, so a second load cannot start while
				// this append is still pending.
				isReading = false;
				// A status picked during this load was dropped by loadInfo because isReading was
				// still set. This restarts paging from page 1 for the newer status.
				if (reqStatus != status) {
					nowLoadedPage = 1;
					loadInfo(1);
				}
			}
		});
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mooc_index_llMyNote:
				// 跳转我的笔记
				Intent intent = new Intent(getActivity(),
						MoocMyNoteListActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.mooc_index_llMyAnswer:
				// 跳转我的问答
				Intent intent2 = new Intent(getActivity(),
						MoocMyAskAnswerListActivity.class);
				startActivityForResult(intent2, 1);
				break;
			case R.id.mooc_index_llMyCollect:
				// 跳转我的收藏
				Intent intent3 = new Intent(getActivity(),
						MoocMyCollectListActivity.class);
				startActivityForResult(intent3, 1);
				break;
			case R.id.mooc_index_llMyPublishCourse:
				// 跳转我的发布
				Intent intent4 = new Intent(getActivity(),
						MoocMyPuclishListActivity.class);
				startActivityForResult(intent4, 1);
				break;
			case R.id.exam_item_llLearnStatus:
				//展示课程学习状态
				if(!cbLearnStatus.isCheck()){
					//从无到有
					cbLearnStatus.changeState();
					showActionDialog();
				}
				break;
			default:
				break;
			}
		}
	}

	
      //控制学习状态
	private void showActionDialog() {
		// Each item sets status and its label, then reloads from page 1. If a load is running,
		// that reload is dropped and the check in the posted runnable picks up the new status
		// afterwards.
		new ActionSheetDialog(getActivity()).builder()
		.setCancelable(true).setCanceledOnTouchOutside(true)
		.setOnDismissListener(new DialogInterface.OnDismissListener() {//由有到无
			@Override
			public void onDismiss(DialogInterface dialog) {
				cbLearnStatus.changeState();
			}
		})
		.addSheetItem("学习中", ActionSheetDialog.SheetItemColor.Blue,
			new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
			    // 学习中代码逻辑
				status = 0;
				tvLearnStatus.setText("学习中");
			    nowLoadedPage = 1;
			    loadInfo(nowLoadedPage);
			}
		  }).addSheetItem("已学完", ActionSheetDialog.SheetItemColor.Blue,
			new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
			    //已经学完代码逻辑
				status = 1;
				tvLearnStatus.setText("已学完");
			    nowLoadedPage = 1;
				loadInfo(nowLoadedPage);
			}
		  }).addSheetItem("申请中", ActionSheetDialog.SheetItemColor.Blue,
				  new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
			    // 申请中代码逻辑
				status = 2;
				tvLearnStatus.setText("申请中");
			    nowLoadedPage = 1;
				loadInfo(nowLoadedPage);
			}
		  }).addSheetItem("受邀课程", ActionSheetDialog.SheetItemColor.Blue,
				  new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
			    // 收邀课程代码逻辑
				status = 3;
				tvLearnStatus.setText("受邀课程");
			    nowLoadedPage = 1;
				loadInfo(nowLoadedPage);
			}
		  }).show();
	}
	
	// 列表触发事件
	private final class ListViewOPListener implements
			RefreshListView.OnListViewOPListener {
		@Override
		public void onRefresh() {
			// A pull-down during a running load is closed at once instead of queuing a second
			// fetch.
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
			if (!cwService.isLoadingAll() && !isReading) {
				lvContent.showLoadingView();
				// The counter is advanced before the fetch. The worker's failure path steps it
				// back so the same page is requested again.
				nowLoadedPage++;
				loadInfo(nowLoadedPage);
			}
		}
	}

	private class CourseListAdapter extends CommonAdapter<MoocCourseInfo> {

		public CourseListAdapter(Context context, List<MoocCourseInfo> data,
				int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, MoocCourseInfo data) {
			// Progress is read from the percent text, so "45%" becomes 45 of 100. Empty or
			// non-numeric text, or an exception from getStudyPercent, is caught and leaves current
			// at 0.
			int max = 100;
			int current = 0;
			try{
			 current = Integer.valueOf(data.getStudyPercent().replace("%", ""));
			}catch(Exception e){
				
			}
			holder.setText(R.id.mooc_item_tvTitle, data.getCourseName())
					.setText(R.id.mooc_item_tvExamName, data.getStudyPercent())
					.setProgressBar(R.id.mooc_item_pbSubmits, current, max);
			// An empty percent replaces the progress label with a prompt to open the course.
			if(StringUtil.isEmpty(data.getStudyPercent())){
				holder.setText(R.id.mooc_item_tvExamName,"查看详细信息");
			}
			ImageView ivImg = (ImageView) holder.getView(R.id.mooc_item_ivImg);
			GlobalSet.showLogoImg(data.getCoursePic(), ivImg);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this fragment. The
	 * worker both sends messages and posts runnables here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:// 子线程联网异常
				ToastTool.showToast("网络连接异常", getActivity());
				lvContent.hiddenLoadBar();

				// The failure face replaces the list only when no rows are shown; otherwise the
				// existing rows stay and just the toast appears.
				if (dataLists.size() < 1) {
					faceView.setVisibility(View.VISIBLE);
					faceView.setFailed();
					faceView.setMsg("载入失败，请刷新尝试...");
				}
				break;
			case Global.LOADING_ALL_COMPLETE:// 数据已加载完成
				lvContent.hiddenLoadBar();
				break;
			case Global.REFRESHING_COMPLETE:// 刷新结束
				lvContent.notifyRefreshFinished();
				break;
			default:
				break;
			}
		}
	};
}
