/*
 * Shows another user's articles, with paging, pull-to-refresh, a switch between text and graphic
 * list styles, and a column filter popup. The user id comes from the launching intent. Network
 * fetches run on plain threads and hand results to the main thread through the handler, either as
 * numbered messages or as posted runnables. Page merges into the shared artBrInfos list happen in
 * those main-thread runnables. The fields isLoading, reloadPending, nowLoadPage, isColumnIdLoad
 * and nowLoadColumnId decide which page and which source the next load uses. The column popup
 * exists only after the first column fetch has finished.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.app.Activity;
import android.content.Intent;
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
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnService;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnsPopupWindow;
import com.bravario.worlducwechat.bravario.wechat.base.columns.OtherColumnsPopupWindow;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.ArticleBriefInfo;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class OtherArticleListActivity extends Activity {

	private boolean popupIsOpen = false;

	private TextView tvNavigation;
	private TextView tvBtnTitle;
	private RefreshListView lvArticle;
	private View topBorder;
	private LinearLayout llBtnShowMode;
	private LinearLayout llbtnBack;
	private LinearLayout llBtnTitle;
	private RelativeLayout rlMask;
	private ImageView imgShowMode;
	private ImageView ivTitle;

	// 是否是图像模式
	private boolean Graphmode = false;

	/**
	 * Last page merged into the list; a scroll-load asks for nowLoadPage + 1, so after page 3 is
	 * merged the next request is page 4.
	 */
	private int nowLoadPage = 1;
	/**
	 * Set in loadInfo before the worker starts and cleared on the main thread after a merge or a
	 * failure, so at most one loadInfo fetch runs at a time.
	 */
	private boolean isLoading = false;
	/**
	 * Copied from the service's isLoadingAll after each fetch; while it is true, onLoading returns
	 * without requesting more.
	 */
	private boolean isDataLast = false;
	/**
	 * Set by pull-to-refresh; the load thread then waits 2 seconds and sends message 4 to close
	 * the refresh header.
	 */
	private boolean isRefreshing = false;
	/**
	 * Records a page-1 request made while a load was running; the running load's result is then
	 * discarded and page 1 is fetched again.
	 */
	private boolean reloadPending = false;

	// 是否按栏目加载文章
	private boolean isColumnIdLoad = false;

	// 当前加载的是哪个专栏
	private int nowLoadColumnId = -1;

	private List<ArticleBriefInfo> artBrInfos;
	private SparseArray<ColumnInfo> columnInfos;

	private ArticleTitleTextListAdapter alttAdapter;
	private ArticleOverallListAdapter aloAdapter;

	private OtherColumnsPopupWindow cPopupWindow;

	private UserInfo userInfo;

	// 当前查看的文章
	private ArticleBriefInfo nowLookArticleBriefInfo;

	private ArticleService articleService;
	private ColumnService columnService;

	// 他人的userId
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_other_activity_list);
		// 设置状态栏的颜色
		PhoneInfo.setStatusBarColor(this,
				this.getResources().getColor(R.color.titleWhite));

		// Defaults to 0 when the extra is absent.
		userId = getIntent().getIntExtra("userId", 0);

		// The cached user info is used only when its id matches the requested userId; otherwise
		// userInfo stays null and the else branch below runs.
		UserInfo lookInfo = UserManager.getInstance().getNowLookUserInfo();
		if (lookInfo != null && userId == lookInfo.getBravarioId()) {
			userInfo = lookInfo;
		}

		articleService = new ArticleService();
		columnService = new ColumnService();

		initView();
		// Article paging is set up only when the user info is known and has at least one blog
		// post; otherwise the adapters and artBrInfos stay null.
		if (userInfo != null && userInfo.getUserResource().getBlogNum() >= 1) {
			initData();
		} else {
			// A null listener stops pull-to-refresh and scroll-loading from calling loadInfo while
			// there is no list to fill.
			lvArticle.setOnListViewOPListener(null);
			Toast.makeText(this, "暂无文章", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		tvNavigation = (TextView) findViewById(R.id.articlelistActivity_tvNavigation);
		lvArticle = (RefreshListView) findViewById(R.id.articlelistActivity_lvArticle);
		lvArticle.setOnListViewOPListener(new ListViewOPListener());
		ListviewOnItemClickListener onItemClickListener = new ListviewOnItemClickListener();
		lvArticle.setOnItemClickListener(onItemClickListener);

		tvBtnTitle = (TextView) findViewById(R.id.articlelistActivity_tvBtnTitle);
		llBtnShowMode = (LinearLayout) findViewById(R.id.articlelistActivity_llBtnShowMode);
		llbtnBack = (LinearLayout) findViewById(R.id.articlelistActivity_llbtnBack);
		llBtnTitle = (LinearLayout) findViewById(R.id.articlelistActivity_llBtnTitle);
		rlMask = (RelativeLayout) findViewById(R.id.articlelistActivity_rlMask);
		topBorder = findViewById(R.id.articlelistActivity_topBorder);
		imgShowMode = (ImageView) findViewById(R.id.articlelistActivity_imgShowMode);
		ivTitle = (ImageView) findViewById(R.id.articlelistActivity_ivTitle);

		ThisOnClickListener tocListener = new ThisOnClickListener();
		llBtnShowMode.setOnClickListener(tocListener);
		llbtnBack.setOnClickListener(tocListener);
		llBtnTitle.setOnClickListener(tocListener);
	}

	private void initData() {
		// Only a warning: the fetch still starts, and on failure it reports through message 3.
		if (!NetUtils.isOpenNetwork(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}
		artBrInfos = new ArrayList<ArticleBriefInfo>();
		// Both adapters wrap the same list, so switching display mode needs no reload.
		alttAdapter = new ArticleTitleTextListAdapter(this, artBrInfos);
		aloAdapter = new ArticleOverallListAdapter(this, artBrInfos, userInfo);

		lvArticle.setAdapter(alttAdapter);
		loadOnlineAllData();
	}

	/**
	 * Runs on the worker thread started by loadInfo; any exception from the service goes to
	 * loadInfo's catch block.
	 */
	private void loadOnlineListData(final int page) throws Exception {
		final List<ArticleBriefInfo> newList = articleService
				.getOther_ArticleBriefInfos(page, userId);
		if (articleService.isLoadingAll()) {
			isDataLast = true;
			handler.sendEmptyMessage(1);
		} else {
			isDataLast = false;
		}

		handler.post(new Runnable() {
			public void run() {
				// A page-1 request arrived during this fetch, so this result is dropped and
				// finishLoading starts the new load.
				if (reloadPending) {
					finishLoading();
					return;
				}
				// Page 1 replaces the list, as on refresh or column change; any later page
				// appends.
				if (page == 1) {
					artBrInfos.clear();
				}

				artBrInfos.addAll(newList);
				alttAdapter.notifyRefresh(artBrInfos);
				aloAdapter.notifyRefresh(artBrInfos);
				// Updated only after the merge, so a failed fetch leaves the next scroll-load
				// asking for the same page again.
				nowLoadPage = page;
				isLoading = false;
			}
		});
	}

	/**
	 * Same flow as loadOnlineListData, but the fetch is limited to one column.
	 */
	private void loadOLColumnListData(final int columnId, final int page)
			throws Exception {
		final List<ArticleBriefInfo> newList = articleService
				.getOther_ArticleBriefInfosByColumnId(columnId, page, userId);
		if (articleService.isLoadingAll()) {
			isDataLast = true;
			handler.sendEmptyMessage(1);
		} else {
			isDataLast = false;
		}
		handler.post(new Runnable() {
			public void run() {
				if (reloadPending) {
					finishLoading();
					return;
				}
				if (page == 1) {
					artBrInfos.clear();
				}
				artBrInfos.addAll(newList);
				alttAdapter.notifyRefresh(artBrInfos);
				aloAdapter.notifyRefresh(artBrInfos);
				nowLoadPage = page;
				isLoading = false;
			}
		});
	}

	/**
	 * Always called on the main thread; it clears the busy flag and then starts any deferred
	 * page-1 load.
	 */
	private void finishLoading() {
		isLoading = false;
		if (reloadPending) {
			reloadPending = false;
			loadInfo(1);
		}
	}

	/**
	 * 子线程加载数据
	 * 
	 * @param page 要加载的页码
	 */
	private void loadInfo(final int page) {
		// A page-1 request while busy is remembered rather than lost; a later-page request while
		// busy is simply ignored.
		if (isLoading) {
			if (page == 1) {
				reloadPending = true;
			}
			return;
		}
		isLoading = true;
		new Thread() {
			public void run() {
				try {
					if (isColumnIdLoad) {
						loadOLColumnListData(nowLoadColumnId, page);
					} else {
						loadOnlineListData(page);
					}
				} catch (Exception e) {
					// On failure the flag is reset on the main thread, or paging would stay blocked for good.
					handler.post(new Runnable() {
						public void run() {
							finishLoading();
						}
					});
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}

				// Runs after success or failure, so the refresh header closes in both cases.
				if (isRefreshing) {
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isRefreshing = false;
					handler.sendEmptyMessage(4);
				}
			}
		}.start();

	}

	/**
	 * Initial load; it does not set isLoading, and it assigns a new list to artBrInfos that
	 * message 0 passes to both adapters.
	 */
	private void loadOnlineAllData() {
		new Thread() {
			public void run() {
				try {
					nowLoadPage = 1;
					artBrInfos = articleService.getOther_ArticleBriefInfos(
							nowLoadPage, userId);
					handler.sendEmptyMessage(0);

					// 栏目列表
					columnInfos = columnService.getOther_ColumnInfos(0, userId);
					handler.sendEmptyMessage(2);

					// 判断是否已加载全部
					if (articleService.isLoadingAll()) {
						isDataLast = true;
						handler.sendEmptyMessage(1);
					} else {
						isDataLast = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	/**
	 * Reloads the column list for the popup. onRefreshingComplete runs even if the fetch threw,
	 * and then it gets the previous columnInfos.
	 */
	private void loadOnlineColumns() {

		new Thread() {
			public void run() {
				String result = "栏目刷新成功";
				try {
					columnInfos = columnService.getOther_ColumnInfos(0, userId);
					// Keeps the popup's refreshing state visible for at least 2 seconds on
					// success.
					sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
					result = "栏目刷新失败，请检查网络";
				}
				final String toast = result;
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(OtherArticleListActivity.this, toast,
								Toast.LENGTH_SHORT).show();
						cPopupWindow.onRefreshingComplete(columnInfos);
					}
				});
			}
		}.start();
	}

	/**
	 * Message codes: 0 refresh the adapters, 1 show the all-loaded footer, 2 build the column
	 * popup, 3 show the network error toast, 4 end the refresh animation.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 加载文章信息
				alttAdapter.notifyRefresh(artBrInfos);
				aloAdapter.notifyRefresh(artBrInfos);
				break;
			case 1: // 加载全部完毕
				lvArticle.showLoadNotDataView();
				lvArticle.setLoadinforText("已加载全部");
				break;
			case 2:
				initColumns();
				break;
			case 3:
				Toast.makeText(OtherArticleListActivity.this, "网络连接异常",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				lvArticle.notifyRefreshFinished();
				break;
			default:
				break;
			}
		}
	};

	private void initColumns() {
		// The popup is three quarters of the screen height, so a 1920-pixel screen gives 1440
		// pixels.
		int windowsHeight = PhoneInfo.getPixelHeight();
		cPopupWindow = new OtherColumnsPopupWindow(this, LayoutParams.MATCH_PARENT,
				windowsHeight * 3 / 4, columnInfos, 0);
		cPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						// Resets everything the title button set when it opened the popup, so the
						// button works again.
						rlMask.setVisibility(View.GONE);
						llBtnTitle.setClickable(true);
						ivTitle.setImageResource(R.drawable.global_arrow_pulldown);
						popupIsOpen = false;
					}
				});
		cPopupWindow.setOnColumnsClickListener(new ThisOnColumnsClickListener());
	}

	private final class ListViewOPListener implements
			RefreshListView.OnListViewOPListener {

		/**
		 * Resets to page 1; if a load is already running, loadInfo defers this page-1 request
		 * through reloadPending.
		 */
		public void onRefresh() {
			nowLoadPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadPage);
		}

		public void onLoading() {
			if (isDataLast) {
				return;
			}

			// showLoadingView is only shown when a new load will really start.
			if (!isLoading) {
				lvArticle.showLoadingView();
				loadInfo(nowLoadPage + 1);
			}
		}
	}

	private final class ListviewOnItemClickListener implements
			AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the item through the adapter view, so it works with whichever adapter is set.
			nowLookArticleBriefInfo = (ArticleBriefInfo) parent
					.getItemAtPosition(position);
			Intent intent = new Intent(OtherArticleListActivity.this,
					AritcleWebListActivity.class);
			// 将文章的基本信息装载到intent中
			intent.putExtra("articleId", nowLookArticleBriefInfo.getArticleId());
			intent.putExtra("commentCount",
					nowLookArticleBriefInfo.getCommentCount());
			intent.putExtra("title", nowLookArticleBriefInfo.getTitle());
			intent.putExtra("contentSub", nowLookArticleBriefInfo.getContentSub());
			startActivity(intent);
		}
	}

	private final class ThisOnColumnsClickListener implements
			ColumnsPopupWindow.OnColumnsClickListener {

		public void onTwoLevelColumnsClick(int tlColumnId, int olColumnId,
				String tlName, String olName) {
			// Names longer than 12 characters keep their first 11 plus "...", so a 15-character
			// name becomes 14 characters and a 12-character name is unchanged.
			olName = olName.length() > 12 ? olName.substring(0, 11) + "..." : olName;
			tlName = tlName.length() > 12 ? tlName.substring(0, 11) + "..." : tlName;
			tvNavigation.setText(olName + " > " + tlName);
			// Column state changes only when the network is up, so without a connection the
			// current list and source stay as they were.
			if (NetUtils.isOpenNetwork(OtherArticleListActivity.this)) {
				isColumnIdLoad = true;
				nowLoadPage = 1;
				nowLoadColumnId = tlColumnId;
				loadInfo(nowLoadPage);
			} else {
				Toast.makeText(OtherArticleListActivity.this, "无网络连接",
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Has no network check; a failed fetch shows the message 3 toast.
		 */
		public void onAllContentClick() {
			nowLoadColumnId = -1;
			tvNavigation.setText("全部文章");
			isColumnIdLoad = false;
			nowLoadPage = 1;
			loadInfo(nowLoadPage);
		}

		public void onRefreshing() {
			loadOnlineColumns();
		}
	}

	private final class ThisOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.articlelistActivity_llbtnBack:
				finish();
				break;
			case R.id.articlelistActivity_llBtnShowMode:
				if (Graphmode) { // 由图状变为文字状态
					Graphmode = false;
					imgShowMode
							.setImageResource(R.drawable.global_showlist_text);
					// setAdapter rebinds the list view to the other adapter over the same data.
					lvArticle.setAdapter(alttAdapter);
				} else { // 由文字状态变为图像状态
					Graphmode = true;
					imgShowMode
							.setImageResource(R.drawable.global_showlist_graph);
					lvArticle.setAdapter(aloAdapter);
				}
				break;
			case R.id.articlelistActivity_llBtnTitle:
				// A tap while the popup is open disables the button; the popup's dismiss listener
				// makes it clickable again.
				if (popupIsOpen) {
					llBtnTitle.setClickable(false);
				} else if (cPopupWindow != null) {
					popupIsOpen = true;
					rlMask.setVisibility(View.VISIBLE);
					ivTitle.setImageResource(R.drawable.global_arrow_pullup);
					// The popup is built only after the columns have loaded, so before that a
					// tap does nothing.
					cPopupWindow.showAsDropDown(topBorder);
				}
				break;
			default:
				break;
			}
		}
	}
}
