/*
 * Shows the user's favourite courses as a paged list, with pull-to-refresh to reload and
 * scroll-to-end to load more. loadInfo starts a worker thread that calls loadOnlineData. The
 * worker fetches a page from MoocService and posts the merge into dataLists back to the UI thread.
 * Status codes from the worker reach the handler, which updates the list's refresh header, load
 * bar and the empty-state face view. Tapping a course opens MoocCourseActivity for a result, and
 * result code 4 reloads page 1. dataLists is static, so a list left by an earlier instance is
 * reused and its placeholder hidden.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 我的收藏课程列表Activity
 */
public class MoocMyCollectListActivity extends Activity  {

	/**
	 * Placeholder that shows a failure message when a network error leaves the list empty.
	 */
	private BravarioFaceView faceView;
	private RefreshListView lvContent;
	private CourseListAdapter adapter;
	private MoocService cwService;
	public static List<MoocCourseInfo> dataLists;
	/**
	 * Course last tapped, whose ID is passed to MoocCourseActivity.
	 */
	private MoocCourseInfo nowOpETD;

	/**
	 * Set by pull-to-refresh so the worker waits and then sends REFRESHING_COMPLETE.
	 */
	private boolean isRefreshing = false;
	/**
	 * Lets only one load thread start at a time. It is cleared on the UI thread after a merge, or
	 * by the worker when a request fails.
	 */
	private boolean isReading = false;
	/**
	 * Last page requested. onLoading raises it before the request, and a failed request rolls it
	 * back.
	 */
	private int nowLoadedPage = 1;
	private LinearLayout llbtnBack;
	
	/**
	 * Runs on the UI thread. Worker threads send their status codes here, because views must not
	 * be touched from the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("网络连接异常", MoocMyCollectListActivity.this);
				lvContent.hiddenLoadBar();
				// The placeholder only replaces an empty list, so rows already shown stay visible
				// after a failed refresh.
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
			default:
				break;
			}
		}
	};

	
	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 19) {
			// The translucent status bar flag only exists from API 19.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.mooc_activity_mycollect);
		 
		lvContent = (RefreshListView) findViewById(R.id.mooc_index_lvContent);
		faceView = (BravarioFaceView) findViewById(R.id.faceView);
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();

	}

	

	// 数据初始化
	private void initData() {
		cwService = new MoocService();
		
		adapter = new CourseListAdapter(this, dataLists, R.layout.mooc_item_index_hotcourse);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is read back from the adapter view by position, not from dataLists
				// directly.
				nowOpETD = (MoocCourseInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(MoocMyCollectListActivity.this, MoocCourseActivity.class);
				intent.putExtra("infoId", nowOpETD.getID());
				// Request code 1. The course screen's result code is checked in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		// The load-more bar stays hidden until onLoading shows it.
		lvContent.hiddenLoadBar();
		
		if (dataLists == null) {
			dataLists = new ArrayList<MoocCourseInfo>();
		} else {
			faceView.setVisibility(View.GONE);
		}
		nowLoadedPage = 1;
		loadInfo(nowLoadedPage);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 4: the course was changed (e.g. unfavoured), so the list is reloaded.
		if (resultCode == 4 && !isReading) {
			nowLoadedPage = 1;
			loadInfo(nowLoadedPage);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 建立新请求线程，读取数据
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
						// This rolls back a failed next page so that page is retried. For example,
						// page 3 fails, nowLoadedPage becomes 2, and the next onLoading asks for 3
						// again. Page 1 is never rolled back.
						if (page > 1 && nowLoadedPage == page) {
							nowLoadedPage = page - 1;
						}
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}
					// This runs after both success and failure. It holds the refresh header for
					// one second before telling the handler to close it.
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

	// 在线读取数据
	private void loadOnlineData(final int page) throws Exception {
		// Blocking network call. It runs only on the worker thread.
		final List<MoocCourseInfo> newDatas = cwService.getMyFavCourse(page);
		// The service's end-of-data flag hides the load bar. onLoading checks the same flag to
		// stop asking for more pages.
		if (cwService.isLoadingAll()) {
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);// 停止加载更多数据
		}

		// The list is changed only on the UI thread. isReading is cleared inside this Runnable, so
		// a new load cannot start before the merge is applied.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 replaces the list. Later pages are appended.
				if (page == 1) {
					faceView.setVisibility(View.GONE);
					dataLists.clear();
				}
				// A null page adds nothing, but the adapter is still notified.
				if (null != newDatas) {
					dataLists.addAll(newDatas);
				}
				adapter.onDataChange(dataLists);
				isReading = false;
			}
		});
	}
	
	
	private class CourseListAdapter extends CommonAdapter<MoocCourseInfo> {

		public CourseListAdapter(Context context, List<MoocCourseInfo> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final MoocCourseInfo data) {
			holder.setText(R.id.mooc_item_tvTitle, data.getCourseName())
				  .setText(R.id.mooc_item_tvNum, data.getStudyCount() + "人学习");
			
			ImageView ivImg = (ImageView) holder.getView(R.id.mooc_item_ivImg);
			GlobalSet.showLogoImg(data.getCoursePic(), ivImg);
			
			setStartShow(holder, data.getStarNum());
		}
		
		/**
		 * Hides all five stars, then shows the first starNum of them. For example, 3 shows stars 1
		 * to 3. Values outside 0 to 5 leave every star hidden.
		 */
		private void setStartShow(ViewHolder holder, int starNum) {
			ImageView mooc_item_ivStar1 = (ImageView) holder.getView(R.id.mooc_item_ivStar1);
			ImageView mooc_item_ivStar2 = (ImageView) holder.getView(R.id.mooc_item_ivStar2);
			ImageView mooc_item_ivStar3 = (ImageView) holder.getView(R.id.mooc_item_ivStar3);
			ImageView mooc_item_ivStar4 = (ImageView) holder.getView(R.id.mooc_item_ivStar4);
			ImageView mooc_item_ivStar5 = (ImageView) holder.getView(R.id.mooc_item_ivStar5);
			mooc_item_ivStar1.setVisibility(View.GONE);
			mooc_item_ivStar2.setVisibility(View.GONE);
			mooc_item_ivStar3.setVisibility(View.GONE);
			mooc_item_ivStar4.setVisibility(View.GONE);
			mooc_item_ivStar5.setVisibility(View.GONE);
			switch (starNum) {
			case 0:
				break;
			case 1:
				mooc_item_ivStar1.setVisibility(View.VISIBLE);
				break;
			case 2:
				mooc_item_ivStar1.setVisibility(View.VISIBLE);
				mooc_item_ivStar2.setVisibility(View.VISIBLE);
				break;
			case 3:
				mooc_item_ivStar1.setVisibility(View.VISIBLE);
				mooc_item_ivStar2.setVisibility(View.VISIBLE);
				mooc_item_ivStar3.setVisibility(View.VISIBLE);
				break;
			case 4:
				mooc_item_ivStar1.setVisibility(View.VISIBLE);
				mooc_item_ivStar2.setVisibility(View.VISIBLE);
				mooc_item_ivStar3.setVisibility(View.VISIBLE);
				mooc_item_ivStar4.setVisibility(View.VISIBLE);
				break;
			case 5:
				mooc_item_ivStar1.setVisibility(View.VISIBLE);
				mooc_item_ivStar2.setVisibility(View.VISIBLE);
				mooc_item_ivStar3.setVisibility(View.VISIBLE);
				mooc_item_ivStar4.setVisibility(View.VISIBLE);
				mooc_item_ivStar5.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	
	
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {
		@Override
		public void onRefresh() {
			// A refresh asked for during a running read is closed at once instead of queued.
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
				nowLoadedPage++;
				loadInfo(nowLoadedPage);
			}
		}
	}

}
