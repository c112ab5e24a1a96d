/*
 * Shows a teacher the details of one published exam and splits its candidates into two tabs: those
 * who have taken the paper and those who have not. onCreate builds the views, then initData reads
 * examId, title and isPublishInto from the launching intent, shows any cached exDetail with a
 * matching id, and, unless isPublishInto is set, starts loadOnlineInfo. That method fetches the
 * exam detail and then the user list on a worker thread and reports back through the handler,
 * which updates views on the main thread. usersMode picks which list the adapter shows and how
 * each row is drawn. exDetail, allUser and nowOPUser are public static, so they outlive this
 * instance and other classes can reach them.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamSendDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamUserTakeInfo;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.DefaultNiftyDialogBuilder;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class ExamTeacherDetailActivity extends Activity {
	private LinearLayout llbtnBack, llbtnRight, llContent;
	private RelativeLayout rlPaperInfo, rlUserInfo;
	private TextView tvTitle, tvTotalScore, tvStartTime, tvEndTime,
			tvExamTime, tvPaperName, tvExamDsc, tvSend, tvReceive;
	private RefreshListView lvUsers;
	private ListAniImageView flLoading;
	// 全部考生的领卷信息，含头像等信息
	public static List<ExamUserTakeInfo> allUser;
	/**
	 * Built by loadOnlineInfo from allUser by isTest(), so both stay null until the first
	 * successful load.
	 */
	private List<ExamUserTakeInfo> doUsers, notUsers;
	private View vLineRight, vLineLeft;
	private ListAdapter listAdapter;
	public final static int REFRESH_USERS = 111;
	/**
	 * Set only on the pull-to-refresh path, so the handler ends the refresh animation once, and
	 * only when one is running.
	 */
	private boolean isRefreshing = false;
	/**
	 * Holds the candidate whose ungraded paper was last opened for inspection.
	 */
	public static ExamUserTakeInfo nowOPUser;
	private ToastDialog submitDialog;
	private DefaultNiftyDialogBuilder alertDialog;
	private ExamService cwService;
	/**
	 * True while the taken tab is selected; both the row rendering and the click routing depend on
	 * it.
	 */
	private boolean usersMode = true;
	// 用于操作的数据
	public static ExamSendDetail exDetail;
	private int examId;
	/**
	 * When true, the initial load is skipped and the candidate list screen is not opened.
	 */
	private boolean isPublishInto;
	private final static int ERROR=99;
	/**
	 * Created on the main thread during construction, so worker threads use it to get view updates
	 * back onto the UI thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ERROR:
				ToastTool.showToast("数据加载失败，请稍后重试", ExamTeacherDetailActivity.this);
				if (isRefreshing) {
					isRefreshing = false;
					lvUsers.notifyRefreshFinished();
				}
				break;
			case REFRESH_USERS:
				if (isRefreshing) {
					isRefreshing = false;
					lvUsers.notifyRefreshFinished();
				}
				// Rebuilds both tab labels from the fresh lists, e.g. 3 taken and 5 not taken give
				// "已领卷（3）" and "未领卷（5）".
				if (doUsers.size() >= 0)
					tvSend.setText("已领卷（" + doUsers.size() + "）");
				if (notUsers.size() >= 0)
					tvReceive.setText("未领卷（" + notUsers.size() + "）");
				// Refills the adapter with the list of whichever tab is currently selected.
				if (usersMode)
					listAdapter.onDataChange(doUsers);
				else
					listAdapter.onDataChange(notUsers);

				break;
			// Sent before the user list is fetched, so the exam header can appear while candidates
			// are still loading.
			case Global.REFRESHING_UI:
				setData();
				break;
			default:

			}

		};
	};

	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 19) {
			//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.exam_activity_teacher_detail);
		initView();
		initData();
	}

	private void initView() {
		lvUsers = (RefreshListView) findViewById(R.id.exam_detail_lvUsers);
		View headerView = getLayoutInflater().inflate(
                R.layout.exam_view_teacherdetail_headview, null);
		// The header is added as not selectable, so its row ignores item clicks.
		lvUsers.addHeaderView(headerView, null, false);
		lvUsers.setHeaderDividersEnabled(false);
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnRight = (LinearLayout) findViewById(R.id.llbtnRight);
		llContent = (LinearLayout) findViewById(R.id.exam_detail_llContent);
		rlPaperInfo = (RelativeLayout) findViewById(R.id.exam_detail_rlPaperInfo);
		rlUserInfo = (RelativeLayout) findViewById(R.id.exam_detail_rlUserInfo);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTotalScore = (TextView) findViewById(R.id.exam_detail_tvTotalScore);
		tvExamTime = (TextView) findViewById(R.id.exam_detail_tvExamTime);
		tvPaperName = (TextView) findViewById(R.id.exam_detail_tvPaperName);
		tvExamDsc = (TextView) findViewById(R.id.exam_detail_tvExamDsc);
		tvStartTime = (TextView) findViewById(R.id.exam_detail_tvStartTime);
		tvEndTime = (TextView) findViewById(R.id.exam_detail_tvEndTime);
		tvSend = (TextView) findViewById(R.id.exam_detail_tvSend);
		tvReceive = (TextView) findViewById(R.id.exam_detail_tvReceive);
		flLoading = (ListAniImageView) findViewById(R.id.flLoading);
		vLineRight = findViewById(R.id.exam_detail_vLineRight);
		vLineLeft = findViewById(R.id.exam_detail_vLineLeft);
		ClickListener clickListener = new ClickListener();
		tvSend.setOnClickListener(clickListener);
		tvReceive.setOnClickListener(clickListener);
		llbtnBack.setOnClickListener(clickListener);
		llbtnRight.setOnClickListener(clickListener);
		rlPaperInfo.setOnClickListener(clickListener);
		rlUserInfo.setOnClickListener(clickListener);
		// The content stays hidden until setData has an exDetail to show.
		llContent.setVisibility(View.INVISIBLE);
	}

	private void initData() {
		cwService = new ExamService();
		// doUsers may still be null here; the loaded lists reach the adapter later through
		// onDataChange.
		listAdapter = new ListAdapter(ExamTeacherDetailActivity.this, doUsers,
				R.layout.exam_item_teacherdetail_usercard);
		lvUsers.setAdapter(listAdapter);
		lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExamUserTakeInfo takeInfo = (ExamUserTakeInfo) parent
						.getItemAtPosition(position);
				// On the taken tab, a posted and scored paper opens the graded view (paperMode 0),
				// a posted but unscored one opens inspection after recording nowOPUser, and an
				// unposted one only shows a toast. On the other tab every click shows a toast.
				if (usersMode) {
					if (takeInfo.isPosted()) {
						if (takeInfo.isScored()) {
							Intent intent = new Intent(
									ExamTeacherDetailActivity.this,
									ExamParsePaperActivity.class);
							intent.putExtra("paperMode", 0);
							intent.putExtra("infoId", takeInfo.getId());
							intent.putExtra("examId", takeInfo.getExamid());
							// Request code 1; onActivityResult only acts on result code 11.
							startActivityForResult(intent, 1);
						} else {
							Intent intent = new Intent(
									ExamTeacherDetailActivity.this,
									ExamTeacherInspectActivity.class);
							intent.putExtra("takeExamId", takeInfo.getId());
							intent.putExtra("examId", takeInfo.getExamid());
							nowOPUser = takeInfo;
							startActivityForResult(intent, 1);
						}

					} else {
						ToastTool.showToast("该考生暂未交卷！",
								ExamTeacherDetailActivity.this);
					}
				} else
					ToastTool.showToast("该考生暂未领卷考试！",
							ExamTeacherDetailActivity.this);

			}
		});
		lvUsers.setOnListViewOPListener(new RefreshListView.OnListViewOPListener() {
			@Override
			public void onRefresh() {
				// Waits 2000 ms, then marks the refresh and reloads everything; the flag is set
				// inside the runnable, on the main thread.
				handler.postDelayed(new Runnable() {
					public void run() {
						isRefreshing = true;
						loadOnlineInfo();
					}
				}, 2000);
			}

			@Override
			public void onLoading() {
			}
		});
		examId = getIntent().getIntExtra("examId", -1);
		tvTitle.setText(getIntent().getStringExtra("title"));
		isPublishInto = getIntent().getBooleanExtra("isPublishInto", false);
		// Reuses the static cached detail only when its id matches this exam, so another exam's
		// data is never shown here.
		if (exDetail != null && exDetail.getId() == examId) {
			setData();
		}
		if (!isPublishInto)
			loadOnlineInfo();
	}

	/**
	 * Does nothing while exDetail is null, so the content stays hidden and the loading view stays
	 * visible.
	 */
	private void setData() {
		if (exDetail != null) {
			flLoading.setVisibility(View.GONE);
			llContent.setVisibility(View.VISIBLE);
			// Units are appended to the raw numbers, e.g. 100 becomes "100分".
			tvTotalScore.setText(exDetail.getTotal_score() + "分");
			tvExamTime.setText(exDetail.getExamtime() + "分钟");
			tvPaperName.setText(exDetail.getPaper_name());
			tvExamDsc.setText(exDetail.getDescription());
			String startTimeSub = TimeTool.parseDateTime(exDetail
					.getBegintime());
			String endTimeSub = TimeTool.parseDateTime(exDetail.getEndtime());
			tvStartTime.setText(startTimeSub);
			tvEndTime.setText(endTimeSub);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 11 redraws the rows from the current lists without fetching anything again.
		if (resultCode == 11) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the confirmation dialog on the first call and reuses it afterwards; button 1 only
	 * dismisses it, and button 2 dismisses it and shows a progress dialog before starting a worker
	 * thread.
	 */
	private void submitDelete() {
		if (alertDialog == null) {
			alertDialog = new DefaultNiftyDialogBuilder(this);
			alertDialog
					.withTitle("警告")
					.withMessage("删除的作业将不可找回，确认删除？")
					.withIcon(getResources().getDrawable(R.drawable.bravario_icon))
					.isCancelableOnTouchOutside(true).withDuration(700)
					.withEffect(Effectstype.Shake).withButton1Text("取消")
					.withButton2Text("确定")
					.setButton1Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					})
					.setButton2Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							if (submitDialog == null) {
								submitDialog = new ToastDialog(
										ExamTeacherDetailActivity.this);
							}
							submitDialog.setMsg("正在提交...");
							submitDialog.show();
							new Thread() {
								public void run() {
									boolean flag = false;
									if (flag) {
										handler.sendEmptyMessage(777);
									} else
										handler.sendEmptyMessage(76);
								};
							}.start();
						}
					});
		}
		alertDialog.show();
	}

	/**
	 * Writes exDetail, allUser, doUsers and notUsers from the worker thread and reaches the UI
	 * only through handler messages. A null detail sends ERROR and skips the user list; any
	 * exception also ends in ERROR.
	 */
	private void loadOnlineInfo() {
		new Thread() {
			public void run() {
				try {
					exDetail = cwService.getSendExamInfo(examId);
					if(exDetail==null){
						handler.sendEmptyMessage(ERROR);
						return;
					}
					handler.sendEmptyMessage(Global.REFRESHING_UI);
					allUser = cwService.getTakeUserList(examId);
					// Fresh lists are created on each load, so the lists the adapter currently
					// holds are not changed while the split runs.
					doUsers = new ArrayList<ExamUserTakeInfo>();
					notUsers = new ArrayList<ExamUserTakeInfo>();
					for (ExamUserTakeInfo euti : allUser) {
						if (euti.isTest()) {
							doUsers.add(euti);
						} else
							notUsers.add(euti);
					}
					handler.sendEmptyMessage(REFRESH_USERS);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}

			}
		}.start();
	}

	/**
	 * Renders one candidate row: the name and avatar always, plus the score or inspect marker on
	 * the taken tab.
	 */
	private class ListAdapter extends CommonAdapter<ExamUserTakeInfo> {

		public ListAdapter(Context context, List<ExamUserTakeInfo> data,
                           int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, ExamUserTakeInfo data) {
			holder.setText(R.id.exam_detail_item_tvRemarkName, data.getUser()
					.getName());
			ImageView ivHeadImg = (ImageView) holder
					.getView(R.id.exam_detail_item_ivHeadImg);
			UserInfo.setNetHead(data.getUser().getHeadpic_small(), ivHeadImg);
			if (usersMode) {
				holder.setVisible(R.id.exam_detail_item_flImg, View.VISIBLE)
						.setVisible(R.id.exam_detail_item_ivFlag, View.VISIBLE);
				ImageView ivInspect = (ImageView) holder
						.getView(R.id.exam_detail_item_ivInspect);
				TextView tvScore = (TextView) holder
						.getView(R.id.exam_detail_item_tvScore);
				// A posted, unscored paper shows the inspect icon; a scored one shows e.g. "85分";
				// an unposted one shows "暂未交卷".
				if (data.isPosted()) {
					if (!data.isScored()) {

						ivInspect.setVisibility(View.VISIBLE);
						tvScore.setVisibility(View.INVISIBLE);
					} else {

						ivInspect.setVisibility(View.INVISIBLE);
						tvScore.setVisibility(View.VISIBLE);
						tvScore.setText(data.getScore() + "分");
					}
				} else {

					ivInspect.setVisibility(View.INVISIBLE);
					tvScore.setVisibility(View.VISIBLE);
					tvScore.setText("暂未交卷");
				}
			} else
				holder.setVisible(R.id.exam_detail_item_flImg, View.GONE)
						.setVisible(R.id.exam_detail_item_ivFlag, View.GONE);

		}
	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The two tabs flip usersMode, swap the adapter's list, move the underline and swap
			// the text colors.
			switch (v.getId()) {
			case R.id.exam_detail_tvSend:
				usersMode = true;
				listAdapter.onDataChange(doUsers);
				vLineLeft.setVisibility(View.VISIBLE);
				vLineRight.setVisibility(View.INVISIBLE);
				tvSend.setTextColor(getResources().getColor(R.color.appTextBlue));
				tvReceive.setTextColor(getResources()
						.getColor(R.color.appTextGray));
				break;
			case R.id.exam_detail_tvReceive:
				usersMode = false;
				listAdapter.onDataChange(notUsers);
				vLineLeft.setVisibility(View.INVISIBLE);
				vLineRight.setVisibility(View.VISIBLE);
				tvSend.setTextColor(getResources().getColor(R.color.appTextGray));
				tvReceive.setTextColor(getResources().getColor(R.color.appTextBlue));
				break;
			case R.id.llbtnBack:
				finish();
				break;
			case R.id.exam_detail_rlPaperInfo:
				Intent intent3 = new Intent(ExamTeacherDetailActivity.this,
						ExamPreviewPaperActivity.class);
				// exDetail is used here without a null check, so this depends on the paper info
				// area being tapped only after a load has succeeded.
				intent3.putExtra("paperId", exDetail.getPaper_id());
				startActivity(intent3);
				break;
			case R.id.exam_detail_rlUserInfo:
				// Only opens the student list once a user list has loaded and the screen was not
				// opened with isPublishInto.
				if (allUser != null) {
					if (!isPublishInto) {
						Intent intent = new Intent(ExamTeacherDetailActivity.this,
								ExamLookExamStudentActivity.class);
						startActivity(intent);
					}
				}
				break;
			}

		}
	}
}
