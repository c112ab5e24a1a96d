/*
 * Shows one self-test paper and the learner's attempt at it, and sends the learner on to start,
 * continue, redo, view or grade that attempt. On creation it reads infoId, paperId and isPaperMode
 * from the launching intent, then fetches the record through ApiServiceImpl, looking it up by
 * paper id in paper mode and by attempt id otherwise. Each successful load replaces testDetail and
 * calls setData, which fills the header and the question-part list and picks a status of 0, 1 or 2
 * that decides which buttons show and where their clicks lead. Screens started from here report
 * back through result codes 11, 14 and 15, which update infoId or the record, refresh the display
 * and set a result for this screen's caller.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.ApiServiceImpl;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.Log;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ResponseHandlerListener;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.model.ExamTestResponse;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;

import java.io.Serializable;
import java.util.List;

import retrofit2.Response;

public class ExamSelfTestDetailActivity extends Activity {
    private ListAniImageView flLoading;
    private LinearLayout llContent, llbtnBack;
    private TextView tvTitle, tvTotalScore, tvAnswerTime, tvCompleteTime, tvTakeScore, tvSubmit, tvContinue, tvRedo;
    private ListViewForScrollView lvQuestion;
    /**
     * 0 = no attempt yet, 1 = attempt in progress, 2 = attempt posted; set only by setData and
     * read by the click listener to choose the next screen.
     */
    private int status;
    public List<ExamTestResponse.DataBean.QuestionPartBean> eqps;
    private ExamService cgService = new ExamService();
    /**
     * The loaded record, null until the first successful load; setData, the adapter, the click
     * handlers and onActivityResult all read it without a null check.
     */
    private ExamTestResponse.DataBean testDetail;

    private boolean isPaperMode;//是否点击的是假卷
    private int paperId;//假卷id
    /**
     * Holds a paper id when isPaperMode is true and an attempt id otherwise; loadOnlineInfo sends
     * it in the matching argument position.
     */
    private int infoId;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.REFRESHING_UI:
                    setData();
                    break;
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("数据加载失败，请稍后重试", ExamSelfTestDetailActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    @TargetApi(19)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.exam_activity_selftest_detail);
        // initView must come before initData, which hides llContent and may call setData on the
        // views found here.
        initView();
        initData();
    }

    private void initView() {
        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        llContent = (LinearLayout) findViewById(R.id.exam_selftest_detail_llContent);
        lvQuestion = (ListViewForScrollView) findViewById(R.id.exam_selftest_detail_lvQuestion);
        flLoading = (ListAniImageView) findViewById(R.id.flLoading);
        tvTakeScore = (TextView) findViewById(R.id.exam_selftest_detail_tvTakeScore);
        tvTitle = (TextView) findViewById(R.id.exam_selftest_detail_tvTitle);
        tvTotalScore = (TextView) findViewById(R.id.exam_selftest_detail_tvTotalScore);
        tvAnswerTime = (TextView) findViewById(R.id.exam_selftest_detail_tvAnswerTime);
        tvCompleteTime = (TextView) findViewById(R.id.exam_selftest_detail_tvCompleteTime);
        tvSubmit = (TextView) findViewById(R.id.exam_selftest_detail_tvSubmit);
        tvContinue = (TextView) findViewById(R.id.exam_selftest_detail_tvContinue);
        tvRedo = (TextView) findViewById(R.id.exam_selftest_detail_tvRedo);
        ClickListener clickListener = new ClickListener();
        llbtnBack.setOnClickListener(clickListener);
        tvSubmit.setOnClickListener(clickListener);
        tvContinue.setOnClickListener(clickListener);
        tvRedo.setOnClickListener(clickListener);
    }

    private void initData() {
        infoId = getIntent().getIntExtra("infoId", 0);
        paperId = getIntent().getIntExtra("paperId", 0);
        isPaperMode = getIntent().getBooleanExtra("isPaperMode", false);
        Log.e("avg", "info : " + infoId + "  paperId : " + paperId + "  isPaperMode : " + isPaperMode);

        // Shows an already held record at once only if infoId matches it either as its paper id or
        // as its attempt id; a record for a different paper or attempt is not shown while the
        // fresh load runs.
        if (testDetail != null && (infoId == testDetail.getPaperid() || infoId == testDetail.getId())) {
            setData();
        } else {
            llContent.setVisibility(View.GONE);//当前id不等于要请求的id
        }
        // Always reloads, even when a matching record was shown, so the display ends up on the
        // server's latest copy.
        loadOnlineInfo();
    }

    public void setData() {
        flLoading.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE);
        // Precondition: testDetail is non-null; every caller shown here calls this only after a
        // record is set.
        tvTitle.setText(testDetail.getPapaername());
        tvTotalScore.setText(testDetail.getTotal_score() + "分");
        tvAnswerTime.setText(testDetail.getExamtime() + "分钟");
        if (testDetail.isPosted()) {
            tvCompleteTime.setText(TimeTool.parseDateTimeSlash(testDetail.getPost_time()));
        } else {
            tvCompleteTime.setText("暂未作答或交卷");
        }

        // The earned score is shown only for a scored record; a posted but unscored attempt shows
        // its post time and no score.
        if (testDetail.isScored()) {
            tvTakeScore.setVisibility(View.VISIBLE);
            tvTakeScore.setText(testDetail.getScore() + "分");
        } else {
            tvTakeScore.setVisibility(View.GONE);
        }

        eqps = testDetail.getQuestion_part();
        // A new adapter is built on each call, so every reload redraws all rows from the current
        // question_part list.
        ListAdpater listAdpater = new ListAdpater(this, eqps, R.layout.exam_item_questionpart_card);
        lvQuestion.setAdapter(listAdpater);
        lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Example: a record with id 0 gives status 0 and only the start button; id 57 and posted
        // gives status 2 with view-result, grade and redo; id 57 not posted gives status 1 with
        // continue and redo.
        if (testDetail.getId() == 0) {
            tvSubmit.setVisibility(View.VISIBLE);
            tvSubmit.setText("开始自测");
            tvContinue.setVisibility(View.GONE);
            tvRedo.setVisibility(View.GONE);
            status = 0;
        } else if (testDetail.isPosted()) {
            tvSubmit.setVisibility(View.VISIBLE);
            tvSubmit.setText("查看结果");
            tvContinue.setVisibility(View.VISIBLE);
            tvContinue.setTextColor(getResources().getColor(R.color.commentBlack));
            tvContinue.setBackgroundResource(R.drawable.global_bg_whitebtn_selector);
            // The padding is set again after setBackgroundResource because a new background can
            // replace the view's padding.
            int dp10 = PhoneInfo.dip2px(this, 10);
            tvContinue.setPadding(dp10, dp10, dp10, dp10);
            tvContinue.setText("评分");
            tvRedo.setVisibility(View.VISIBLE);
            status = 2;
        } else {
            tvSubmit.setVisibility(View.GONE);
            tvContinue.setVisibility(View.VISIBLE);
            tvContinue.setTextColor(getResources().getColor(R.color.white));
            tvContinue.setBackgroundResource(R.drawable.global_bg_bluebtn_selector);
            int dp10 = PhoneInfo.dip2px(this, 10);
            tvContinue.setPadding(dp10, dp10, dp10, dp10);
            tvContinue.setText("继续自测");
            tvRedo.setVisibility(View.VISIBLE);
            status = 1;
        }
    }

    private void loadOnlineInfo() {
        // Example: opened in paper mode with infoId 12, the call is getExamTestInfo(0, 12); after
        // result 14 returns attempt 57, the call becomes getExamTestInfo(57, 0).
        if (isPaperMode) {//是假卷
            ApiServiceImpl.getExamTestInfo(0, infoId, new ResponseHandlerListener<ExamTestResponse>(this) {
                @Override
                public void success(int statusCode, Response<ExamTestResponse> response) {
                    super.success(statusCode, response);
                    // Only flag 1 is applied; any other flag leaves testDetail and the screen
                    // unchanged, with no message shown.
                    if (1 == response.body().getFlag()) {
                        testDetail = new ExamTestResponse.DataBean();
                        testDetail = response.body().getData();
                        // setData changes views, so it is posted to the UI thread and not run
                        // inside the network callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("isPaperModetrue", "----: " + new Gson().toJson(testDetail));
                                setData();
                            }
                        });
                    }
                }
            });
        } else {
            ApiServiceImpl.getExamTestInfo(infoId, 0, new ResponseHandlerListener<ExamTestResponse>(this) {
                @Override
                public void success(int statusCode, Response<ExamTestResponse> response) {
                    super.success(statusCode, response);
                    if (1 == response.body().getFlag()) {
                        testDetail = new ExamTestResponse.DataBean();
                        testDetail = response.body().getData();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("isPaperModefase", "----: " + new Gson().toJson(testDetail));
                                setData();
                            }
                        });
                    }
                }
            });
        }
    }

    private class ListAdpater extends CommonAdapter<ExamTestResponse.DataBean.QuestionPartBean> {

        public ListAdpater(Context context, List<ExamTestResponse.DataBean.QuestionPartBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, ExamTestResponse.DataBean.QuestionPartBean data) {
            // Name, done count and total are joined with no separator, e.g. name "Part A", 3 done
            // of 10 gives "Part A3/10".
            holder.setText(R.id.exam_item_tvName, data.getName() + data.getQuestion_done() + "/" + data.getQuestion_count());
            TextView tvScore = (TextView) holder.getView(R.id.exam_item_tvScore);
            // Reads the activity's current testDetail while each row is bound, so all rows follow
            // the record's scored flag, not a per-part flag.
            if (testDetail.isScored()) {
                tvScore.setVisibility(View.VISIBLE);
                tvScore.setText(data.getTakescore() + "分");
            } else {
                tvScore.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult ignores requestCode (1 or 101) and branches only on resultCode, so any
        // started screen returning 11, 14 or 15 takes the same path.
        if (resultCode == 11) {//在解析卷子界面评分，此时需要把评分结果回调到条目上 ExamSelfTestInspectActivity.testDetail注意内存泄露问题
            // Precondition: ExamSelfTestInspectActivity.testDetail is non-null; the six fields are
            // copied into it before its score is read further down.
            ExamSelfTestInspectActivity.testDetail.setExamtime(testDetail.getExamtime());
            ExamSelfTestInspectActivity.testDetail.setTest_begintime(testDetail.getTest_begintime());
            ExamSelfTestInspectActivity.testDetail.setPost_time(testDetail.getPost_time());
            ExamSelfTestInspectActivity.testDetail.setPaperid(testDetail.getPaperid());
            ExamSelfTestInspectActivity.testDetail.setPapaername(testDetail.getPapaername());
            ExamSelfTestInspectActivity.testDetail.setTotal_score(testDetail.getTotal_score());
            // This screen's record is still unscored: reload it, and pass on the score just given.
            loadOnlineInfo();
            Intent rData = new Intent();
            rData.putExtra("isScore", true);
            rData.putExtra("score", ExamSelfTestInspectActivity.testDetail.getScore());
            setResult(11, rData);//通知采集页面，当前做过的卷子做了改变
        } else if (resultCode == 14) {//继续做答场景下，此时的infoid为点击上一级页面回传过来的对应卷子的infoid,由于解析卷子界面在答题时一直采用的是走卷子的思路（假卷），所以此时不能刷新采集页面，而是刷新答题页面，即当前页面
            // Precondition for results 14 and 15: data is non-null; a missing infoId extra becomes
            // 0.
            int testId = data.getIntExtra("infoId", 0);
            infoId = testId;
            // infoId is an attempt id from here on, also when this screen was opened with a paper id
            isPaperMode = false;
            Log.e("avg1111", "infoId : " + infoId);
            // Result 14 comes back from saving an attempt (a new one, continued or redone): the
            // returned id replaces infoId, and the record is reloaded so this page, not the caller,
            // refreshes.
            testDetail.setId(testId);
            loadOnlineInfo();
            // Result 4 is set for this screen's caller, the same as in the first-submission
            // branch.
            setResult(4);
        } else if (resultCode == 15) {//本卷首次做题，此时希望刷新的是采集页面，这种情况下走条目回调
            int testId = data.getIntExtra("infoId", 0);
            String postTime = data.getStringExtra("postTime");
            Log.e("avg", "testId : " + testId);
            infoId = testId;
            isPaperMode = false;
            // First submission: the record is updated locally to posted before moving on to the
            // inspect screen; this screen stays below it to receive its result (11).
            testDetail.setId(testId);
            testDetail.setPosted(true);
            testDetail.setPost_time(postTime);
            setResult(4);
            //此处为新增数据，走解析卷子界面
            Intent intent = new Intent(this, ExamSelfTestInspectActivity.class);
            intent.putExtra("infoId", infoId);
            startActivityForResult(intent, 1);
            // With a non-zero testId and posted set to true, setData now picks status 2, so the
            // buttons show view-result, grade and redo.
            setData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Status 0 hides tvContinue and status 1 hides tvSubmit, so the else branches below
            // serve status 2 only.
            switch (v.getId()) {
                case R.id.llbtnBack:
                    finish();
                    break;
                case R.id.exam_selftest_detail_tvSubmit:
                    if (status == 0) {
                        Intent intent = new Intent(ExamSelfTestDetailActivity.this, ExamAnswerActivity.class);
                        intent.putExtra("paperMode", 1);
                        intent.putExtra("isContinueMode", false);
                        intent.putExtra("answerTime", testDetail.getExamtime());
                        // A new attempt is started from the paper id with isContinueMode false;
                        // the answer time comes from the record's exam time.
                        intent.putExtra("infoId", testDetail.getPaperid());
                        startActivityForResult(intent, 101);
                    } else {
                        Intent intent = new Intent(ExamSelfTestDetailActivity.this, ExamParsePaperActivity.class);
                        intent.putExtra("paperMode", 1);
                        // Viewing a posted result uses the attempt id, not the paper id.
                        intent.putExtra("infoId", testDetail.getId());
                        intent.putExtra("title", testDetail.getPapaername());
                        startActivityForResult(intent, 1);
                    }
                    break;
                case R.id.exam_selftest_detail_tvContinue:
                    if (status == 1) {
                        Log.e("avg", "--------------status : 继续作答");
                        Intent intent = new Intent(ExamSelfTestDetailActivity.this, ExamAnswerActivity.class);
                        intent.putExtra("paperMode", 1);
                        intent.putExtra("infoId", testDetail.getId());
                        intent.putExtra("answerTime", testDetail.getExamtime());
                        intent.putExtra("isContinueMode", true);
                        Bundle bundle = new Bundle();
                        // The cast requires the runtime list from the loaded record to implement
                        // Serializable, or the click throws ClassCastException.
                        bundle.putSerializable("eqps", (Serializable) eqps);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    } else {
                        // In status 2 this button reads "grade" and opens the inspect screen,
                        // whose result 11 carries the score back here.
                        Intent intent = new Intent(ExamSelfTestDetailActivity.this, ExamSelfTestInspectActivity.class);
                        intent.putExtra("infoId", testDetail.getId());
                        startActivityForResult(intent, 1);
                    }

                    break;
                case R.id.exam_selftest_detail_tvRedo:
                    Intent intent = new Intent(ExamSelfTestDetailActivity.this, ExamAnswerActivity.class);
                    intent.putExtra("paperMode", 1);
                    // Redo starts over from the paper id like the start button, but with request
                    // code 1 instead of 101.
                    intent.putExtra("infoId", testDetail.getPaperid());
                    intent.putExtra("answerTime", testDetail.getExamtime());
                    intent.putExtra("isContinueMode", false);

                    startActivityForResult(intent, 1);
                    break;
                default:
                    break;
            }
        }
    }

}
