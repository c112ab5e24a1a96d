/*
 * Shows a paged list of exam papers filtered by a category type, a sub-column id and a search
 * keyword. initData reads the intent extras and either reuses the static dataLists (copied from
 * the teacher index screen, or kept from an earlier visit with the same intoType) or fetches page
 * 1. Every fetch goes through loadInfo, which runs the network call on a worker thread while
 * isReading is set; loadOnlineData then posts the result to the main thread, where a result whose
 * filters no longer match eType, eId and key is dropped and reloaded. Keyword search, popup column
 * picks, pull-to-refresh and scroll-to-load each reset or advance nowLoadedPage before calling
 * loadInfo.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPaperInfo;
import com.bravario.worlducwechat.bravario.wechat.model.EnterpriseInfo;
import com.bravario.worlducwechat.bravario.wechat.model.EnterpriseType;
import com.bravario.worlducwechat.bravario.wechat.view.ClearEditText;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业搜索界面
 */
public class ExamSearchActivity extends Activity {

	private RelativeLayout rlMask; // 遮罩层
	private LinearLayout llbtnBack, llInfo; // 返回按钮、切换类别按钮
	private RefreshListView lvContent; // 主界面列表
	private LinearLayout llSearch; // 搜索按钮
	private ClearEditText etSearch; // 搜索框
	private CommonAdapter<ExamPaperInfo> adapter; // 适配器
	private ImageCheckBox cbSearchName; // 切换类别按钮
	private View vBorder; // 底边线
	private TextView tvLoadingInfo, tvSearchName; // 加载信息文字
	private ListAniImageView flLoading; // 加载动画
	private SearchPopupWindow sPopupWindow; // 弹出框
	/**
	 * Static, so the column tree is built once by initColumns and then reused by later instances
	 * of this screen.
	 */
	public static List<EnterpriseType> oneColumnDatas; // 顶部一级栏目数据
	/**
	 * Static and shared across instances; initData relies on it surviving between visits so that
	 * it can decide whether to reuse it.
	 */
	public static List<ExamPaperInfo> dataLists; // 主界面数据
	/**
	 * isReading is set before a request starts. It is cleared on the main thread once results are
	 * applied, or in the worker's catch block on failure, and no new load starts while it is true.
	 * isRefreshing makes the worker wait and then send REFRESHING_COMPLETE.
	 */
	private boolean isRefreshing = false, isReading = false; // 分页加载所用参数，标记读取以及刷新状态
	/**
	 * eType and eId are passed to getSearchPaper as the type and id filters; both start at 0 until
	 * a category is chosen.
	 */
	private int nowLoadedPage = 1, eType, eId; // 分页加载所用参数，表示当前已加载页数
	private String key; // 搜索关键字
	/**
	 * Static record of the previous visit's intoType; the cached dataLists is kept only when the
	 * same non-zero intoType comes in again.
	 */
	public static int lastIntoType;

	private ExamService cwService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_activity_search);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleBlue));
		initView();
		initData();// 获取数据
	}

	/**
	 * 初始化布局控件
	 */
	private void initView() {
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llInfo = (LinearLayout) findViewById(R.id.exam_search_llInfo);
		cbSearchName = (ImageCheckBox) findViewById(R.id.exam_search_cbSearchName);
		rlMask = (RelativeLayout) findViewById(R.id.rlMask);
		vBorder = findViewById(R.id.exam_search_vBorder);
		flLoading = (ListAniImageView) findViewById(R.id.flLoading);
		tvLoadingInfo = (TextView) findViewById(R.id.tvLoadingInfo);
		tvSearchName = (TextView) findViewById(R.id.exam_search_tvSearchName);
		lvContent = (RefreshListView) findViewById(R.id.exam_search_lvContent);
		etSearch = (ClearEditText) findViewById(R.id.exam_search_etSearch);
		llSearch = (LinearLayout) findViewById(R.id.exam_search_llSearch);

		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExamPaperInfo paperInfo = (ExamPaperInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(ExamSearchActivity.this, ExamPaperDetailActivity.class);
				intent.putExtra("paperId", paperInfo.getId());
				startActivity(intent);
			}
		});
		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		llSearch.setOnClickListener(clickListener);
		llInfo.setOnClickListener(clickListener);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchData(v.getText().toString());
				}
				// Returning false leaves the editor action unconsumed, so the default handling
				// still runs after the search starts.
				return false;
			}
		});
	}

	/**
	 * 初始化数据，即列表数据与顶部栏目数据
	 */
	private void initData() {
		cwService = new ExamService();
		// Defaults to true when the extra is absent, which selects the teacher adapter below.
		boolean isTeacherInto = getIntent().getBooleanExtra("isTeacherInto", true);
		int intoType = getIntent().getIntExtra("intoType", -1); // 判断从哪个类别跳转而来
		// With no intoType extra (-1), dataLists keeps whatever the static field holds; if that is
		// null, the check below fetches page 1.
		if (intoType > -1) {
			// Type 0 always starts from a new list: the teacher path fills it from the teacher
			// index screen without a request, and the student path requests page 1.
			if (intoType == 0) {
				dataLists = new ArrayList<ExamPaperInfo>();
				lastIntoType = intoType;
				if (isTeacherInto) {
					// 如果是老师跳转而来，直接获取老师主页界面的数据进行展示
					dataLists.addAll(ExamTeacherIndexActivity.dataLists);
				} else {
					// 如果是学生主页跳转而来，直接调用加载数据方法，但必须首先清空dataLists（重新创建对象）
					loadInfo(nowLoadedPage);
				}
			} else {
				// Switching category drops the cached list so it is fetched again below. For
				// example, opening with intoType 3 twice in a row reuses the first visit's list.
				if (lastIntoType != intoType) {
					dataLists = null;
				}
				lastIntoType = intoType;
				// Later fetches use eType as their type filter; eId stays 0, so the whole category
				// is loaded.
				eType = intoType; // 将进入类别赋给参数，以便加载展示相应数据
				tvSearchName.setText(getIntent().getStringExtra("typeName") + "-最新");
			}
		}
		if (isTeacherInto) {
			adapter = new TeacherIndexAdapter(this, dataLists, R.layout.exam_item_search_teacher, false); // 初始化adapter
		} else {
			adapter = new StudentIndexAdapter(this, dataLists, R.layout.exam_item_search_student, false); // 初始化adapter
		}
		lvContent.setAdapter(adapter); // 设置adapter
		// Reset here as well because the intoType 0 student path may already have started its
		// page-1 load; that list is non-null, so no second load starts below.
		nowLoadedPage = 1; // 重置已加载页数
		if (dataLists == null) { // 如果没有数据，则从网络获取数据
			dataLists = new ArrayList<ExamPaperInfo>();
			loadInfo(nowLoadedPage);
		} else {
			flLoading.setVisibility(View.GONE);
		}
		initColumns();
	}

	/**
	 * 初始化顶部栏目数据，供点击顶部弹出框使用
	 */
	private void initColumns() {
		// The column list is built once per process. Only the first entry is given an explicit
		// child list, a single column with id 0.
		if (oneColumnDatas == null) {
			EnterpriseInfo tInfo = new EnterpriseInfo(0, "最新", 0);
			List<EnterpriseInfo> allChilds = new ArrayList<EnterpriseInfo>();
			allChilds.add(tInfo);
			oneColumnDatas = new ArrayList<EnterpriseType>();
			oneColumnDatas.add(new EnterpriseType(0, "全部", 0, allChilds));
			oneColumnDatas.add(new EnterpriseType(1, "高等", 2));
			oneColumnDatas.add(new EnterpriseType(2, "高职", 3));
			oneColumnDatas.add(new EnterpriseType(7, "中职", 4));
			oneColumnDatas.add(new EnterpriseType(8, "高中", 5));
			oneColumnDatas.add(new EnterpriseType(3, "初中", 5));
			oneColumnDatas.add(new EnterpriseType(4, "小学", 5));
			oneColumnDatas.add(new EnterpriseType(5, "幼教", 6));
			oneColumnDatas.add(new EnterpriseType(6, "开放", 7));
		}

		// The popup is created once per activity, and its listeners stay bound to this instance's
		// views.
		if (sPopupWindow == null) {
			sPopupWindow = new SearchPopupWindow(this, oneColumnDatas);
			sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					rlMask.setVisibility(View.GONE);
					// Toggles the checkbox back; this pairs with the toggle made when the popup is
					// opened from llInfo.
					cbSearchName.changeState();
				}
			});
			sPopupWindow.setOnColumnsClickListener(new SearchPopupWindow.OnColumnsClickListener() {
				@Override
				public void onTwoLevelColumnsClick(int olType, int tlId, String olName, String tlName) {
					// 1.将类别置于展示类别的TextView中
					tvSearchName.setText(olName + "-" + tlName);
					// 2.清空关键字
					key = null;
					// Clears the keyword so that the new column is loaded without a text filter.
					etSearch.setText(null);
					// 3.清空数据与显示
					flLoading.setVisibility(View.VISIBLE);
					tvLoadingInfo.setVisibility(View.GONE);
					dataLists.clear();
					adapter.notifyDataSetChanged();
					// 4.赋值类别与页码
					eType = olType;
					eId = tlId;
					// If a load is already running, the loadInfo call below does nothing. The
					// running request's result then fails the filter check in loadOnlineData,
					// which reloads page 1 with these new values.
					nowLoadedPage = 1;
					// 5.获取数据
					loadInfo(nowLoadedPage);
				}
			});
		}
	}

	/**
	 * 界面控件事件监听器
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
				break;
			case R.id.exam_search_llSearch:
				searchData(etSearch.getText().toString());
				break;
			case R.id.exam_search_llInfo:
				// Opens the popup only when the checkbox is unchecked; the dismiss listener
				// unchecks it again.
				if (!cbSearchName.isCheck()) {
					cbSearchName.changeState();
					rlMask.setVisibility(View.VISIBLE);
					sPopupWindow.showAsDropDown(vBorder);
				}
				break;
			}

		}
	}

	/**
	 * 根据搜索内容查询所需作业数据
	 * 
	 * @param text
	 *            搜索关键字
	 */
	private void searchData(String text) {
		// Nothing happens when StringUtil.emptyObject reports the text as empty, so the list and
		// keyword stay as they are.
		if (!StringUtil.emptyObject(text)) {
			dataLists.clear();
			adapter.notifyDataSetChanged();
			flLoading.setVisibility(View.VISIBLE);
			tvLoadingInfo.setVisibility(View.GONE);
			// Scrolls back to the top so that the new results are shown from their first row.
			lvContent.setSelection(0);
			nowLoadedPage = 1;
			// key is set before loadInfo so the worker captures it; an in-flight request started
			// with the old key gets rejected and reloaded.
			key = text;
			loadInfo(nowLoadedPage);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(lvContent.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage and posted
	 * runnables run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("网络连接异常", ExamSearchActivity.this);
				lvContent.hiddenLoadBar();
				// The empty-state text replaces the spinner only when nothing is shown yet; rows
				// that are already loaded stay visible after a failed page.
				if (dataLists.size() <= 0) {
					flLoading.setVisibility(View.GONE);
					tvLoadingInfo.setVisibility(View.VISIBLE);
				}
				break;
			case Global.REFRESHING_COMPLETE:
				// 完成刷新操作，恢复界面
				lvContent.notifyRefreshFinished();
				break;
			case Global.LOADING_ALL_COMPLETE:
				lvContent.hiddenLoadBar();
				break;
			}
		}

	};

	/**
	 * 从网络读取作业数据
	 * 
	 * @param page
	 *            要加载的页码
	 */
	private void loadInfo(final int page) {
		if (!isReading) {
			isReading = true;
			// The filters are copied so that loadOnlineData can compare them with the current
			// state when the result arrives.
			final int loadType = eType, loadId = eId;
			final String loadKey = key;
			new Thread() {
				@Override
				public void run() {
					try {
						// 调用接口加载新数据
						loadOnlineData(page, loadType, loadId, loadKey);
					} catch (Exception e) {
						e.printStackTrace();
						// Only pages above 1 are rolled back, and only if nowLoadedPage still
						// equals the failed page. A value already reset to 1 by a refresh or a new
						// search is left alone.
						if (page > 1 && nowLoadedPage == page) {
							nowLoadedPage = page - 1;
						}
						// Cleared here because on failure the main-thread runnable that normally
						// clears it never runs.
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}
					// Reached after both success and failure. The worker waits one second, then
					// tells the list to close its refresh header.
					if (isRefreshing) {
						try {
							Thread.sleep(1000);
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

	/**
	 * 调用接口加载新数据
	 * 
	 * @param page
	 *            要加载的页码，为1时清空已有数据
	 * @throws Exception
	 */
	private void loadOnlineData(final int page, final int loadType, final int loadId, final String loadKey) throws Exception {
		// Arguments go in the order page, keyword, column id, type, which differs from this
		// method's parameter order.
		final List<ExamPaperInfo> newDatas = cwService.getSearchPaper(page, loadKey, loadId, loadType);
		if (newDatas == null) throw new Exception("load refused"); // flag other than 1: a failed load

		// The same isLoadingAll flag makes onLoading stop asking for further pages.
		if (cwService.isLoadingAll()) {
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		}
		// 在主线程中更新UI
		handler.post(new Runnable() {
			@Override
			public void run() {
				// isReading is cleared before the reload because loadInfo ignores calls while it
				// is true; the reload always starts at page 1.
				if (loadType != eType || loadId != eId || !TextUtils.equals(loadKey, key)) {// 类别或关键字已切换，重新加载
					isReading = false;
					nowLoadedPage = 1;
					loadInfo(nowLoadedPage);
					return;
				}
				// Page 1 replaces the list and later pages append to it. For example, 10 rows plus
				// a page 2 of 10 rows gives 20.
				if (page == 1) {
					dataLists.clear();
				}
				dataLists.addAll(newDatas);
				if (dataLists.size() <= 0) {
					flLoading.setVisibility(View.GONE);
					tvLoadingInfo.setVisibility(View.VISIBLE);
				} else {
					flLoading.setVisibility(View.GONE);
					tvLoadingInfo.setVisibility(View.GONE);
				}
				// 主界面作业列表
				adapter.onDataChange(dataLists);
				// Cleared last, after the rows are applied, so that a load-more cannot begin
				// against a half-updated list.
				isReading = false;
			}
		});
	}

	/**
	 * 下拉刷新、加载更多监听事件类
	 *
	 */
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {
		@Override
		public void onRefresh() {
			// A refresh during a running load is closed at once instead of waiting for it.
			if (isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			nowLoadedPage = 1;
			// Set before loadInfo so that the worker thread sees it when its request ends.
			isRefreshing = true;
			loadInfo(nowLoadedPage);
		}

		@Override
		public void onLoading() {
			// No load-more request is made once every page is loaded or while a load is running.
			if (!cwService.isLoadingAll() && !isReading) {
				lvContent.showLoadingView();
				// The page number is incremented before the request; a failed request rolls it
				// back, so the next scroll asks for the same page again.
				nowLoadedPage++;
				loadInfo(nowLoadedPage);
			}
		}
	}
}
