/*
 * Lists the questions for one course hour in a pull-to-refresh list. The question list and the
 * hour id it was loaded for are static, so reopening the screen for the same hour shows the held
 * list without loading it again. Loads run on a worker thread started by loadInfo and guarded by
 * isReading. loadOnlineData fetches the questions, then posts a runnable that replaces or extends
 * the list on the main thread and clears the flag. The handler hides the load bar, ends the
 * refresh animation, or shows the empty-state view after a failure. A question added in
 * HourQuestionAddActivity is put at the top of the list locally.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocHourQuestion;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课时问答列表
 */
public class MoocHourQuestionListActivity extends Activity {
	private LinearLayout llbtnBack, llBtnComment;
	private int hourId;
	/**
	 * Shared by all instances and also the list the adapter displays; it stays null until the
	 * first load for some hour.
	 */
	public static List<MoocHourQuestion> dataLists;
	private RefreshListView lvContent;
	private MoocService cwService;
	private BravarioFaceView faceView;
	/**
	 * True only during a pull-to-refresh, so the worker thread knows it must end the refresh
	 * animation.
	 */
	private boolean isRefreshing = false;
	private CourseListAdapter adapter;
	/**
	 * Set before a worker thread starts and cleared either in the posted runnable after success or
	 * in the catch after failure. While it is set, further loads are refused.
	 */
	private boolean isReading = false;
	private MoocHourQuestion nowOpETD;
	/**
	 * Page number of the most recent load. Page 1 means the list is cleared before the new rows
	 * are added.
	 */
	private int nowLoadedPage = 1;
	/**
	 * Hour id that dataLists was loaded for; together with a non-null list it decides whether
	 * initData reloads.
	 */
	private static int oldId;
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Global.LOADING_ALL_COMPLETE:
				lvContent.hiddenLoadBar();
				break;
			case Global.REFRESHING_COMPLETE:
				lvContent.notifyRefreshFinished();
				break;
			case Global.NET_EXCEPTION_CODE:
				lvContent.hiddenLoadBar();
				// The empty-state message appears only when nothing is listed. After a failure,
				// rows already shown stay in place.
				if (dataLists.size() < 1) {
					faceView.setVisibility(View.VISIBLE);
					faceView.setFailed();
					faceView.setMsg("暂无问题，赶快添加吧！");
				}
				break;
			}
		};
	};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		this.setContentView(R.layout.mooc_activity_hourquestion);
		this.lvContent = (RefreshListView) findViewById(R.id.mooc_index_lvContent);
		faceView = (BravarioFaceView) findViewById(R.id.faceView);
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llBtnComment = (LinearLayout) findViewById(R.id.mooc_index_llBtnComment);

		llbtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MoocHourQuestionListActivity.this.finish();
			}
		});
		llBtnComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MoocHourQuestionListActivity.this,
						HourQuestionAddActivity.class);
				i.putExtra("hourId", hourId);
				i.putExtra("title", getIntent().getStringExtra("title"));
				startActivityForResult(i, 1);
			}
		});
		initData();
	}

	private void initData() {
		this.cwService = new MoocService();
		this.cwService.setLoadingAll();
		hourId = getIntent().getIntExtra("hourId", 0);
		// On first open dataLists may still be null here; the else branch below then hands the
		// adapter a fresh list through onDataChange.
		this.adapter = new CourseListAdapter(this, dataLists,R.layout.mooc_item_hournote);
		lvContent.setAdapter(adapter);
		this.lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Request code 1 is used here, but onActivityResult reacts only to result code 4.
				nowOpETD = (MoocHourQuestion) parent.getItemAtPosition(position);
				Intent intent = new Intent(MoocHourQuestionListActivity.this,
						MoocMyAskAnswerDetailActivity.class);
				intent.putExtra("infoId", nowOpETD.getQuestionID());
				intent.putExtra("isAsk", true);
				MoocHourQuestionListActivity.this.startActivityForResult(intent, 1);
			}
		});
		// Cache hit for the same hour: the held list is shown, and the empty-state view is hidden
		// without a load.
		if (dataLists != null && oldId==hourId) {
			faceView.setVisibility(View.GONE);
		} else {
			oldId=hourId;
			dataLists = new ArrayList<MoocHourQuestion>();
			adapter.onDataChange(dataLists);
			nowLoadedPage = 1;
			loadInfo(nowLoadedPage);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 4 from the add screen: a question is built from the "id" and "content"
		// extras plus the user's profile and put at the top. The face view is hidden because the
		// list is no longer empty.
		if (resultCode == 4) {
			faceView.setVisibility(View.GONE);
			MoocHourQuestion mocInfo = new MoocHourQuestion();
			mocInfo.setQuestionID(data.getIntExtra("id", 0));
			mocInfo.setSimpleDes(data.getStringExtra("content"));
			UserInfo myInfo = UserManager.getInstance().getMyInfo();
			mocInfo.setTime("" + System.currentTimeMillis());
			mocInfo.setUserID(myInfo.getBravarioId());
			mocInfo.setHeadImg(myInfo.getHeadImgNavPath());
			mocInfo.setUserName(myInfo.getNickname());

			dataLists.add(0, mocInfo);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The call does nothing while another load is running.
	 */
	private void loadInfo(final int page) {
		if (!this.isReading) {
			this.isReading = true;
			new Thread() {
				@Override
				public void run() {
					try {
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();
						// On failure, a page advanced by onLoading is rolled back. For example, if
						// page 3 fails while nowLoadedPage is 3, it goes back to 2, so the next
						// scroll asks for page 3 again. Page 1 is never rolled back.
						if (page > 1 && nowLoadedPage == page) {
							nowLoadedPage = page - 1;
						}
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}
					// Reached after both success and failure. The refresh indicator stays up one
					// extra second and is then closed through the handler.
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
			}.start();
		}
	}

	private void loadOnlineData(final int page) throws Exception {
		final List<MoocHourQuestion> newDatas = cwService.getHourQuestion(hourId, 40);
		// When the service reports that everything is loaded, the load bar is hidden and onLoading
		// stops asking for more.
		if (cwService.isLoadingAll())
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		// The list change is posted to the main thread because the adapter's data must change
		// there. isReading is cleared only after the rows are in place.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 replaces the rows; later pages are appended.
				if (page == 1) {
					faceView.setVisibility(View.GONE);
					dataLists.clear();
				}
				if (newDatas!=null){
					dataLists.addAll(newDatas);
				}
				adapter.onDataChange(dataLists);
				isReading = false;
			}
		});
	}

	/**
	 * Binds each question to the mooc_item_hournote row layout, the same row layout used for
	 * notes.
	 */
	private class CourseListAdapter extends
			CommonAdapter<MoocHourQuestion> {

		public CourseListAdapter(Context context,
				List<MoocHourQuestion> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, MoocHourQuestion data) {
			ImageView ivHeadImg = (ImageView) holder.getView(R.id.mooc_item_ivHeadImg);
			UserInfo.setNetHead(data.getHeadImg(), ivHeadImg);
			GlobalSet.setIntoIndex(ivHeadImg, mContext,data.getUserID());
			// The time string is formatted by TimeTool. Locally added questions store epoch
			// milliseconds as a string, which goes through the same call.
			holder.setText(R.id.mooc_item_tvName,data.getUserName())
					.setText(R.id.mooc_item_tvTime,TimeTool.parseDateTimeLongToTimeNotSS(data.getTime()))
					.setText(R.id.mooc_item_tvContent, data.getSimpleDes());
			
			// Questions hide the right-hand view that the shared row layout contains.
			holder.setVisible(R.id.mooc_item_tvRight,View.GONE);
		}
	}

	private final class ListViewOPListener implements
			RefreshListView.OnListViewOPListener {

		@Override
		public void onRefresh() {
			// A refresh started during a load ends its animation at once without starting another
			// load.
			if (isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			nowLoadedPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadedPage);
		}

		@Override
		public void onLoading() {
			// The next page is requested only while the service has not reported everything loaded
			// and no load is running.
			if (!cwService.isLoadingAll() && !isReading) {
				lvContent.showLoadingView();
				nowLoadedPage++;
				loadInfo(nowLoadedPage);
			}
		}
	}
}
