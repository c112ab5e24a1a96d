/*
 * Shows the user's own articles as a pull-to-refresh list that loads more on scroll, with a popup
 * of columns that narrows the list to one second-level column. Background threads fetch pages from
 * the network or from the local SQLite cache, then post to the UI-thread handler. That code
 * appends to or replaces the shared artBrInfos list and refreshes both adapters, so either display
 * mode shows the same data. isLoading lets only one page load run at a time, and reloadPending
 * queues a page-1 request made meanwhile. onActivityResult edits the list and the column counts
 * after the user deletes, publishes or forwards an article.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnService;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnsPopupWindow;
import com.bravario.worlducwechat.bravario.wechat.base.columns.DBColumnInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.ArticleBriefInfo;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.List;

public class ArticleListActivity extends Activity {
	private RefreshListView lvArticle;// 文章列表listView
	// --标题
	private LinearLayout llBtnTitle,// title标题选择按钮栏
			llBtnShowMode, // 选择显示样式按钮
			llbtnBack, llBtnPublication;// 发布文章按钮
	private ImageView imgShowMode, // 显示样式ImageView
			ivTitle;// 标题右边的ImageView
	private TextView tvNavigation, // 导航条文字
			tvBtnTitle;// title按钮上的文字
	// --遮罩层
	private RelativeLayout rlMask;
	// --PopupWindow
	private ColumnsPopupWindow cPopupWindow; // 栏目弹出框
	private View topBorder; //栏目弹出框弹出位置
	// --Adapter
	private ArticleTitleTextListAdapter alttAdapter; // 文章标题和内容简短adapter
	private ArticleOverallListAdapter aloAdapter; // 文章完整信息adapter
	// --Array
	private List<ArticleBriefInfo> artBrInfos; // 文章摘要集合
	private SparseArray<ColumnInfo> columnInfos; // 栏目信息集合
	// --Service
	private ArticleService articleService; // 文章service
	private ColumnService columnService; // 栏目Service 
	// --Info
	private UserInfo userInfo; //自己的用户信息
	private ArticleBriefInfo nowLookArticleBriefInfo; //当前查看的文章
	// --Bool
	private boolean popupIsOpen = false; // 栏目弹出状态
	/**
	 * Picks the adapter: false shows alttAdapter (title and short text), true shows aloAdapter
	 * (full item with user info).
	 */
	private boolean Graphmode = false; // 是否为图文显示模式，默认为文字列表
	// 加载更多相关变量
	private int nowLoadPage = 1;// 当前加载页
	/**
	 * Set in loadInfo before the worker thread starts. Cleared on the UI thread by changeShowData
	 * or finishLoading.
	 */
	private boolean isLoading = false; // 是否正在加载
	/**
	 * While set, changeShowData drops the result that is arriving, and finishLoading then runs
	 * loadInfo(1).
	 */
	private boolean reloadPending = false; // 加载中又请求了第一页
	/**
	 * Static, so it holds across instances in the same process. Only the first instance runs
	 * loadOnlineAllData; later ones go through loadInfo(1).
	 */
	private static boolean isFirstLoading = true;// 是否为第一次进入界面加载
	/**
	 * Set from the network check in initData. Selecting a column forces it to false (network).
	 */
	private boolean isModeDBorOL = true;// 加载模式 true为本地数据库加载，false为网络加载
	/**
	 * Once true, onLoading stops requesting further pages.
	 */
	private boolean isDataLast = false; // 数据是否加载完
	private boolean isRefreshing = false; // 下拉刷新的时候网络加载时该变量为true
	/**
	 * When true, loadInfo ignores isModeDBorOL and always fetches nowLoadColumnId from the
	 * network.
	 */
	private boolean isColumnIdLoad = false; //是否为栏目ID加载
	private int nowLoadColumnId = -1; //当前加载ColumnID
	// --Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 加载第一页数据初始化适配器
				// Both adapters get the same list, so a later mode switch shows current data.
				alttAdapter.notifyRefresh(artBrInfos);
				aloAdapter.notifyRefresh(artBrInfos);
				if (artBrInfos.size() > 0) {
					lvArticle.setLoadinforText("已加载全部");
				} else {
					lvArticle.setLoadinforText("该栏目下暂无文章");
				}

				break;
			case 1:// 显示没有数据
				lvArticle.showLoadNotDataView();
				break;
			case 2: // 载入栏目
				initColumns();
				break;
			case 3: // 网络出现异常
				ToastTool.showToast("网络连接异常", ArticleListActivity.this);
				break;
			case 4:
				// Ends the pull-to-refresh header after loadInfo's two-second wait.
				lvArticle.notifyRefreshFinished();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉窗口的标题  
		setContentView(R.layout.article_activity_list);
		PhoneInfo.setStatusBarColor(this,this.getResources().getColor(R.color.titleWhite));
		// Used by the full-info adapter and by the blog-count updates in onActivityResult.
		userInfo = UserManager.getInstance().getMyInfo();
		articleService = new ArticleService();
		columnService = new ColumnService();
		initView();
		initData();
	}

	/**
	 * 载入组件
	 */
	private void initView() {
		// 导航条
		tvNavigation = (TextView) findViewById(R.id.articlelistActivity_tvNavigation);
		// List
		lvArticle = (RefreshListView) findViewById(R.id.articlelistActivity_lvArticle);
		lvArticle.setOnListViewOPListener(new ListViewOPListener());
		ListviewOnItemClickListener onItemClickListener = new ListviewOnItemClickListener();
		lvArticle.setOnItemClickListener(onItemClickListener);
		// title标题
		tvBtnTitle = (TextView) findViewById(R.id.articlelistActivity_tvBtnTitle);
		llBtnShowMode = (LinearLayout) findViewById(R.id.articlelistActivity_llBtnShowMode);
		llBtnPublication = (LinearLayout) findViewById(R.id.articlelistActivity_llBtnPublication);
		llbtnBack = (LinearLayout) findViewById(R.id.articlelistActivity_llbtnBack);
		llBtnTitle = (LinearLayout) findViewById(R.id.articlelistActivity_llBtnTitle);
		// 遮罩
		rlMask = (RelativeLayout) findViewById(R.id.articlelistActivity_rlMask);
		topBorder = findViewById(R.id.articlelistActivity_topBorder);
		imgShowMode = (ImageView) findViewById(R.id.articlelistActivity_imgShowMode);
		ivTitle = (ImageView) findViewById(R.id.articlelistActivity_ivTitle);
		// 监听器注册
		ThisOnClickListener tocListener = new ThisOnClickListener();
		llBtnShowMode.setOnClickListener(tocListener);
		llBtnPublication.setOnClickListener(tocListener);
		llbtnBack.setOnClickListener(tocListener);
		llBtnTitle.setOnClickListener(tocListener);
	}

	/**
	 * 解析数据赋值给适配器
	 */
	private void initData() {
		// Network state decides where later pages come from: offline pages come from the cache,
		// online ones from the service.
		if (NetUtils.isOpenNetwork(this) == false) {
			isModeDBorOL = true;
			Toast.makeText(ArticleListActivity.this, "无网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {
			isModeDBorOL = false;
		}
		// -解析数据
		SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
		// The first 20 cached rows (offset 0) are shown at once, before any network result
		// arrives.
		artBrInfos = DBArticleBriefInfoService.getAllArticleBriefInfo(db, 0, 20);
		columnInfos = DBColumnInfoService.getListByType(db,0);
		DBManager.getInstance().closeSQLiteDBObject();
		// -创建适配器
		alttAdapter = new ArticleTitleTextListAdapter(this, artBrInfos);
		aloAdapter = new ArticleOverallListAdapter(this, artBrInfos,userInfo);

		// -设置适配器
		lvArticle.setAdapter(alttAdapter);
		// Builds the popup from cached columns; message 2 rebuilds it after the online fetch.
		initColumns();
		if (isFirstLoading) {
			isFirstLoading = false;
			loadOnlineAllData();
		} else {
			nowLoadPage = 1;
			loadInfo(nowLoadPage);
		}
	}

	/**
	 * 从本地数据库中下拉加载数据
	 * 
	 * @param page
	 *            当前页数
	 */
	private void loadDBListData(final int page) {
		// The cache's first page is already in artBrInfos from initData, so a page-1 request only
		// clears the loading flag.
		if (page == 1) {
			finishLoading();
		} else {
			final SQLiteDatabase db = DBManager.getInstance()
					.getSQLiteDBObject();
			final List<ArticleBriefInfo> nextList = DBArticleBriefInfoService
					.getAllArticleBriefInfo(db, (page - 1) * 20, 20);
			DBManager.getInstance().closeSQLiteDBObject();
			// An empty page marks the end.
			if(nextList.size() == 0){
				finishLoading();
				isDataLast = true;
				handler.sendEmptyMessage(1);
			}else{
				
				isDataLast = false;

				// changeShowData touches the adapters and isLoading, so it is posted to the UI
				// thread.
				handler.post(new Runnable() {
					public void run() {
						changeShowData(page, nextList);
					}
				});
			}
		}
	}

	/**
	 * 从网络上加载数据
	 * 
	 * @param page
	 *            当前页数
	 * @throws Exception
	 *             网络异常
	 */
	private void loadOnlineListData(final int page) throws Exception {
		final List<ArticleBriefInfo> newList = articleService
				.getNewArticleBriefInfos(page);
		// The service reports after the fetch whether this page was the last one.
		if (articleService.isLoadingAll()) {
			isDataLast = true;
			handler.sendEmptyMessage(1);
		} else {
			isDataLast = false;
		}

		// The display update is posted before the cache write, so the UI does not wait on the
		// database.
		handler.post(new Runnable() {
			public void run() {
				changeShowData(page, newList);
			}
		});
		// 加载至本地数据库
		SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
		db.beginTransaction();
		// Page 1 replaces the cache and later pages append to it, so the cache holds the loaded
		// pages in order.
		if (page == 1) { // 第一页
			DBArticleBriefInfoService.deleteAll(db);
		}
		DBArticleBriefInfoService.addListByArtBrInfos(db, newList);
		// The delete and the inserts commit together as one transaction.
		db.setTransactionSuccessful();
		db.endTransaction();
		DBManager.getInstance().closeSQLiteDBObject();
	}

	/**
	 * 从网络上加载栏目资源
	 * 
	 * @param columnId
	 *            栏目Id
	 * @param page
	 *            当前页数
	 * @throws Exception
	 *             异常
	 */
	private void loadOLColumnListData(final int columnId, final int page)
			throws Exception {
		// Column results are not written to the cache, which keeps holding the all-articles list.
		final List<ArticleBriefInfo> newList = articleService
				.getArticleBriefInfosByColumnId(columnId, page);
		if (articleService.isLoadingAll()) {
			isDataLast = true;
			handler.sendEmptyMessage(1);
		} else {
			isDataLast = false;
		}

		handler.post(new Runnable() {
			public void run() {
				changeShowData(page, newList);
			}
		});
	}

	/**
	 * 通知改变显示的数据
	 */
	private void changeShowData(int page, List<ArticleBriefInfo> newListData) {
		// A page-1 reload was requested during this load, so this result is discarded;
		// finishLoading clears isLoading and starts that reload.
		if (reloadPending) {
			finishLoading();
			return;
		}
		// Page 1 replaces the list and later pages append. For example, 20 rows plus a page-2
		// result of 20 gives 40.
		if (page == 1) {
			artBrInfos.clear();
		}
		artBrInfos.addAll(newListData);
		alttAdapter.notifyRefresh(artBrInfos);
		aloAdapter.notifyRefresh(artBrInfos);
		// Runs on the UI thread, so the flag is cleared here directly rather than via
		// finishLoading.
		isLoading = false;
		if (artBrInfos.size() > 0) {
			lvArticle.setLoadinforText("已加载全部");
		} else {
			lvArticle.setLoadinforText("该栏目下暂无文章");
		}
	}

	/** Clears the loading flag on the UI thread and runs a page-1 load asked for meanwhile. */
	private void finishLoading() {
		// Called from worker threads. Posting keeps isLoading and reloadPending changing only on
		// the UI thread, where loadInfo reads them.
		handler.post(new Runnable() {
			public void run() {
				isLoading = false;
				if (reloadPending) {
					reloadPending = false;
					loadInfo(1);
				}
			}
		});
	}

	/**
	 * 通知加载线程
	 * 
	 * @param page
	 *            当前页数
	 */
	private void loadInfo(final int page) {
		// Only one load runs at a time. A page-1 request made while one is running is run once it
		// ends; other requests are dropped.
		if (isLoading == false) {
			isLoading = true;
			new Thread() {
				public void run() {
					try {
						// Column mode wins over source mode; otherwise isModeDBorOL picks the
						// cache or the network.
						if (isColumnIdLoad) {
							loadOLColumnListData(nowLoadColumnId, page);
						} else {
							if (isModeDBorOL) {
								loadDBListData(page);
							} else {
								loadOnlineListData(page);
							}
						}
					} catch (Exception e) {
						// On failure the flag is cleared so the user can try again. A page
						// number already incremented by onLoading is rolled back.
						if (page > 1 && nowLoadPage == page) {
							nowLoadPage = page - 1;
						}
						finishLoading();
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
					// Also runs after a failure, so the refresh header always closes after about
					// two seconds.
					if (isRefreshing) {
						try {
							sleep(2000); // 数据刷新END
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isRefreshing = false;
						handler.sendEmptyMessage(4);
					}
				};
			}.start();
		} else if (page == 1) {
			// Only page 1 is queued; a load-more made during a load is ignored.
			reloadPending = true;
		}
	}

	/**
	 * 初始化加载所有数据
	 */
	private void loadOnlineAllData() {
		new Thread() {
			public void run() {
				try {
					// Runs apart from loadInfo and does not set isLoading.
					nowLoadPage = 1;
					// 文章
					artBrInfos = articleService
							.getNewArticleBriefInfos(nowLoadPage);
					handler.sendEmptyMessage(0);
					// 栏目
					columnInfos = columnService.getColumnInfos(0);
					// Message 2 rebuilds the popup with the fetched columns.
					handler.sendEmptyMessage(2);

					if (articleService.isLoadingAll()) {
						isDataLast = true;
						handler.sendEmptyMessage(1);
					} else {
						isDataLast = false;
					}

					// 加载至本地数据库
					SQLiteDatabase db = DBManager.getInstance()
							.getSQLiteDBObject();
					db.beginTransaction();
					// The whole cache is rebuilt: every brief article row, plus the type-0
					// columns.
					DBArticleBriefInfoService.deleteAll(db);
					DBArticleBriefInfoService.addListByArtBrInfos(db,artBrInfos);

					DBColumnInfoService.deleteAllByType(db,0);
					DBColumnInfoService.addListByColumnInfos(db, columnInfos);
					
					db.setTransactionSuccessful();
					db.endTransaction();
					DBManager.getInstance().closeSQLiteDBObject();

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}

			};
		}.start();
	}

	/** 从网络刷新栏目 */
	private void loadOnlineColumns() {
		new Thread() {
			public void run() {
				// 载入栏目
				String result = "栏目刷新成功";
				try {
					columnInfos = columnService.getColumnInfos(0);
					// The 2-second pause keeps the column pull-refresh visible. If the fetch
					// fails, the old columns are reused.
					sleep(2000);// 拖动刷新的时间（2秒钟）
				} catch (Exception e) {
					e.printStackTrace();
					result = "栏目刷新失败，请检查网络";
				}
				final String toast = result;
				// Toast and popup update must run on the UI thread.
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(ArticleListActivity.this, toast,
								0).show();
						cPopupWindow.onRefreshingComplete(columnInfos);
					}
				});

				// 存入本地数据库
				SQLiteDatabase db = DBManager.getInstance()
						.getSQLiteDBObject();
				db.beginTransaction();
				DBColumnInfoService.deleteAllByType(db,0);
				DBColumnInfoService.addListByColumnInfos(db, columnInfos);
				db.setTransactionSuccessful();
				db.endTransaction();
				DBManager.getInstance().closeSQLiteDBObject();
			};
		}.start();
	}
	
	@Override
	public void finish(){
		// Every exit reports result code 11 to the caller.
		this.setResult(11);
		super.finish();
	}

	/** 初始化弹出框栏目 */
	private void initColumns() {
		int windowsHeight = PhoneInfo.getPixelHeight();
		// The popup is three quarters of the screen height, for example 1440 px on a 1920 px
		// screen, and lists type-0 columns.
		cPopupWindow = new ColumnsPopupWindow(this,
				LayoutParams.MATCH_PARENT, windowsHeight * 3 / 4, columnInfos,0);
		// Undoes what opening the popup did in ThisOnClickListener: hides the mask, re-enables the
		// title, restores the arrow and clears the flag.
		cPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				rlMask.setVisibility(View.GONE); // 去掉遮罩层
				llBtnTitle.setClickable(true);
				ivTitle.setImageResource(R.drawable.global_arrow_pulldown);
				popupIsOpen = false;
			}
		});
		cPopupWindow
				.setOnColumnsClickListener(new ThisOnColumnsClickListener());
	}
	
	/**
	 * 处理界面跳转过来的操作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Article deleted from the detail screen. It is removed from the list only if it is the
		// article last opened from this list.
		if (resultCode == 2) { //	删除文章
			int deleteArticleId = data.getIntExtra("deleteArticleId", -1);
			int columnId = data.getIntExtra("columnId", -1);
			if(deleteArticleId > 0){
				if(deleteArticleId == nowLookArticleBriefInfo.getArticleId() ){
					artBrInfos.remove(nowLookArticleBriefInfo);
					handler.sendEmptyMessage(0);
					Toast.makeText(ArticleListActivity.this, "删除成功", 0).show();
				}
				if(columnId > 0){
					// Walks each first-level column's children; only second-level ids are matched.
					// A match has its count lowered by one, the user's blog count lowered, and the
					// change saved to the cache.
					for (int i = 0; i < columnInfos.size(); i++) {
						ColumnInfo olCInfo = columnInfos.valueAt(i); // 一级栏目名称集合
						for (int j = 0; j < olCInfo.getChildrenCount(); j++) {
							ColumnInfo columnInfo = olCInfo.getChildColumns().valueAt(j); 
		
							if (columnInfo.getColumnId() == columnId) {
								columnInfo.setContentCount(columnInfo.getContentCount() - 1);
								int blogNum = userInfo.getUserResource().getBlogNum() - 1;
								userInfo.getUserResource().setBlogNum(blogNum);
								cPopupWindow.refreshAllResNum();
								DBColumnInfoService.updateByColumnInfo(DBManager.getInstance().getSQLiteDBObject(), columnInfo, 0);
								DBManager.getInstance().closeSQLiteDBObject();
							}
						}
		
					}
				}
			}
			
		} else if (resultCode == 3) { // 栏目
			// Code 3 asks the popup to re-sort its column list.
			cPopupWindow.refreshListviewSort();
			
		} else if (resultCode == 4) { // 发表文章
			// Article published: a brief item is built from the static newPublishArticle and
			// placed at the top, with content cut to the first 150 characters.
			ArticleBriefInfo newABI = new ArticleBriefInfo();
			newABI.setArticleId(ArticlePublishActivity.newPublishArticle.getArticleId());
			newABI.setPosttime(ArticlePublishActivity.newPublishArticle.getPosttime());
			newABI.setTitle(ArticlePublishActivity.newPublishArticle.getTitle());
			if(ArticlePublishActivity.newPublishArticle.getContent().length() > 150){
				newABI.setContentSub(ArticlePublishActivity.newPublishArticle.getContent().substring(0,  150));
			}else{
				newABI.setContentSub(ArticlePublishActivity.newPublishArticle.getContent());
			}
			artBrInfos.add(0,newABI);
			handler.sendEmptyMessage(0);
			
			// Raises the matching second-level column's count and the user's blog count, mirroring
			// the delete branch.
			int columnId = data.getIntExtra("columnId", -1);
			if(columnId > 0){
				for (int i = 0; i < columnInfos.size(); i++) {
					ColumnInfo olCInfo = columnInfos.valueAt(i); // 一级栏目名称集合
					for (int j = 0; j < olCInfo.getChildrenCount(); j++) {
						ColumnInfo columnInfo = olCInfo.getChildColumns().valueAt(j); 

						if (columnInfo.getColumnId() == columnId) {
							columnInfo.setContentCount(columnInfo.getContentCount() + 1);
							int blogNum = userInfo.getUserResource().getBlogNum() + 1;
							userInfo.getUserResource().setBlogNum(blogNum);
							cPopupWindow.refreshAllResNum();
							DBColumnInfoService.updateByColumnInfo(DBManager.getInstance().getSQLiteDBObject(), columnInfo, 0);
							DBManager.getInstance().closeSQLiteDBObject();
						}
					}

				}
			}
		}else if (resultCode == 12) { // 转发文章
			// Article forwarded to another column. It leaves the view only while one column is
			// shown (id > 0) and the target differs; the -2 default never matches a real id.
			boolean isTranfer = data.getBooleanExtra("isTranfer", false);
			if(isTranfer ){
				int tranColumnId = data.getIntExtra("columnId", -2);
				if(nowLoadColumnId > 0){
					if(nowLoadColumnId != tranColumnId){
						artBrInfos.remove(nowLookArticleBriefInfo);
						handler.sendEmptyMessage(0);
					}
				}
			}
		}
	}

	/** 弹出框的栏目监听器 */
	private final class ThisOnColumnsClickListener implements
			ColumnsPopupWindow.OnColumnsClickListener {
		/**
		 * 二级栏目选择的事件
		 * 
		 * @param tlColumnId
		 *            二级栏目id
		 * @param olColumnId
		 *            一级栏目Id
		 * @param tlName
		 *            二级栏目名称
		 * @param olName
		 *            一级栏目名称
		 */
		@Override
		public void onTwoLevelColumnsClick(int tlColumnId, int olColumnId,
				String tlName, String olName) {
			// Names over 12 characters become their first 11 plus "...". For example, a
			// 15-character name shows as 14 characters.
			if (tlName.length() > 12) {
				tlName = tlName.substring(0, 11) + "...";
			}
			if (olName.length() > 12) {
				olName = olName.substring(0, 11) + "...";
			}
			tvNavigation.setText(olName + " > " + tlName);

			// Offline, only the navigation text changes and the list is not reloaded.
			if (NetUtils.isOpenNetwork(ArticleListActivity.this) == false) {
				Toast.makeText(ArticleListActivity.this, "无网络连接",
						Toast.LENGTH_SHORT).show();
			} else {
				// Column loads always come from the network and restart at page 1.
				isModeDBorOL = false;
				isColumnIdLoad = true;
				nowLoadPage = 1;
				nowLoadColumnId = tlColumnId;
				loadInfo(nowLoadPage);
			}
		}

		/**
		 * 全部资源 点击事件
		 */
		@Override
		public void onAllContentClick() {
			// isModeDBorOL is left as it is, so after a column pick the all-articles list also
			// loads from the network.
			nowLoadColumnId = -1;
			tvNavigation.setText("全部文章");
			isColumnIdLoad = false;
			nowLoadPage = 1;
			loadInfo(nowLoadPage);
		}

		/**
		 * 栏目下拉刷新事件
		 */
		@Override
		public void onRefreshing() {
			// Popup pull-refresh fetches columns on a worker thread; the result returns through
			// onRefreshingComplete.
			loadOnlineColumns();
		}
	}

	/** 以下为界面按钮监听器 */
	private final class ThisOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.articlelistActivity_llBtnTitle:
				// A tap while the popup is open disables the title button; the dismiss listener
				// re-enables it.
				if (popupIsOpen) {
					llBtnTitle.setClickable(false);
				} else if (cPopupWindow != null) {
					popupIsOpen = true;
					rlMask.setVisibility(View.VISIBLE); // 设置遮罩
					ivTitle.setImageResource(R.drawable.global_arrow_pullup);
					// 显示提示框
					cPopupWindow.showAsDropDown(topBorder);
				}

				break;
			case R.id.articlelistActivity_llbtnBack:
				finish();
				break;
			case R.id.articlelistActivity_llBtnShowMode:
				// Swapping adapters keeps the data, since both share artBrInfos.
				if (Graphmode) {
					Graphmode = false;
					imgShowMode
							.setImageResource(R.drawable.global_showlist_text);
					lvArticle.setAdapter(alttAdapter);
				} else {
					Graphmode = true;
					imgShowMode
							.setImageResource(R.drawable.global_showlist_graph);
					lvArticle.setAdapter(aloAdapter);
				}
				break;
			case R.id.articlelistActivity_llBtnPublication:
				Intent intent = new Intent(ArticleListActivity.this,ArticlePublishActivity.class);
				// Results come back through onActivityResult with code 4.
				startActivityForResult(intent, 1);
				break;
			}

		}
	}

	/** 文章展示 ListView的监听器 */
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {
		// 下拉刷新
		@Override
		public void onRefresh() {
			// Page 1 during a running load is queued through reloadPending, not dropped.
			nowLoadPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadPage);
		}

		@Override
		public void onLoading() {
			// Asks for the next page only when more data exists and no load is running.
			if (isDataLast == false && isLoading == false) {
				lvArticle.showLoadingView();
				nowLoadPage++;
				loadInfo(nowLoadPage);
			}

		}

	}

	/** Article ListView的ItemClick 事件 */
	private final class ListviewOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Kept so a later delete or forward result can remove this item from the list.
			nowLookArticleBriefInfo= (ArticleBriefInfo) parent
					.getItemAtPosition(position);
			Intent intent = new Intent(ArticleListActivity.this,AritcleWebListActivity.class);
			intent.putExtra("articleId", nowLookArticleBriefInfo.getArticleId());
			intent.putExtra("isMyArticle", true);
			intent.putExtra("commentCount", nowLookArticleBriefInfo.getCommentCount());
			intent.putExtra("title", nowLookArticleBriefInfo.getTitle());
			intent.putExtra("contentSub", nowLookArticleBriefInfo.getContentSub());
		    startActivityForResult(intent, 1);
		   
		}

	}
}
