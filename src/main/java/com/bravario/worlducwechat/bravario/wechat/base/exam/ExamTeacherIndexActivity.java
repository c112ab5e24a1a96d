/*
 * Shows a teacher home screen: a pull-to-refresh, load-more list of exam papers under a header of
 * tiles that open search, list and category screens. Each load runs on a background thread from
 * loadInfo, which calls loadOnlineData to fetch one page through ExamService. The merge into the
 * static dataLists and the adapter update are posted back to the main thread. Handler messages
 * drive the list's refresh, load-bar and error states. The flags isReading and isRefreshing, and
 * the page counter, are shared between the main thread and the loader thread and decide whether a
 * new load may start.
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
 * 教师子版块首页
 */
public class ExamTeacherIndexActivity extends Activity {
	// 界面元素
	private LinearLayout llbtnBack;
	private RefreshListView lvContent;
	private LinearLayout exam_index_llSearch;
	private RelativeLayout exam_index_rlExam,exam_index_rlExamPaper,exam_index_rlTest,exam_index_rlCollection
						  ,exam_index_rlGaodeng,exam_index_rlGaozhi,exam_index_rlZhongzhi,exam_index_rlGaozhong
						  ,exam_index_rlChuzhong,exam_index_rlXiaoxue,exam_index_rlYouer,exam_index_rlKaifang;
	/**
	 * Full-screen loading view, shown while the list has no items; it is hidden once page 1
	 * arrives and shown again after a network error if the list is still empty.
	 */
	private ListAniImageView flLoading;
	// 适配器
	private TeacherIndexAdapter adapter;
	// 服务
	private ExamService cwService;
	private boolean isRefreshing = false;
	private boolean isReading = false;
	/**
	 * Highest page requested so far, starting at 1; load-more advances it before loading, and
	 * refresh resets it to 1.
	 */
	private int nowLoadedPage = 1;

	/**
	 * Static, so the loaded papers outlive this activity and are shown at once when the screen is
	 * opened again, before the fresh page 1 replaces them.
	 */
	public static List<ExamPaperInfo> dataLists;

	// 99: 网络异常, 1988: 刷新完成, 1999: 已全部加载
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("网络连接异常", ExamTeacherIndexActivity.this);
				lvContent.hiddenLoadBar();
				// On a failed load with nothing to show, the placeholder view comes back instead
				// of an empty list.
				if (dataLists.size() < 1) {
					flLoading.setVisibility(View.VISIBLE);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_index_teacher);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleBlue));//设置状态栏颜色
		initView();
		initData();
	}
	
	//初始化UI
	private void initView() {
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		flLoading = (ListAniImageView) findViewById(R.id.flLoading);
		lvContent = (RefreshListView) findViewById(R.id.exam_index_lvContent);
		//添加ListView头布局
		View headerView = getLayoutInflater().inflate(R.layout.exam_view_index_teacher_topview, null);
		// The header is added as not selectable, so taps on it never reach the item click
		// listener; only the tiles' own click listeners handle them.
		lvContent.addHeaderView(headerView,null,false);
		lvContent.setHeaderDividersEnabled(false);//去掉顶部分割线
		
		exam_index_llSearch = (LinearLayout) findViewById(R.id.exam_index_llSearch);
		exam_index_rlExam = (RelativeLayout) findViewById(R.id.exam_index_rlExam);
		exam_index_rlExamPaper = (RelativeLayout) findViewById(R.id.exam_index_rlExamPaper);
		exam_index_rlTest = (RelativeLayout) findViewById(R.id.exam_index_rlTest);
		exam_index_rlCollection = (RelativeLayout) findViewById(R.id.exam_index_rlCollection);
		exam_index_rlGaodeng = (RelativeLayout) findViewById(R.id.exam_index_rlGaodeng);
		exam_index_rlGaozhi = (RelativeLayout) findViewById(R.id.exam_index_rlGaozhi);
		exam_index_rlZhongzhi = (RelativeLayout) findViewById(R.id.exam_index_rlZhongzhi);
		exam_index_rlGaozhong = (RelativeLayout) findViewById(R.id.exam_index_rlGaozhong);
		exam_index_rlChuzhong = (RelativeLayout) findViewById(R.id.exam_index_rlChuzhong);
		exam_index_rlXiaoxue = (RelativeLayout) findViewById(R.id.exam_index_rlXiaoxue);
		exam_index_rlYouer = (RelativeLayout) findViewById(R.id.exam_index_rlYouer);
		exam_index_rlKaifang = (RelativeLayout) findViewById(R.id.exam_index_rlKaifang);
		//适配器
		adapter = new TeacherIndexAdapter(this,dataLists, R.layout.exam_item_index_teacher,true);
		lvContent.setAdapter(adapter);
		// 加载更多监听器
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		// 点击某一项目监听器
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getItemAtPosition goes through the adapter wrapped around the header, so the
				// position already counts the header row and maps to the right paper.
				ExamPaperInfo paperInfo = (ExamPaperInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(ExamTeacherIndexActivity.this, ExamPaperDetailActivity.class);
				intent.putExtra("paperId", paperInfo.getId());
				startActivity(intent);
			}
		});
		//button按键监听
		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		exam_index_llSearch.setOnClickListener(clickListener);
		exam_index_rlExam.setOnClickListener(clickListener);
		exam_index_rlExamPaper.setOnClickListener(clickListener);
		exam_index_rlTest.setOnClickListener(clickListener);
		exam_index_rlCollection.setOnClickListener(clickListener);
		exam_index_rlGaodeng.setOnClickListener(clickListener);
		exam_index_rlGaozhi.setOnClickListener(clickListener);
		exam_index_rlZhongzhi.setOnClickListener(clickListener);
		exam_index_rlGaozhong.setOnClickListener(clickListener);
		exam_index_rlChuzhong.setOnClickListener(clickListener);
		exam_index_rlXiaoxue.setOnClickListener(clickListener);
		exam_index_rlYouer.setOnClickListener(clickListener);
		exam_index_rlKaifang.setOnClickListener(clickListener);
	}
	
	//初始化数据
	private void initData() {
		cwService = new ExamService();
		// An existing static list means papers from an earlier visit are still there to show, so
		// the loading view is hidden straight away.
		if (dataLists == null) {
			dataLists = new ArrayList<ExamPaperInfo>();
		} else {
			flLoading.setVisibility(View.GONE);
		}
		
		// 加载最新数据
		nowLoadedPage = 1;
		// Page 1 always reloads on create, and its result replaces whatever the static list kept.
		loadInfo(nowLoadedPage);
		//读取科目列表
		ExamSubjectInfo.loadSubjectDatas(false);
	}
	//加载网络数据
	private void loadInfo(final int page) {
		// Only one load thread runs at a time; a call made while one is in flight is dropped, not
		// queued.
		if (!isReading) {
			isReading = true;
			new Thread() {
				@Override
				public void run() {
					try {
						loadOnlineData(page);// 网络数据刷新
					} catch (Exception e) {
						e.printStackTrace();
						// On failure the flag is reset here because the posted runnable that
						// normally resets it never runs. A failed later page is handed back so
						// the next load-more asks for it again.
						if (page > 1 && nowLoadedPage == page) {
							nowLoadedPage = page - 1;
						}
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}
					// The refresh header is held open for one more second after the load ends,
					// whether it succeeded or failed, before the list is told the refresh is
					// finished.
					if (isRefreshing) {
						try {
							sleep(1000L);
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

	//读取指定页的试卷并在主线程更新列表
	private void loadOnlineData(final int page) throws Exception {
		// Runs on the loader thread, so any exception here propagates to the catch in loadInfo.
		final List<ExamPaperInfo> newDatas = cwService.getSearchPaper(page, null, 0, 0);
		// A null page is turned into an exception so it takes the same failure path as a network
		// error: a toast, the load bar hidden, and the page counter rolled back.
		if (newDatas == null) throw new Exception("load refused"); // flag other than 1: a failed load
		// The service reports after this fetch whether the last page has been reached; the list
		// then hides its load bar, and onLoading stops asking for more.
		if (cwService.isLoadingAll()) {
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 replaces the list's contents and later pages append. For example, after
				// pages 1 and 2 a refresh clears both and keeps only the new page 1.
				if (page == 1) {
					flLoading.setVisibility(View.GONE);
					dataLists.clear();
				}
				dataLists.addAll(newDatas);
				adapter.onDataChange(dataLists);
				// isReading is cleared only here, on the main thread after the merge, so no later
				// load can start before this page is in the list.
				isReading = false;
			}
		});
	}
	
	/**
	 * 页面事件绑定,包括按钮单击
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Every screen is opened with request code 1.
			switch (v.getId()) {
			// 标题返回按钮监听
			case R.id.llbtnBack:
				finish();
				break;
			case R.id.exam_index_rlExam:
				//考试列表
				Intent intent = new Intent(ExamTeacherIndexActivity.this, ExamTeacherExamListActivity.class);
				startActivityForResult(intent, 1);	
				break;
			case R.id.exam_index_rlTest://自测题
				Intent it = new Intent(ExamTeacherIndexActivity.this, ExamSelfTestListActivity.class);
				startActivityForResult(it, 1);
				break;
			// Search opens with intoType 0 and no typeName, unlike the category tiles below.
			case R.id.exam_index_llSearch://搜索
				Intent itSearch = new Intent(ExamTeacherIndexActivity.this, ExamSearchActivity.class);
				itSearch.putExtra("intoType", 0);
				itSearch.putExtra("isTeacherInto", true);
				startActivityForResult(itSearch, 1);
				break;
			case R.id.exam_index_rlExamPaper://试卷
				Intent itTeacherList = new Intent(ExamTeacherIndexActivity.this, ExamTeacherPaperListActivity.class);
				startActivityForResult(itTeacherList, 1);
				break;
			case R.id.exam_index_rlCollection://收藏
				Intent itAblum = new Intent(ExamTeacherIndexActivity.this, ExamTeacherCollectListActivity.class);
				startActivityForResult(itAblum, 1);
				break;
			// Each category tile opens the same search screen with its own intoType and its
			// display name as typeName. 高中, 初中 and 小学 all send intoType 5 and differ only in
			// typeName.
			case R.id.exam_index_rlGaodeng://高等
				Intent itTypeGaodeng = new Intent(ExamTeacherIndexActivity.this, ExamSearchActivity.class);
				itTypeGaodeng.putExtra("intoType", 2);
				itTypeGaodeng.putExtra("isTeacherInto", true);
				itTypeGaodeng.putExtra("typeName", "高等");
				startActivityForResult(itTypeGaodeng, 1);
				break;
			case R.id.exam_index_rlGaozhi://高职
				Intent itTypeGaozhi = new Intent(ExamTeacherIndexActivity.this, ExamSearchActivity.class);
				itTypeGaozhi.putExtra("intoType", 3);
				itTypeGaozhi.putExtra("isTeacherInto", true);
				itTypeGaozhi.putExtra("typeName", "高职");
				startActivityForResult(itTypeGaozhi, 1);
				break;
			case R.id.exam_index_rlZhongzhi://中职
				Intent itTypeZhongzhi = new Intent(ExamTeacherIndexActivity.this, ExamSearchActivity.class);
				itTypeZhongzhi.putExtra("intoType", 4);
				itTypeZhongzhi.putExtra("isTeacherInto", true);
				itTypeZhongzhi.putExtra("typeName", "中职");
				startActivityForResult(itTypeZhongzhi, 1);
				break;
			case R.id.exam_index_rlGaozhong://高中
				Intent itTypeGaozhong = new Intent(ExamTeacherIndexActivity.this, ExamSearchActivity.class);
				itTypeGaozhong.putExtra("intoType", 5);
				itTypeGaozhong.putExtra("isTeacherInto", true);
				itTypeGaozhong.putExtra("typeName", "高中");
				startActivityForResult(itTypeGaozhong, 1);
				break;
			case R.id.exam_index_rlChuzhong://初中
				Intent itTypeChuzhong = new Intent(ExamTeacherIndexActivity.this, ExamSearchActivity.class);
				itTypeChuzhong.putExtra("intoType", 5);
				itTypeChuzhong.putExtra("isTeacherInto", true);
				itTypeChuzhong.putExtra("typeName", "初中");
				startActivityForResult(itTypeChuzhong, 1);
				break;
			case R.id.exam_index_rlXiaoxue://小学
				Intent itTypeXiaoxue = new Intent(ExamTeacherIndexActivity.this, ExamSearchActivity.class);
				itTypeXiaoxue.putExtra("intoType", 5);
				itTypeXiaoxue.putExtra("isTeacherInto", true);
				itTypeXiaoxue.putExtra("typeName", "小学");
				startActivityForResult(itTypeXiaoxue, 1);
				break;
			case R.id.exam_index_rlYouer://幼教
				Intent itTypeYouer = new Intent(ExamTeacherIndexActivity.this, ExamSearchActivity.class);
				itTypeYouer.putExtra("intoType", 6);
				itTypeYouer.putExtra("isTeacherInto", true);
				itTypeYouer.putExtra("typeName", "幼教");
				startActivityForResult(itTypeYouer, 1);
				break;
			case R.id.exam_index_rlKaifang://开放
				Intent itTypeKaifang = new Intent(ExamTeacherIndexActivity.this, ExamSearchActivity.class);
				itTypeKaifang.putExtra("intoType", 7);
				itTypeKaifang.putExtra("isTeacherInto", true);
				itTypeKaifang.putExtra("typeName", "开放");
				startActivityForResult(itTypeKaifang, 1);
				break;
			default:
				break;
			}
		}
	}

	// 顶部刷新、底部加载List监听器
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {
		@Override
		public void onRefresh() {
			// When a load is already running, the pull-down animation is closed at once so it does
			// not hang waiting for a 1988 message that this gesture will not produce.
			if (isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			nowLoadedPage = 1;
			// Set before loadInfo, so the loader thread sees it and sends 1988 when it ends.
			isRefreshing = true;
			loadInfo(nowLoadedPage);
		}

		@Override
		public void onLoading() {
			// Load-more only runs when more pages remain and no load is in flight. For example,
			// with pages 1 and 2 loaded the counter goes to 3 and page 3 is requested. If that
			// load fails, the catch in loadInfo sets the counter back to 2, so the next scroll
			// asks for page 3 again.
			if (!cwService.isLoadingAll() && !isReading) {
				lvContent.showLoadingView();// 加载进度条显示
				nowLoadedPage++;
				loadInfo(nowLoadedPage);
			}
		}
	}
}
