/*
 * Shows the student's received exams as a paged, pull-to-refresh list. `loadInfo` fetches pages
 * from `ExamService` on a worker thread, and the results are merged into `dataLists` on the main
 * thread through `handler`. `isReading` lets only one load run at a time. A pull resets to page 1,
 * scrolling to the end asks for the next page, and failures or "everything loaded" come back as
 * handler messages. Tapping a row opens the detail screen for a result, and result code 4 reloads
 * from page 1.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamExamDetail;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：学生用-我收到的的考试面板
 * 
 */
public class ExamStudentExamListActivity extends Activity
{
	private LinearLayout llbtnBack;
	private BravarioFaceView faceView;
	private RefreshListView lvContent;
	private ReceiveExamListAdapter adapter;
	private ExamService cwService;
	public List<ExamExamDetail> dataLists;
	/**
	 * Set by `onRefresh`. After its load, the worker thread clears it after a one-second pause and
	 * then posts the message that ends the list's refresh animation.
	 */
	private boolean isRefreshing = false;// 是否正在下拉刷新
	/**
	 * Set before a worker starts. It is cleared on the main thread after a successful merge, or on
	 * the worker when the load fails.
	 */
	private boolean isReading = false;// 是否正在读取
	private int nowLoadedPage = 1;// 现在已经读取到的页

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// `FLAG_TRANSLUCENT_STATUS` exists from API 19 (KITKAT), which is why the call is gated on
		// the SDK level.
		if (Build.VERSION.SDK_INT >= 19)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.exam_activity_student_myexam_list);
		lvContent = (RefreshListView) findViewById(R.id.exam_list_lvContent);
		faceView = (BravarioFaceView) findViewById(R.id.faceView);

		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		initData();

	}

	private void initData()
	{
		cwService = new ExamService();
		adapter = new ReceiveExamListAdapter(this, dataLists, R.layout.exam_item_student_exam_list);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tapped row is kept in a field, and only its id is passed on to the detail
				// screen.
				nowOpDetail = (ExamExamDetail) parent.getItemAtPosition(position);
				Intent i = new Intent(ExamStudentExamListActivity.this, ExamExamDetailActivity.class);
				i.putExtra("infoId", nowOpDetail.getId());
				Log.e("infoIdnowOpDetail", "" + nowOpDetail.getId());
				// Request code 1 has no effect on the reply, because `onActivityResult` looks only
				// at the result code.
				startActivityForResult(i, 1);
			}
		});
		lvContent.hiddenLoadBar();
		if (dataLists == null)
		{
			dataLists = new ArrayList<ExamExamDetail>();
		} else { faceView.setVisibility(View.GONE); }
		nowLoadedPage = 1;
		loadInfo(nowLoadedPage);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)// requestCode标识请求的标志
	{
		// A result code of 4 from the detail screen reloads from page 1 unless a load is running.
		// Other result codes leave the list as it is.
		if (resultCode == 4 && !isReading)
		{

			nowLoadedPage = 1;
			loadInfo(nowLoadedPage);
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	/** 从在线加载数据 **/
	private void loadInfo(final int page)
	{
		// A call made while a load is running is dropped, not queued.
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
						// `isReading` is cleared before the error is reported so the next load can
						// start. `arg1` carries the failed page number so the handler can roll the
						// page counter back.
						isReading = false;
						handler.sendMessage(handler.obtainMessage(ErrorCode_OnlineLoadFalse, page, 0));
					}

					// This runs after both success and failure, so a pull always ends its
					// animation.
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
						handler.sendEmptyMessage(ErrorCode_LvContentRefreshFinished);
					}
				}
			};
			mThread.start();
		}
	}
	private void loadOnlineData(final int page) throws Exception
	{
		final List<ExamExamDetail> newDatas = cwService.getMyRcvExamTimeline(page);
		if (newDatas == null) throw new Exception("load refused"); // flag other than 1: a failed load
		// When the service reports that every item has been fetched, the load bar is hidden and
		// `onLoading` stops asking for pages.
		if (cwService.isLoadingAll()) handler.sendEmptyMessage(ErrorCode_OnlineGetAllData);

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Page 1 replaces the list and later pages append. For example, 10 rows from page
				// 1 plus 10 from page 2 gives 20 rows.
				if (page == 1)
				{
					faceView.setVisibility(View.GONE);
					dataLists.clear();
				}
				dataLists.addAll(newDatas);
				adapter.onDataChange(dataLists);
				// `isReading` is cleared only after the merge, so a new load cannot start before
				// the previous page is in the list.
				isReading = false;
			}
		});
	}

	// 自定义ListView操作监听器类
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener
	{
		@Override
		public void onRefresh()
		{
			// A pull during a running load ends the animation at once, and no reload follows.
			if (isReading)
			{
				lvContent.notifyRefreshFinished();
				return;
			}
			nowLoadedPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadedPage);
		}
		@Override
		public void onLoading()
		{
			// The counter is increased before the load. For example, 2 becomes 3, and page 3 is
			// requested.
			if (!cwService.isLoadingAll() && !isReading)
			{
				lvContent.showLoadingView();
				nowLoadedPage++;
				loadInfo(nowLoadedPage);
			}
		}
	}
	// 定义错误代码常量
	final static int ErrorCode_LvContentRefreshFinished = 1988;// 刷新完毕
	final static int ErrorCode_OnlineLoadFalse = 99;// 在线加载错误
	final static int ErrorCode_OnlineGetAllData = 1999;// 在线已全部读取完毕
	private ExamExamDetail nowOpDetail;

	// Handler消息处理类
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case ErrorCode_LvContentRefreshFinished:
				lvContent.notifyRefreshFinished();
				break;

			case ErrorCode_OnlineLoadFalse:
				ToastTool.showToast("网络连接异常", ExamStudentExamListActivity.this);
				lvContent.hiddenLoadBar();
				// The counter is rolled back only if it still names the failed page and that page
				// is above 1. For example, if page 3 fails while `nowLoadedPage` is 3, it drops to
				// 2 and the next scroll retries page 3.
				if (msg.arg1 > 1 && msg.arg1 == nowLoadedPage)
				{
					nowLoadedPage--;
				}
				// With nothing loaded, the face view replaces the empty list with a failure
				// message.
				if (dataLists.size() < 1)
				{
					faceView.setVisibility(View.VISIBLE);
					faceView.setFailed();
					faceView.setMsg("载入失败，请刷新尝试...");
				}
				break;

			case ErrorCode_OnlineGetAllData:
				lvContent.hiddenLoadBar();
				break;
				
			default:
				break;
			}
		}
	};

}
