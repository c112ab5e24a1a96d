/*
 * Shows a pull-to-refresh list of microblogs with a drop-down type filter, backed by the shared
 * MiniBlogDataManager singleton. onCreate builds the views and adapters and then posts
 * MESSAGE_REFRESH. Background threads (refreshT, loadT) make the blocking data-manager calls and
 * post result codes back to the handler, which updates the list on the main thread. Each fetch
 * also schedules a delayed timeout message; when it fires, it checks the isRefresh and isLoading
 * flags that the threads set. Results from the publish or comment screens refresh both adapters.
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

public class Activity_MiniBlog_Main extends Activity {

	private View backBtn;
	private View miniblogList_miniblogTitle;
	private View minibloglist_publishminiblog;
	MiniBlogDataManager dataManager;
	private ImageView miniBLogListActivity_imgArrow;
	private MiniBlogTypePopupWindow popupWindow;
	private RefreshListView miniBlogList;
	private MiniBlogTypeListAdapter blogTypeAdapter;
	private MiniBlogListAdapter blogAdapter;
	private View maskView;
	private View lineView;
	/**
	 * isRefresh is true only while refreshT.run is executing; onRefresh and the refresh-timeout
	 * case read it.
	 */
	private Boolean isRefresh = false;
	private Boolean isLoading = false;
	/**
	 * Set when a refresh starts from MESSAGE_REFRESH rather than a pull gesture;
	 * notifyRefreshFinished is then skipped because the list shows its loading view instead of the
	 * pull header.
	 */
	private Boolean isFirstLoading = false;

	List<MiniBlogType> blogTypes;
	List<MiniBlog> blogs;
	UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.miniblog_activity_list);
		
		PhoneInfo.setStatusBarColor(this,getResources().getColor(R.color.titleWhite));
		
		this.dataManager = MiniBlogDataManager.getInstance();
		
		initView();
		initAdapter();
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.miniBligListActivity_llbtnBack:
				finish();
				break;
			case R.id.articlelistActivity_llBtnTitle:
				// The dismiss listener in initView restores the arrow and hides the mask again.
				popupWindow.showAsDropDown(lineView, 0, 0);

				miniBLogListActivity_imgArrow.setImageResource(R.drawable.global_arrow_pullup);
				maskView.setVisibility(View.VISIBLE);

				break;
			case R.id.miniBligListActivity_llbtnPublish:
				// Clears the edit flag, which the publish screen reads in initView to decide
				// between a blank editor and a prefilled one.
				dataManager.setIsMiniBlogEdit(false);
				Intent intent = new Intent(Activity_MiniBlog_Main.this, Activity_MiniBlog_Publish.class);
				startActivityForResult(intent, 0);
				break;
			default:
				break;
			}
		}
	};

	public static final int MESSAGE_REFRESHED = 1;
	public static final int MESSAGE_LOADED = 2;
	public static final int MESSAGE_REFRESH_OVERTIME = 3;
	public static final int MESSAGE_LOAD_OVERTIME = 4;
	/**
	 * Messages 5 and 8 are not sent within this class; the handler is passed to both adapters in
	 * initAdapter.
	 */
	public static final int MESSAGE_COMMENT_START = 5;
	public static final int MESSAGE_REFRESH = 6;
	public static final int MESSAGE_NETWORK_DEADED = 7;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it, here the main
	 * thread, so worker threads can post to it and still have views updated safely.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH:
				new refreshT().start();
				// Setting the flag after start() still works: the thread's MESSAGE_REFRESHED reply
				// waits in the queue until this handleMessage returns.
				isFirstLoading = true;
				popupWindow.dismiss();

				blogAdapter.clearData();
				miniBlogList.showLoadingView();
				// 15000 ms timeout; that case only acts if the list is still empty and refreshT
				// has not finished.
				handler.sendEmptyMessageDelayed(MESSAGE_REFRESH_OVERTIME, 15000);
				break;

			case MESSAGE_COMMENT_START:
				Intent intent = new Intent(Activity_MiniBlog_Main.this, Activity_MiniBlog_Comments.class);
				startActivityForResult(intent, 0);

				break;
			// No break: MESSAGE_REFRESHED falls through into default. MESSAGE_LOADED has no case
			// of its own, so both reach the shared adapter refresh below.
			case MESSAGE_REFRESHED:
				if (!isFirstLoading) {
					miniBlogList.notifyRefreshFinished();
				}
				isFirstLoading = false;
				miniBlogList.setLoadinforText("已加载全部");
				miniBlogList.showLoadingView();
			default:
				// With fewer than 20 items the no-more-data footer is shown; for example, 12 items
				// after a refresh shows the footer immediately.
				if (dataManager.getMiniBlogInfors().size() < 20) {
					miniBlogList.showLoadNotDataView();
				}

				blogTypeAdapter.refreshData();
				blogAdapter.refreshData();
				break;
			case MESSAGE_REFRESH_OVERTIME:
				if (dataManager.getMiniBlogInfors().size() == 0 && isRefresh) {
					Toast.makeText(Activity_MiniBlog_Main.this, "数据获取超时,请检查您的网络", 0).show();
					miniBlogList.notifyRefreshFinished();

				}
				break;
			case MESSAGE_LOAD_OVERTIME:
				if (isLoading) {
					if (dataManager.getMiniBlogInfors().size() == 0) {
						Toast.makeText(Activity_MiniBlog_Main.this, "数据获取超时,请检查您的网络", 0).show();
					}
					miniBlogList.showLoadNotDataView();
				}
				break;
			case MESSAGE_NETWORK_DEADED:
				// A failed refresh with the network up is treated as an empty category; with the
				// network down, the load-failed text and a toast are shown instead.
				if (dataManager.getIsNetworkOk()) {
					miniBlogList.setLoadinforText("已加载全部");
					if (dataManager.getMiniBlogInfors().size() == 0) {
						miniBlogList.setLoadinforText("该分类下无微博");
					}
				} else {
					Toast.makeText(Activity_MiniBlog_Main.this, "无法连接到网络", 0).show();
					miniBlogList.setLoadinforText("加载失败");
				}
				miniBlogList.showLoadNotDataView();
				if (!isFirstLoading) {
					miniBlogList.notifyRefreshFinished();
				}
				isFirstLoading = false;
				break;
			// Opens the publish screen in edit mode, unlike the publish button, which clears the
			// flag.
			case MESSAGE_SEL_UNPUBBLOG:
				dataManager.setIsMiniBlogEdit(true);
				Toast.makeText(Activity_MiniBlog_Main.this, "该微博需重新发表", 0).show();
				Intent intent2 = new Intent(Activity_MiniBlog_Main.this, Activity_MiniBlog_Publish.class);
				startActivityForResult(intent2, 0);
				break;
			}
		}
	};

	private void initView() {
		this.maskView = findViewById(R.id.miniBlogListActivity_maskView);
		this.lineView = findViewById(R.id.view1);
		this.miniBlogList = (RefreshListView) findViewById(R.id.minibloglistActivity_list);
		this.miniBlogList.setLoadinforText("已加载全部");
		this.backBtn = findViewById(R.id.miniBligListActivity_llbtnBack);
		this.miniblogList_miniblogTitle = findViewById(R.id.articlelistActivity_llBtnTitle);
		this.minibloglist_publishminiblog = findViewById(R.id.miniBligListActivity_llbtnPublish);
		this.miniBLogListActivity_imgArrow = (ImageView) findViewById(R.id.miniBLogListActivity_imgArrow);

		this.backBtn.setOnClickListener(clickListener);
		this.miniblogList_miniblogTitle.setOnClickListener(clickListener);
		this.minibloglist_publishminiblog.setOnClickListener(clickListener);

		this.popupWindow = new MiniBlogTypePopupWindow(this);
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				miniBLogListActivity_imgArrow.setImageResource(R.drawable.global_arrow_pulldown);
				maskView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Request and result codes are ignored: any return clears comment state and refreshes both
	 * lists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		dataManager.clearComment();
		blogAdapter.refreshData();
		blogTypeAdapter.refreshData();
	}

	private void initAdapter() {

		blogTypeAdapter = new MiniBlogTypeListAdapter(this, handler);
		blogAdapter = new MiniBlogListAdapter(this, handler);

		this.miniBlogList.setOnListViewOPListener(onListViewOPListener);
		this.miniBlogList.setAdapter(blogAdapter);

		// The popup shares blogTypeAdapter, so handler refreshes also update the type list shown
		// in it.
		this.popupWindow.setAdapter(blogTypeAdapter);

		// Sets the type id to -1 before the first refresh, the same value the publish screen
		// resets it to after publishing.
		dataManager.setBlogsTypeId(-1);
		handler.sendEmptyMessage(MESSAGE_REFRESH);
	}

	private RefreshListView.OnListViewOPListener onListViewOPListener = new RefreshListView.OnListViewOPListener() {

		@Override
		public void onRefresh() {
			// Skips starting a new refresh while refreshT is still running.
			if (!isRefresh) {
				new refreshT().start();
				handler.sendEmptyMessageDelayed(MESSAGE_REFRESH_OVERTIME, 15000);
			}
		}

		@Override
		public void onLoading() {

			if (!isLoading) {
				new loadT().start();
				handler.sendEmptyMessageDelayed(MESSAGE_LOAD_OVERTIME, 15000);
			}
		}
	};

	private class refreshT extends Thread {
		public void run() {

			isRefresh = true;
			// refreshAllData blocks on this worker thread; its boolean result chooses between
			// MESSAGE_REFRESHED and MESSAGE_NETWORK_DEADED.
			if (dataManager.refreshAllData()) {
				handler.sendEmptyMessage(MESSAGE_REFRESHED);
			} else {

				handler.sendEmptyMessage(MESSAGE_NETWORK_DEADED);
			}
			isRefresh = false;

		}
	}

	private class loadT extends Thread {
		public void run() {
			isLoading = true;
			dataManager.loadMiniBlog();
			// MESSAGE_LOADED is sent whatever loadMiniBlog did, so the default case always
			// refreshes the list.
			handler.sendEmptyMessage(MESSAGE_LOADED);
			isLoading = false;
		}
	}

	@Override
	public void finish() {

		// The result code is set before super.finish so the calling activity receives 11.
		setResult(11);
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public static final int MESSAGE_SEL_UNPUBBLOG = 8;
}
