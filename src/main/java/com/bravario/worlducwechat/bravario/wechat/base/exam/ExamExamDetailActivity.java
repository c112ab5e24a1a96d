/*
 * Shows one exam record's detail screen for the id passed in the "infoId" extra. It fetches the
 * record on a background thread and stores it in testDetail, then posts a message to the handler
 * so that setData fills the views on the main thread. setData chooses the header text, the
 * per-part list and which action (start, continue or view) to show from the record's status code.
 * Taps open the answering or review screens for a result, and onActivityResult patches testDetail
 * from the returned result code before fetching again.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.ApiServiceImpl;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ErrorHandlingCallAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.ResponseHandlerListener;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamExamDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioData;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;

import java.io.Serializable;
import java.util.List;

import retrofit2.Response;

public class ExamExamDetailActivity extends Activity {

	private LinearLayout llbtnBack;
	private LinearLayout llContent;
	private ListViewForScrollView lvQuestion;
	private ListAniImageView flLoading;

	private TextView tvTakeScore;
	private TextView tvTitle;
	private TextView tvExamDsc;
	private TextView tvTotalScore;
	private TextView tvAnswerTime;
	private TextView tvStartTime;
	private TextView tvSubmit;
	private TextView tvInfo;
	private TextView tvLookInfo;
	private LinearLayout llLookInfo;

	/**
	 * Record id from the launching intent, 0 when the extra is absent; it is the only argument
	 * sent to the server.
	 */
	private int infoId;
	/**
	 * Epoch milliseconds of the first tap on the submit button, kept at 0 until then;
	 * onActivityResult uses it as the local begin time when the stored one starts with "0001".
	 */
	private long beginTime;
	/**
	 * Null until a response with flag 1 and non-null data arrives; setData, the click listener and
	 * the list adapter all read it.
	 */
	private ExamExamDetail testDetail;
	/**
	 * Question parts of the current record, replaced on every setData and handed to the answering
	 * screen as a serializable extra.
	 */
	public List<ExamQuestionPart> eqps;

	private ErrorHandlingCallAdapter.MyCall<BravarioData<ExamExamDetail>> examExamInfo;

	private ExamService cgService = new ExamService();
	/**
	 * A no-argument Handler binds to the thread that creates it, here the main thread, so the
	 * background fetch reports back through it: NET_EXCEPTION_CODE shows a failure toast and
	 * REFRESHING_UI calls setData.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Global.NET_EXCEPTION_CODE:
					ToastTool.showToast("数据加载失败，请稍后重试", ExamExamDetailActivity.this);
					break;
				case Global.REFRESHING_UI:
					setData();
					break;
			}
		}
	};

	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			// The translucent status flag only exists from API 19, hence the version check.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.exam_activity_exam_detail);

		// initView must run before initData, because initData changes llContent's visibility and
		// setData writes to every view.
		initView();
		initData();
	}

	private void initView() {
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llContent = (LinearLayout) findViewById(R.id.exam_startexam_detail_llContent);
		lvQuestion = (ListViewForScrollView) findViewById(R.id.exam_startexam_detail_lvQuestion);
		flLoading = (ListAniImageView) findViewById(R.id.flLoading);

		tvTakeScore = (TextView) findViewById(R.id.exam_startexam_detail_tvTakeScore);
		tvTitle = (TextView) findViewById(R.id.exam_startexam_detail_tvTitle);
		tvExamDsc = (TextView) findViewById(R.id.exam_startexam_detail_tvExamDsc);
		tvTotalScore = (TextView) findViewById(R.id.exam_startexam_detail_tvTotalScore);
		tvAnswerTime = (TextView) findViewById(R.id.exam_startexam_detail_tvAnswerTime);
		tvStartTime = (TextView) findViewById(R.id.exam_startexam_detail_tvStartTime);
		tvSubmit = (TextView) findViewById(R.id.exam_startexam_detail_tvSubmit);
		tvInfo = (TextView) findViewById(R.id.exam_startexam_detail_tvInfo);
		tvLookInfo = (TextView) findViewById(R.id.exam_startexam_detail_tvLookInfo);
		llLookInfo = (LinearLayout) findViewById(R.id.exam_startexam_detail_llLookInfo);

		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		tvSubmit.setOnClickListener(clickListener);
		llLookInfo.setOnClickListener(clickListener);
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		infoId = getIntent().getIntExtra("infoId", 0);
		Log.e("infoId = ;", "" + infoId);
		// Only a record already held for the same id is shown at once; otherwise the content stays
		// hidden until the fetch answers. The fetch below runs in both cases.
		if (testDetail != null && infoId == testDetail.getId()) {
			setData();
		} else {
			llContent.setVisibility(View.GONE);
		}
		loadOnlineInfo();
	}

	/**
	 * 显示数据
	 */
	public void setData() {
		// Expects a non-null testDetail and must run on the main thread; the handler and
		// onActivityResult are its callers.
		flLoading.setVisibility(View.GONE);
		llContent.setVisibility(View.VISIBLE);
		tvTitle.setText(testDetail.getExam().getName());
		tvExamDsc.setText(testDetail.getExam().getDescription());
		tvTotalScore.setText(testDetail.getExam().getTotal_score() + "分");
		tvAnswerTime.setText(testDetail.getExam().getExamtime() + "分钟");
		// Without a started attempt there is no begin time to format, so a fixed "not yet answered
		// or collected" text is shown instead.
		if (testDetail.isTest()) {
			tvStartTime.setText(TimeTool.parseDateTimeSlash(testDetail.getTest_begintime()));
		} else {
			tvStartTime.setText("暂未作答或领卷");
		}
		if (testDetail.isScored()) {
			tvTakeScore.setVisibility(View.VISIBLE);
			tvTakeScore.setText(testDetail.getScore() + "分");
		} else {
			tvTakeScore.setVisibility(View.GONE);
		}
		// A new adapter is built on every refresh, and each row also reads testDetail to decide
		// whether to show its score.
		this.eqps = testDetail.getQuestion_part();
		ListAdpater listAdpater = new ListAdpater(ExamExamDetailActivity.this, eqps, R.layout.exam_item_questionpart_card);
		lvQuestion.setAdapter(listAdpater);
		lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		// Status codes map to actions as follows: 3 means not yet open, 4 offers "start" and 5
		// offers "continue". 6 means time is up, 7 and 8 mean the paper was not collected in time,
		// and 9 and 10 mean it was submitted and awaits grading; these four offer "view". 11 means
		// it is graded and offers "view details". Any other code hides both actions.
		if (testDetail.getStatus() == 3) {
			tvSubmit.setVisibility(View.GONE);
			llLookInfo.setVisibility(View.GONE);
			tvInfo.setText("未到考试领卷时间，请耐心等待");
		} else if (testDetail.getStatus() == 4) {
			tvSubmit.setVisibility(View.VISIBLE);
			tvSubmit.setText("开始考试");
			llLookInfo.setVisibility(View.GONE);
			tvInfo.setText("请在规定的时间内，完成所有题型");
		} else if (testDetail.getStatus() == 5) {
			tvSubmit.setVisibility(View.VISIBLE);
			tvSubmit.setText("继续考试");
			llLookInfo.setVisibility(View.GONE);
			tvInfo.setText("考试时间还没有结束，可以继续作答");
		} else if (testDetail.getStatus() == 6) {
			tvSubmit.setVisibility(View.GONE);
			llLookInfo.setVisibility(View.VISIBLE);
			tvLookInfo.setText("查看");
			tvInfo.setText("答题时间已到，不能继续作答");
		} else if (testDetail.getStatus() == 7 || testDetail.getStatus() == 8) {
			tvSubmit.setVisibility(View.GONE);
			llLookInfo.setVisibility(View.VISIBLE);
			tvLookInfo.setText("查看");
			tvInfo.setText("未在规定的时间内领取试卷");
		} else if (testDetail.getStatus() == 9 || testDetail.getStatus() == 10) {
			tvSubmit.setVisibility(View.GONE);
			llLookInfo.setVisibility(View.VISIBLE);
			tvLookInfo.setText("查看");
			tvInfo.setText("已交卷，等待老师评阅");
		} else if (testDetail.getStatus() == 11) {
			tvSubmit.setVisibility(View.GONE);
			llLookInfo.setVisibility(View.VISIBLE);
			tvLookInfo.setText("查看详情");
			tvInfo.setText("老师已评分，可以点击查看正确答案");
		} else {
			tvSubmit.setVisibility(View.GONE);
			llLookInfo.setVisibility(View.GONE);
			tvInfo.setText("没有操作权限！");
		}
	}

	/**
	 * 重新请求数据
	 */
	private void loadOnlineInfo() {
		// The request starts on a new thread. Its listener only posts messages, so views are
		// touched on the main thread alone. Any exception while starting the call is reported as a
		// load failure.
		new Thread() {
			@Override
			public void run() {
				try {
					examExamInfo = ApiServiceImpl.getExamExamInfo(infoId, new ResponseHandlerListener<BravarioData<ExamExamDetail>>(ExamExamDetailActivity.this) {
						@Override
						public void success(int statusCode, Response<BravarioData<ExamExamDetail>> response) {
							super.success(statusCode, response);
							// Only flag 1 with non-null data counts as success. For example, flag
							// 1 with data null still shows the failure toast, and testDetail is
							// then left null.
							if (1 == response.body().getFlag()) {
								testDetail = response.body().getData();
								if (testDetail == null) {
									handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
								} else {
									handler.sendEmptyMessage(Global.REFRESHING_UI);
								}
							} else {
								handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (testDetail == null) {
			// Detail not loaded yet, so fetch it from the server instead of updating it locally.
			loadOnlineInfo();
		} else if (resultCode == 12) {
			// Result 12 marks the attempt as taken and fills the begin time if needed. It sets
			// status 6 and redraws at once, so the "view" action appears before the reload
			// confirms it.
			testDetail.setTest(true);
			if (testDetail.getTest_begintime().startsWith("0001")) {
				testDetail.setTest_begintime(TimeTool.getTime(beginTime));
			}
			testDetail.setStatus(6);
			setData();
			loadOnlineInfo();
		} else if (resultCode == 14) {
			//领取试卷，不作答
			testDetail.setTest(true);
			if (testDetail.getTest_begintime().startsWith("0001")) {
				testDetail.setTest_begintime(TimeTool.getTime(beginTime));
			}
			// Result 14 sets status 5 without calling setData, so the screen updates only when the
			// reload arrives.
			testDetail.setStatus(5);
			loadOnlineInfo();
		} else if (resultCode == 15) {
			//  交卷，等待老师评阅
			testDetail.setTest(true);
			testDetail.setPosted(true);
			if (testDetail.getTest_begintime().startsWith("0001")) {
				testDetail.setTest_begintime(TimeTool.getTime(beginTime));
			}
			// Result 15 marks the paper as posted with status 9; as with 14, the redraw waits for
			// the reload.
			testDetail.setStatus(9);
			loadOnlineInfo();
		}
		// Every return from a child screen sets RESULT_FIRST_USER + 3, which is 4, the same result
		// the back button sets.
		setResult(Activity.RESULT_FIRST_USER + 3);
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.llbtnBack:
					setResult(Activity.RESULT_FIRST_USER + 3);
					finish();
					break;
				case R.id.exam_startexam_detail_tvSubmit:
					// Only the first tap records the time, so later returns still fall back to the
					// earliest local start.
					if (beginTime == 0) {
						beginTime = System.currentTimeMillis();
					}
					Intent intent = new Intent(ExamExamDetailActivity.this, ExamAnswerActivity.class);
					Bundle bundle = new Bundle();
					// setData shows this button only for status 4 or 5. Status 4 opens a fresh
					// attempt with no begin time, and the other branch opens continue mode with
					// the server's begin time so remaining time can be derived.
					if (testDetail.getStatus() == 4) {
						intent.putExtra("paperMode", 0);
						intent.putExtra("isContinueMode", false);
						intent.putExtra("infoId", testDetail.getId());
						intent.putExtra("answerTime", testDetail.getExam().getExamtime());
						bundle.putSerializable("eqps", (Serializable) eqps);
					} else {
						intent.putExtra("paperMode", 0);
						intent.putExtra("isContinueMode", true);
						intent.putExtra("infoId", testDetail.getId());
						intent.putExtra("beginTime", testDetail.getTest_begintime());
						intent.putExtra("answerTime", testDetail.getExam().getExamtime());
						bundle.putSerializable("eqps", (Serializable) eqps);
					}

					intent.putExtras(bundle);
					// Request code 1 is shared with the review screen; onActivityResult branches
					// only on the result code.
					startActivityForResult(intent, 1);
					break;
				case R.id.exam_startexam_detail_llLookInfo:
					Intent intent2 = new Intent(ExamExamDetailActivity.this, ExamParsePaperActivity.class);

					if (testDetail.getStatus() == 6 || testDetail.getStatus() == 7 || testDetail.getStatus() == 8
							|| testDetail.getStatus() == 9 || testDetail.getStatus() != 10) {
					}
					// The review screen receives the same extras whatever the status: paperMode 0,
					// the record id and the exam name.
					intent2.putExtra("paperMode", 0);
					intent2.putExtra("infoId", testDetail.getId());
					intent2.putExtra("title", testDetail.getExam().getName());

					startActivityForResult(intent2, 1);
					break;
			}
		}
	}

	/**
	 * Each row shows the part name followed by answered/total. For example, name "单选" with 3 done
	 * of 10 renders "单选3/10". The part score appears only when the whole record is scored.
	 */
	private class ListAdpater extends CommonAdapter<ExamQuestionPart> {

		public ListAdpater(Context context, List<ExamQuestionPart> data,
		                   int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, ExamQuestionPart data) {
			holder.setText(R.id.exam_item_tvName, data.getName() + data.getQuestion_done() + "/" + data.getQuestion_count());
			TextView tvScore = (TextView) holder.getView(R.id.exam_item_tvScore);
			if (testDetail.isScored()) {
				tvScore.setVisibility(View.VISIBLE);
				tvScore.setText(data.getTakescore() + "分");
			} else {
				tvScore.setVisibility(View.GONE);
			}
		}
	}
}
