/*
 * Shows the user's courses that have notes as a paged list with pull-to-refresh and load-more.
 * Pages are fetched from MoocService on a worker thread and merged into the static dataLists on
 * the main thread through handler. onCreate builds the views and calls initData, which wires the
 * adapter and listeners and requests page 1; onRefresh restarts at page 1 and onLoading asks for
 * the next page. The loader thread, the list callbacks and the handler share isReading,
 * isRefreshing and nowLoadedPage, and isReading keeps a single fetch in flight. Tapping a course
 * opens its note detail, and the returned result updates or drops that course's row.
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
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocNoteCourse;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView.OnListViewOPListener;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的笔记列表
 */
public class MoocMyNoteListActivity extends Activity {
	// ------------------控件定义部分---------------------------------------------
	private LinearLayout llbtnBack;
	private RefreshListView lvContent;
	private BravarioFaceView faceView;

	// ------------------变量定义部分---------------------------------------------
	private MoocService cwService;// 业务对象
	// 适配器对象
	private CourseListAdapter adapter;
	/**
	 * The course last tapped in the list; onActivityResult changes its note count or removes it
	 * from dataLists.
	 */
	private MoocNoteCourse nowOpETD;
	/**
	 * Static, so loaded rows outlive this activity; a later instance reuses them and hides
	 * faceView at once instead of starting empty.
	 */
	public static List<MoocNoteCourse> dataLists;

	private boolean isRefreshing = false;// 是否正在刷新线程执行中
	private boolean isReading = false;// 是否正在读数据
	private int nowLoadedPage = 1;// 当前已读取页码

	// Handler处理器对象
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread, where the handler was created, so the view calls below happen
		// on the UI thread even when the loader thread sends the message.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				// 返回异常
				ToastTool.showToast("网络连接异常", MoocMyNoteListActivity.this);
				lvContent.hiddenLoadBar();
				// The failure face appears only when no rows are shown; a failed later page keeps
				// the loaded rows and only shows the toast.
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
		// Has to come before setContentView for the window feature to apply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The translucent status flag is added only on KitKat and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.mooc_activity_mynote);
		lvContent = (RefreshListView) findViewById(R.id.mooc_index_lvContent);
		faceView = (BravarioFaceView) findViewById(R.id.faceView);
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MoocMyNoteListActivity.this.finish();
			}
		});
		initData();
	}

	// 初始数据
	private void initData() {
		cwService = new MoocService();
		adapter = new CourseListAdapter(MoocMyNoteListActivity.this, dataLists, R.layout.mooc_item_mynote);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembered so the row can be found again when the detail screen returns.
				nowOpETD = (MoocNoteCourse) parent.getItemAtPosition(position);
				Intent intent = new Intent(MoocMyNoteListActivity.this, MoocMyNoteDetailActivity.class);
				intent.putExtra("infoId", nowOpETD.getCourseID());
				intent.putExtra("title", nowOpETD.getCourseName());
				intent.putExtra("noteCount", nowOpETD.getNoteCount());
				// onActivityResult does not check this request code; only the result code decides.
				startActivityForResult(intent, 1);
			}
		});
		// The loading bar starts hidden; onLoading shows it when more rows are requested.
		lvContent.hiddenLoadBar();
		// 初始无数据时显示加载框
		if (dataLists == null)
			dataLists = new ArrayList<MoocNoteCourse>();
		else
			faceView.setVisibility(View.GONE);
		nowLoadedPage = 1;
		loadInfo(nowLoadedPage);
	}

	// 详情页返回后更新笔记数，无笔记时移除该课程
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 111) {
			// Only result code 111 is handled. A missing extra falls back to the row's current
			// count, leaving it unchanged; a returned count of 0 removes the course, while 4 sets
			// it to 4.
			int noteCount = data.getIntExtra("noteCount", nowOpETD.getNoteCount());
			if (noteCount == 0) {
				dataLists.remove(nowOpETD);
			} else {
				nowOpETD.setNoteCount(noteCount);
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ---------------操作内部调用方法---------------------------------------------
	/**
	 * 载入数据方法
	 */
	private void loadInfo(final int page) {
		// Only one load at a time; a call made while a page is loading is dropped.
		if (isReading)
			return;
		// Set before the thread starts, so a second call made before the thread runs is already
		// refused.
		isReading = true;
		new Thread() {
			public void run() {
				{
					try {
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();
						// A failed later page is rolled back so it is requested again next time.
						if (page > 1 && nowLoadedPage == page)
							nowLoadedPage = page - 1;
						// Cleared here because, on failure, the main-thread runnable that normally
						// clears it was never posted.
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}
					// Reached after both success and failure, so a pull-to-refresh always ends,
					// one second after the fetch returns.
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
		final List<MoocNoteCourse> newDatas = cwService.getMyNoteList(page);
		// 已无数据需加载
		if (cwService.isLoadingAll()) {
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		}
		// 执行回传数据处理
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 replaces the rows, so a refresh clears the old ones before adding, while
				// later pages append; a null page adds nothing but still releases isReading.
				if (page == 1) {
					faceView.setVisibility(View.GONE);
					dataLists.clear();
				}
				if (newDatas != null)
					dataLists.addAll(newDatas);
				adapter.onDataChange(dataLists);
				isReading = false;
			}
		});
	}

	// ----------------内部类列表适配器---------------------------------------------
	// 列表数据适配器
	private class CourseListAdapter extends CommonAdapter<MoocNoteCourse> {

		public CourseListAdapter(Context context, List<MoocNoteCourse> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, MoocNoteCourse data) {
			// Fills a row with the course name, the study time formatted by TimeTool and the note
			// count; a count of 3 gives 共3条笔记.
			holder.setText(R.id.mooc_item_tvTitle, data.getCourseName())
					.setText(R.id.mooc_item_tvTime, TimeTool.parseDateTimeLongToSlash(data.getStudyTime()))
					.setText(R.id.mooc_item_tvNoteNum, "共" + data.getNoteCount() + "条笔记");
			ImageView ivImg = (ImageView) holder.getView(R.id.mooc_item_ivImg);
			GlobalSet.showLogoImg(data.getCoursePic(), ivImg);
		}
	}

	// 装饰列表状态监听类
	private final class ListViewOPListener implements OnListViewOPListener {
		@Override
		public void onRefresh() {
			// A refresh that arrives during a load is not queued: the indicator closes at once and
			// the running load continues.
			if (isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			nowLoadedPage = 1;
			// Set before loadInfo so the loader thread sees it after the fetch and sends
			// REFRESHING_COMPLETE.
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
			// The page advances before loading and is rolled back in loadInfo if the load fails,
			// so that page is requested again next time.
			nowLoadedPage++;
			loadInfo(nowLoadedPage);
		}
	}
}
