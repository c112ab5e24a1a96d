/*
 * Shows the courses the user has published as a paged list with pull-to-refresh and load-more.
 * Pages are fetched from MoocService.getMyPubCourse on a worker thread and merged into the static
 * dataLists on the main thread through handler. initData wires the adapter and list listeners and
 * requests page 1; onRefresh restarts at page 1 and onLoading advances nowLoadedPage. The loader
 * thread, the list callbacks and the handler share isReading, isRefreshing and nowLoadedPage, and
 * isReading keeps one fetch in flight. Tapping a row opens MoocCourseActivity for that course.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView.OnListViewOPListener;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发布课程列表
 */
public class MoocMyPuclishListActivity extends Activity {
	// ------------------控件定义部分---------------------------------------------
	private LinearLayout llbtnBack;
	private RefreshListView lvContent;
	private BravarioFaceView faceView;

	// ------------------变量定义部分---------------------------------------------
	private MoocService cwService;// 业务对象
	// 适配器对象
	private CourseListAdapter adapter;
	/**
	 * Holds the last tapped course, whose ID is sent to MoocCourseActivity.
	 */
	private MoocCourseInfo nowOpETD;
	/**
	 * Static, so loaded rows carry over into a later instance of this screen, which then hides
	 * faceView straight away.
	 */
	public static List<MoocCourseInfo> dataLists;

	private boolean isRefreshing = false;// 是否正在刷新线程执行中
	private boolean isReading = false;// 是否正在读数据
	private int nowLoadedPage = 1;// 当前已读取页码

	// Handler处理器对象
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread, where the handler was created, so messages from the loader
		// thread lead to view updates on the UI thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				// 返回异常
				ToastTool.showToast("网络连接异常", MoocMyPuclishListActivity.this);
				lvContent.hiddenLoadBar();
				// With rows already shown, a failed load only shows the toast; the failure face is
				// used only for an empty list.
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
		};
	};

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView for the window feature to apply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.mooc_activity_mypublishcourse);
		lvContent = (RefreshListView) findViewById(R.id.mooc_index_lvContent);
		faceView = (BravarioFaceView) findViewById(R.id.faceView);
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MoocMyPuclishListActivity.this.finish();
			}
		});
		initData();
	}

	// 初始数据
	private void initData() {
		cwService = new MoocService();
		adapter = new CourseListAdapter(MoocMyPuclishListActivity.this, dataLists, R.layout.mooc_item_mypublishcourse);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				nowOpETD = (MoocCourseInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(MoocMyPuclishListActivity.this, MoocCourseActivity.class);
				// Only the course ID is passed to the course screen.
				intent.putExtra("infoId", nowOpETD.getID());
				startActivityForResult(intent, 1);
			}
		});
		lvContent.hiddenLoadBar();
		// 初始无数据时显示加载框
		if (dataLists == null)
			dataLists = new ArrayList<MoocCourseInfo>();
		else
			faceView.setVisibility(View.GONE);
		nowLoadedPage = 1;
		loadInfo(nowLoadedPage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned result is handed to the superclass only, so the list stays as it was when
		// the course screen closes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ---------------操作内部调用方法---------------------------------------------
	/**
	 * 载入数据方法
	 */
	private void loadInfo(final int page) {
		// One load at a time; a call arriving during a page load is dropped.
		if (isReading)
			return;
		// Claimed before the thread starts, so a second call made in between is refused.
		isReading = true;
		new Thread() {
			public void run() {
				{
					try {
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();
						// For example, onLoading moved the counter from 2 to 3 and page 3 fails,
						// so it goes back to 2 and the next onLoading requests page 3 again; a
						// failed page 1 keeps the counter at 1.
						if (page > 1 && nowLoadedPage == page) {
							nowLoadedPage = page - 1;
						}
						// Released here because the success runnable, which normally releases it,
						// was never posted.
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}
					// Reached on both success and failure, so a pull-to-refresh always ends, one
					// second after the fetch returns.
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
			};
		}.start();
	}

	private void loadOnlineData(final int page) throws Exception {
		final List<MoocCourseInfo> newDatas = cwService.getMyPubCourse(page);
		// 已无数据需加载
		if (cwService.isLoadingAll()) {
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		}
		// 执行回传数据处理
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 replaces the rows, so a refresh does not duplicate them; later pages
				// append, and a null page adds nothing.
				if (page == 1) {
					faceView.setVisibility(View.GONE);
					dataLists.clear();
				}
				if (newDatas != null)
					dataLists.addAll(newDatas);
				adapter.onDataChange(dataLists);
				// Released only after the page is merged, so the next load starts from the updated
				// rows.
				isReading = false;
			}
		});
	}

	// ----------------内部类列表适配器---------------------------------------------
	// 列表数据适配器
	private class CourseListAdapter extends CommonAdapter<MoocCourseInfo> {

		public CourseListAdapter(Context context, List<MoocCourseInfo> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, MoocCourseInfo data) {
			// Each row shows the course name and the study count, so 12 gives 12人学习, and its
			// picture is loaded through GlobalSet.
			holder.setText(R.id.mooc_item_tvTitle, data.getCourseName())
					.setText(R.id.mooc_item_tvNum, data.getStudyCount() + "人学习");
			ImageView ivImg = (ImageView) holder.getView(R.id.mooc_item_ivImg);
			GlobalSet.showLogoImg(data.getCoursePic(), ivImg);
			// A close status of 0 shows the mooc_item_tvClose label and any other value hides it;
			// both branches set it, so the label always follows the current item.
			if (data.getCloseStatus() == 0)
				holder.setVisible(R.id.mooc_item_tvClose, View.VISIBLE);
			else
				holder.setVisible(R.id.mooc_item_tvClose, View.GONE);
		}
	}

	// 装饰列表状态监听类
	private final class ListViewOPListener implements OnListViewOPListener {
		@Override
		public void onRefresh() {
			// A refresh during a load is dropped and its indicator closes straight away.
			if (isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			nowLoadedPage = 1;
			// Set before loadInfo so the loader thread sends REFRESHING_COMPLETE after this fetch.
			isRefreshing = true;
			loadInfo(nowLoadedPage);
		}

		@Override
		public void onLoading() {
			// 已无数据需加载
			if (cwService.isLoadingAll() || isReading)
				return;
			// 否则继续加载更多
			lvContent.showLoadingView();
			// Incremented before the load and undone on failure, so a failed page is retried.
			nowLoadedPage++;
			loadInfo(nowLoadedPage);
		}
	}
}
