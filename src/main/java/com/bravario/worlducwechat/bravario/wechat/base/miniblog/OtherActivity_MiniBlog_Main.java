/*
 * Shows one user's miniblogs in a pull-to-refresh list, 20 per page, filtered by a category chosen
 * from a drop-down popup. Fetches run on worker threads (refreshT for page 1, loadT for each later
 * page) and pass their results to the main-thread handler, which replaces or extends blogs, moves
 * page on and updates the adapters. The same handler is given to both adapters. A MESSAGE_REFRESH
 * reads typeID from its bundle, clears the list and starts a refresh. refreshGen grows each time
 * the list is replaced, so a page load begun on an older list is thrown away.
 * MESSAGE_COMMENT_START opens the comments screen for a result, and a blog sent back replaces the
 * entry with the same id.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlog;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlogType;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.List;

public class OtherActivity_MiniBlog_Main extends Activity {
	String userId;
	MiniBlogService service;
	List<MiniBlog> newBlogs;
	List<MiniBlog> blogs;
	List<MiniBlogType> blogTypes;
	private RefreshListView miniBlogList;// miniblogList视图
	UserInfo userInfo;
	private OtherMiniBlogListAdapter blogAdapter;// 微博数据适配器
	private OtherMiniBlogTypeListAdapter blogTypeAdapter;// 微博分类数据适配器
	private OtherMiniBlogTypePopupWindow popupWindow;// 微博分类列表弹出窗口
	private View wiebolist_backBtn;// miniblogList的返回按钮
	private View miniblogList_miniblogTitle;// miniblogList的微博分类标题
	private ImageView miniBLogListActivity_imgArrow;// 箭头图片
	private View lineView;// 下划线视图
	private View maskView;

	/**
	 * Next page number to fetch, counting from 1. A refresh fetches page 1 and leaves page at 2,
	 * and each accepted page load adds one, so after two loads it is 4.
	 */
	int page = 0;
	int typeID = -1;// -1代表全部分类 >=0代表特定分类

	private Boolean isLast = false;// 判断是否全部加载完
	private Boolean isRefresh = false;// 判断是否在刷新
	private Boolean isLoading = false;// 判断是否在加载
	private Boolean isFirstLoading = false;// 判断是否有代表进入列表，第一次加载
	private int refreshGen = 0;// 列表被替换的次数，用于丢弃过期的加载结果

	public static final int MESSAGE_REFRESHED = 0x1;// 刷新数据
	public static final int MESSAGE_LOADED = 0x2;// 加载数据
	public static final int MESSAGE_REFRESH_OVERTIME = 0x3;// 刷新数据超时
	public static final int MESSAGE_LOAD_OVERTIME = 0x4;// 加载数据超时
	public static final int MESSAGE_NoDATA = 0x7;// 无数据
	public static final int MESSAGE_NETWORK_DEAD = 0x9;// 网络异常
	public static final int MESSAGE_REFRESH = 0x6;// 启动刷新，进入POP回调
	public static final int MESSAGE_COMMENT_START = 0x5;// 评论，进入评论activity
	public static final int MESSAGE_SEL_UNPUBBLOG = 0x8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.miniblog_other_list);
		// 设置状态栏颜色
		PhoneInfo.setStatusBarColor(this,
				getResources().getColor(R.color.titleWhite));
		// 获取用户id
		Intent i = this.getIntent();
		userId = i.getStringExtra("userId");
		service = new MiniBlogService();
		initView();
		initAdapter();
	}

	private void initView() {
		maskView = findViewById(R.id.miniBlogListActivity_maskView);
		lineView = findViewById(R.id.view1);
		miniBlogList = (RefreshListView) findViewById(R.id.minibloglistActivity_list);
		miniBlogList.setLoadinforText("已加载全部");
		wiebolist_backBtn = findViewById(R.id.miniBligListActivity_llbtnBack);
		miniblogList_miniblogTitle = findViewById(R.id.articlelistActivity_llBtnTitle);
		miniBLogListActivity_imgArrow = (ImageView) findViewById(R.id.miniBLogListActivity_imgArrow);
		wiebolist_backBtn.setOnClickListener(clickListener);
		miniblogList_miniblogTitle.setOnClickListener(clickListener);

		// 初始化弹出的popupWindow窗口
		popupWindow = new OtherMiniBlogTypePopupWindow(this);
		// Puts the arrow back and hides the mask however the popup closes, undoing what the title
		// click sets.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				miniBLogListActivity_imgArrow
						.setImageResource(R.drawable.global_arrow_pulldown);
				maskView.setVisibility(View.INVISIBLE);
			}
		});

	}

	// 处理返回的已修改微博，替换列表中对应的微博
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK carries a blog. The entry with the same id is swapped at its index so the
		// list order stays, and the loop breaks at once so the for-each iterator never steps over
		// the changed list.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bd = data.getExtras();
			MiniBlog blog = (MiniBlog) bd.getSerializable("blog");
			for (MiniBlog b : blogs) {
				if (b.getMiniBlogId() == blog.getMiniBlogId()) {
					int index = blogs.indexOf(b);
					blogs.remove(index);
					blogs.add(index, blog);
					break;
				}
			}
			blogAdapter.refreshData(blogs, blogTypes);
			blogTypeAdapter.refreshData(blogTypes);

		}
	}

	private void initAdapter() {
		
		blogTypeAdapter = new OtherMiniBlogTypeListAdapter(this, handler);
		blogAdapter = new OtherMiniBlogListAdapter(this, handler);
		miniBlogList.setOnListViewOPListener(onListViewOPListener);
		miniBlogList.setAdapter(blogAdapter);
		popupWindow.setAdapter(blogTypeAdapter);
		// An empty message has an empty data bundle, so MESSAGE_REFRESH reads typeID -1 and the
		// first fetch covers all categories.
		handler.sendEmptyMessage(MESSAGE_REFRESH);
	}

	private class refreshT extends Thread {

		@Override
		public void run() {
			// A refresh always starts from page 1. The handler moves page to 2 only once the
			// result is accepted.
			page = 1;
			isRefresh = true;
			try {
				// A missing or non-numeric userId makes parseInt throw, which lands in the
				// network-error branch below.
				// Kept apart from newBlogs, which a scroll load may write at the same time.
				final List<MiniBlog> refreshed = service.getUserMiniBlogInfors(
						Integer.parseInt(userId), page, 20, 0, 0, typeID);
				blogTypes = service.getUserMiniBlogType(Integer
						.parseInt(userId));
				// A null from either call shows the no-data footer and leaves blogs and page as
				// they were.
				if (refreshed == null || blogTypes == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							miniBlogList.setLoadinforText("该分类下无微博");
							miniBlogList.showLoadNotDataView();
							// isFirstLoading marks a refresh started by MESSAGE_REFRESH, which
							// shows the loading view rather than the pull header, so there is no
							// pull refresh to finish.
							if (!isFirstLoading) {
								miniBlogList.notifyRefreshFinished();
							}
							isFirstLoading = false;
							isRefresh = false;
						}
					});

				} else {
					// The list is handed over as msg.obj so that blogs is only replaced on the
					// main thread.
					handler.obtainMessage(MESSAGE_REFRESHED, refreshed).sendToTarget();
					isRefresh = false;
				}

			} catch (Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						miniBlogList.setLoadinforText("网络异常");
						miniBlogList.showLoadNotDataView();
						if (!isFirstLoading) {
							miniBlogList.notifyRefreshFinished();
						}
						isFirstLoading = false;
						isRefresh = false;
					}
				});

			}
		}
	}

	private class loadT extends Thread {
		/**
		 * Captured when onLoading creates the thread and sent back in arg1. If a refresh or a
		 * category change bumps refreshGen before the page arrives, the handler drops it. For
		 * example, gen is 3, a new category moves refreshGen to 4, and the result tagged 3 is
		 * discarded.
		 */
		private final int gen = refreshGen;

		@Override
		public void run() {
			isLoading = true;
			try {
				newBlogs = service.getUserMiniBlogInfors(
						Integer.parseInt(userId), page, 20, 0, 0, typeID);

				if (newBlogs == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							miniBlogList.setLoadinforText("已加载全部");
							miniBlogList.showLoadNotDataView();
							isLoading = false;
						}
					});
				} else {
					handler.obtainMessage(MESSAGE_LOADED, gen, 0, newBlogs).sendToTarget();
				}

			} catch (Exception e) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						miniBlogList.setLoadinforText("网络异常");
						miniBlogList.showLoadNotDataView();
						isLoading = false;
					}
				});

			}
		}
	}

	private RefreshListView.OnListViewOPListener onListViewOPListener = new RefreshListView.OnListViewOPListener() {

		@Override
		public void onRefresh() {
			// A pull is ignored while a refresh runs, and a scroll is ignored while a page load
			// runs or all pages are loaded. The worker threads set these flags themselves.
			if (!isRefresh) {
				new refreshT().start();
			}

		}

		@Override
		public void onLoading() {

			if (!isLast && !isLoading) {
				new loadT().start();
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESHED:
				blogs = (List<MiniBlog>) msg.obj;
				// A new list means a new generation, so any page load begun on the old list is
				// rejected.
				refreshGen++;
				page = 2;
				isLast = false;
				blogAdapter.refreshData(blogs, blogTypes);

				blogTypeAdapter.refreshData(blogTypes);
				if (!isFirstLoading) {
					miniBlogList.notifyRefreshFinished();
				}
				isFirstLoading = false;
				break;
			case MESSAGE_LOADED:
				// isLoading is cleared before the staleness check so that a dropped result still
				// frees the next scroll load.
				isLoading = false;
				// A page is kept only if it belongs to the current list, and only then does page
				// advance: accepting page 2 moves it to 3.
				if (blogs == null || msg.arg1 != refreshGen) {
					return;
				}
				page++;
				blogs.addAll((List<MiniBlog>) msg.obj);
				blogAdapter.notifyDataSetChanged();

				break;
			case MESSAGE_COMMENT_START:
				Intent intent = new Intent(OtherActivity_MiniBlog_Main.this,
						OtherActivity_MiniBlog_Comments.class);
				intent.putExtras(msg.getData());
				// Request code 0. A RESULT_OK from the comments screen with a "blog" extra is
				// handled in onActivityResult.
				startActivityForResult(intent, 0);
				return;
			case MESSAGE_REFRESH_OVERTIME:
				Toast.makeText(OtherActivity_MiniBlog_Main.this, "数据获取超时,请检查您的网络", 0)
						.show();
				miniBlogList.notifyRefreshFinished();
				return; // 这里需要return一下，下面的刷新不应该执行
			case MESSAGE_LOAD_OVERTIME:
				Toast.makeText(OtherActivity_MiniBlog_Main.this, "数据获取超时,请检查您的网络", 0)
						.show();
				miniBlogList.showLoadNotDataView();
				return;
			case MESSAGE_REFRESH:
				Bundle b = msg.getData();
				typeID = b.getInt("typeID", -1);
				// Bumping refreshGen here drops any page load started under the previous category
				// before the new refresh even returns.
				refreshGen++;
				new refreshT().start();
				isFirstLoading = true;
				// 弹出popWindow回调
				popupWindow.dismiss();
				// The old rows are cleared and the loading view stays until MESSAGE_REFRESHED or
				// an error footer replaces it. Dismissing the popup above resets the arrow and
				// mask through its dismiss listener.
				blogAdapter.clearData();
				miniBlogList.showLoadingView();
				return;

			}

			// Only MESSAGE_REFRESHED and MESSAGE_LOADED reach this point, by break, since every
			// other case returns. Both adapters are then refreshed again with the current lists.
			blogTypeAdapter.refreshData(blogTypes);
			blogAdapter.refreshData(blogs, blogTypes);

		}
	};

	

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.articlelistActivity_llBtnTitle:

				// 设置下拉
				popupWindow.showAsDropDown(lineView, 0, 0);

				miniBLogListActivity_imgArrow
						.setImageResource(R.drawable.global_arrow_pullup);
				maskView.setVisibility(View.VISIBLE);
				break;
			case R.id.miniBligListActivity_llbtnBack:
				OtherActivity_MiniBlog_Main.this.finish();
				break;
			}

		}

	};

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true without inflating anything gives an empty options menu.
		return true;
	}

}
