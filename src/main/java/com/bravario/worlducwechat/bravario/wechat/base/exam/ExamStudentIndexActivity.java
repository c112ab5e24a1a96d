/*
 * Student exam home page. A header of shortcut tiles opens the other exam screens, and below it is
 * a paged list of papers from `ExamService.getSearchPaper`. Loading follows the same pattern as
 * the received-exam list: one worker thread at a time guarded by `isReading`, merges on the main
 * thread through `handler`, and paging driven by `RefreshListView`. In addition,
 * `isRefreshPending` holds a pull that arrives during a load. When that load finishes, its data is
 * discarded and page 1 is loaded again, either from the posted merge on success or from the error
 * handler on failure.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPaperInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamSubjectInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：学生用考试首页
 * 
 */
public class ExamStudentIndexActivity extends Activity
{

	private LinearLayout llbtnBack;
	/**
	 * Shown again when a load fails with an empty list, and hidden once page 1 arrives.
	 */
	private ListAniImageView flLoading;
	private RefreshListView lvContent;
	private StudentIndexAdapter adapter;
	private ExamService cwService;
	public List<ExamPaperInfo> dataLists;// 试卷信息
	/** 各个等级图标的跳转按钮 **/
	private RelativeLayout exam_index_rlSearch;
	private RelativeLayout exam_index_rlExam;
	private RelativeLayout exam_index_rlTest;
	private RelativeLayout exam_index_rlGaodeng;
	private RelativeLayout exam_index_rlGaozhi;
	private RelativeLayout exam_index_rlZhongzhi;
	private RelativeLayout exam_index_rlGaozhong;
	private RelativeLayout exam_index_rlChuzhong;
	private RelativeLayout exam_index_rlXiaoxue;
	private RelativeLayout exam_index_rlYouer;
	private RelativeLayout exam_index_rlKaifang;
	
	private boolean isRefreshing = false;// 是否正在下拉刷新
	private boolean isReading = false;// 是否正在读取
	/**
	 * Set only by `onRefresh` while a load is running. It is consumed either by the posted merge
	 * or by the `NET_EXCEPTION_CODE` branch, and whichever runs restarts from page 1.
	 */
	private boolean isRefreshPending = false;// 加载中收到的刷新，待加载结束后执行
	private int nowLoadedPage = 1;// 现在已经读取到的页
	public List<ExamSubjectInfo> subjectInfos;// 学科类别信息

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_index_student);
		// 设置状态栏颜色
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleBlue));
		initView();
		initData();

	}
	/** 初始化控件方法 **/
	private void initView()
	{
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		flLoading = (ListAniImageView) findViewById(R.id.flLoading);
		lvContent = (RefreshListView) findViewById(R.id.exam_index_lvContent);

		// The header is added as non-selectable, so tapping it does not reach the item click
		// listener below.
		View headerView = getLayoutInflater().inflate(R.layout.exam_view_index_student_topview, null);
		lvContent.addHeaderView(headerView, null, false);
		lvContent.setHeaderDividersEnabled(false);
		exam_index_rlSearch = (RelativeLayout) findViewById(R.id.exam_index_rlSearch);
		exam_index_rlExam = (RelativeLayout) findViewById(R.id.exam_index_rlExam);
		exam_index_rlTest = (RelativeLayout) findViewById(R.id.exam_index_rlTest);
		exam_index_rlGaodeng = (RelativeLayout) findViewById(R.id.exam_index_rlGaodeng);
		exam_index_rlGaozhi = (RelativeLayout) findViewById(R.id.exam_index_rlGaozhi);
		exam_index_rlZhongzhi = (RelativeLayout) findViewById(R.id.exam_index_rlZhongzhi);
		exam_index_rlGaozhong = (RelativeLayout) findViewById(R.id.exam_index_rlGaozhong);
		exam_index_rlChuzhong = (RelativeLayout) findViewById(R.id.exam_index_rlChuzhong);
		exam_index_rlXiaoxue = (RelativeLayout) findViewById(R.id.exam_index_rlXiaoxue);
		exam_index_rlYouer = (RelativeLayout) findViewById(R.id.exam_index_rlYouer);
		exam_index_rlKaifang = (RelativeLayout) findViewById(R.id.exam_index_rlKaifang);
		
		
		
		adapter = new StudentIndexAdapter(this, dataLists, R.layout.exam_item_index_student, true);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Each row is an `ExamPaperInfo`, and its id goes to the paper detail screen as
				// `"paperId"`.
				ExamPaperInfo cl = (ExamPaperInfo) parent.getItemAtPosition(position);
				Intent i = new Intent(ExamStudentIndexActivity.this, ExamPaperDetailActivity.class);
				i.putExtra("paperId", cl.getId());
				startActivity(i);

			}
		});
		// A single listener serves the back button and every tile, and it dispatches on the view
		// id.
		ClickListener clickLinstener = new ClickListener();
		llbtnBack.setOnClickListener(clickLinstener);
		// 每个图标的跳转点击事件
		exam_index_rlSearch.setOnClickListener(clickLinstener);
		exam_index_rlExam.setOnClickListener(clickLinstener);
		exam_index_rlTest.setOnClickListener(clickLinstener);
		exam_index_rlGaodeng.setOnClickListener(clickLinstener);
		exam_index_rlGaozhi.setOnClickListener(clickLinstener);
		exam_index_rlZhongzhi.setOnClickListener(clickLinstener);
		exam_index_rlGaozhong.setOnClickListener(clickLinstener);
		exam_index_rlChuzhong.setOnClickListener(clickLinstener);
		exam_index_rlXiaoxue.setOnClickListener(clickLinstener);
		exam_index_rlYouer.setOnClickListener(clickLinstener);
		exam_index_rlKaifang.setOnClickListener(clickLinstener);
		

	}
	/** 初始化数据方法 **/
	private void initData()
	{
		cwService = new ExamService();

		if (dataLists == null)
		{
			dataLists = new ArrayList<ExamPaperInfo>();
		} else { flLoading.setVisibility(View.GONE); }
		// Every start of this screen begins at page 1.
		nowLoadedPage = 1;
		loadInfo(nowLoadedPage);
	}
	/** 从在线加载数据 **/
	private void loadInfo(final int page)
	{
		if (!isReading)
		{
			isReading = true;
			// 在线读取
			Thread mThread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						loadOnlineData(page);
					} catch (Exception e)
					{
						e.printStackTrace();
						// Unlike the received-exam list, the page counter is rolled back here on
						// the worker thread. For example, a failed page 3 leaves `nowLoadedPage`
						// at 2. A failed page 1 leaves it at 1.
						if (page > 1) nowLoadedPage = page - 1;
						isReading = false;
						// This message carries no page number. The handler only reports the error
						// and handles a pending refresh.
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}

					// A pull that arrives during this load also sets this flag, so this thread can
					// end the animation for it.
					if (isRefreshing)
					{
						try
						{
							sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						isRefreshing = false;
						handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
					}
				}
			};
			mThread.start();
		}
	}
	private void loadOnlineData(final int page) throws Exception
	{
		String strWords = null;
		// The search is called with no words and with both type and area set to 0.
		int intType = 0, intArea = 0;
		final List<ExamPaperInfo> newDatas = cwService.getSearchPaper(page, strWords, intType, intArea);
		// A null list means the load failed. Throwing routes it to the error branch in `run()`.
		if (newDatas == null) throw new Exception("load refused"); // flag other than 1: a failed load
		if (cwService.isLoadingAll()) handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// `isReading` is cleared first so the guard in `loadInfo` lets the restart
				// through. The page just fetched is thrown away.
				if (isRefreshPending)
				{// 加载期间收到刷新，丢弃本次数据并从第一页重新加载
					isRefreshPending = false;
					isReading = false;
					nowLoadedPage = 1;
					loadInfo(nowLoadedPage);
					return;
				}
				// Page 1 replaces the list and later pages append to it.
				if (page == 1)
				{
					flLoading.setVisibility(View.GONE);
					dataLists.clear();
				}
				dataLists.addAll(newDatas);
				adapter.onDataChange(dataLists);
				// Clearing `isReading` here, after the merge, keeps a second load from overlapping
				// this one.
				isReading = false;
			}
		});
	}
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener
	{
		@Override
		public void onRefresh()
		{
			// The flag is set even when the reload is deferred, so the thread already running ends
			// the animation once its load returns.
			isRefreshing = true;
			if (isReading)
			{
				// The current load is left to finish, and its completion triggers the reload.
				isRefreshPending = true;
				return;
			}
			nowLoadedPage = 1;
			loadInfo(nowLoadedPage);
		}
		@Override
		public void onLoading()
		{
			// Only one page at a time is requested, and none once the service reports that
			// everything is loaded. The counter moves before the call.
			if (!cwService.isLoadingAll() && !isReading)
			{
				lvContent.showLoadingView();
				nowLoadedPage++;
				loadInfo(nowLoadedPage);
			}
		}
	}
	// ==============================================================handle消息类
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case Global.REFRESHING_COMPLETE:
				lvContent.notifyRefreshFinished();
				break;

			case Global.NET_EXCEPTION_CODE:// 在线加载错误
				ToastTool.showToast("网络连接异常", ExamStudentIndexActivity.this);
				lvContent.hiddenLoadBar();
				// With no rows to show, the loading view comes back in place of the empty list.
				if (dataLists.size() < 1) flLoading.setVisibility(View.VISIBLE);
				// A pull that arrived during the failed load is honoured now. `isReading` was
				// already cleared on the worker, so `loadInfo` can proceed.
				if (isRefreshPending)
				{
					isRefreshPending = false;
					nowLoadedPage = 1;
					loadInfo(nowLoadedPage);
				}
				break;

			case Global.LOADING_ALL_COMPLETE:
				lvContent.hiddenLoadBar();
				break;
			}
		}
	};
	// ==============================================================按钮点击事件监听器类
	private class ClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.llbtnBack:// 返回
				finish();
				break;

			case R.id.exam_index_rlExam:// 每个图标的跳转点击事件
			{
				Intent intent = new Intent(ExamStudentIndexActivity.this, ExamStudentExamListActivity.class);
				startActivityForResult(intent, 1);
				break;
			}

			case R.id.exam_index_rlTest:// 每个图标的跳转点击事件
			{
				Intent intent = new Intent(ExamStudentIndexActivity.this, ExamSelfTestListActivity.class);
				startActivityForResult(intent, 1);
				break;
			}

			case R.id.exam_index_rlSearch:
			{
				Intent intent = new Intent(ExamStudentIndexActivity.this, ExamSearchActivity.class);
				// The general search tile passes `intoType` 0 and no `typeName`. Every tile passes
				// `isTeacherInto` as false.
				intent.putExtra("intoType", 0);
				intent.putExtra("isTeacherInto", false);
				startActivityForResult(intent, 1);
				break;
			}

			case R.id.exam_index_rlGaodeng:
			{
				Intent intent = new Intent(ExamStudentIndexActivity.this, ExamSearchActivity.class);
				// Each level tile passes its own `intoType` and a `typeName` label. The 高中, 初中 and
				// 小学 tiles all pass 5 and differ only in `typeName`.
				intent.putExtra("intoType", 2);
				intent.putExtra("isTeacherInto", false);
				intent.putExtra("typeName", "高等");
				startActivityForResult(intent, 1);
				break;
			}
			
			case R.id.exam_index_rlGaozhi:
			{
				Intent intent = new Intent(ExamStudentIndexActivity.this, ExamSearchActivity.class);
				intent.putExtra("intoType", 3);
				intent.putExtra("isTeacherInto", false);
				intent.putExtra("typeName", "高职");
				startActivityForResult(intent, 1);
				break;
			}
			
			case R.id.exam_index_rlZhongzhi:
			{
				Intent intent = new Intent(ExamStudentIndexActivity.this, ExamSearchActivity.class);
				intent.putExtra("intoType", 4);
				intent.putExtra("isTeacherInto", false);
				intent.putExtra("typeName", "中职");
				startActivityForResult(intent, 1);
				break;
			}
			
			case R.id.exam_index_rlGaozhong:
			{
				Intent intent = new Intent(ExamStudentIndexActivity.this, ExamSearchActivity.class);
				intent.putExtra("intoType", 5);
				intent.putExtra("isTeacherInto", false);
				intent.putExtra("typeName", "高中");
				startActivityForResult(intent, 1);
				break;
			}
			
			case R.id.exam_index_rlChuzhong:
			{
				Intent intent = new Intent(ExamStudentIndexActivity.this, ExamSearchActivity.class);
				intent.putExtra("intoType", 5);
				intent.putExtra("isTeacherInto", false);
				intent.putExtra("typeName", "初中");
				startActivityForResult(intent, 1);
				break;
			}
			
			case R.id.exam_index_rlXiaoxue:
			{
				Intent intent = new Intent(ExamStudentIndexActivity.this, ExamSearchActivity.class);
				intent.putExtra("intoType", 5);
				intent.putExtra("isTeacherInto", false);
				intent.putExtra("typeName", "小学");
				startActivityForResult(intent, 1);
				break;
			}
			
			case R.id.exam_index_rlYouer:
			{
				Intent intent = new Intent(ExamStudentIndexActivity.this, ExamSearchActivity.class);
				intent.putExtra("intoType", 6);
				intent.putExtra("isTeacherInto", false);
				intent.putExtra("typeName", "幼教");
				startActivityForResult(intent, 1);
				break;
			}
			
			case R.id.exam_index_rlKaifang:
			{
				Intent intent = new Intent(ExamStudentIndexActivity.this, ExamSearchActivity.class);
				intent.putExtra("intoType", 7);
				intent.putExtra("isTeacherInto", false);
				intent.putExtra("typeName", "开放");
				startActivityForResult(intent, 1);
				break;
			}
			
			
			}
		}
	}
}
