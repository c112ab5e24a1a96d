/*
 * Shows one self-test's question parts with their earned scores and lets the user send the scores
 * back. initData reuses the static testDetail when its id matches the "infoId" extra, and
 * otherwise fetches it with ApiServiceImpl.getTestScoreInfo. setData sums the part scores, stores
 * the total and fills the list. Tapping a part stores it in nowOpEQP and opens
 * ExamInspectPaperActivity, and setData runs again on return. Submitting flattens every question's
 * score on a worker thread, posts it through ExamService, and routes each outcome through the
 * handler so UI work runs on the main thread.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.ApiServiceImpl;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.ResponseHandlerListener;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestion;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamScore;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamTestDetail;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioData;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ExamSelfTestInspectActivity extends Activity {

    private LinearLayout llbtnBack;
    private ScrollView svQuestion;
    private ListViewForScrollView lvQuestion;
    private ListAniImageView flLoading;//加载动画

    private TextView tvTotalScore;//总分
    private TextView tvSubmit;//提交按钮

    /**
     * Static, so it outlives this activity; a later launch with the same infoId shows it without a
     * network request.
     */
    public static ExamTestDetail testDetail;//当前考试信息
    /**
     * Static and assigned just before ExamInspectPaperActivity starts, so that screen can reach
     * the tapped part without it going into the Intent.
     */
    public static ExamQuestionPart nowOpEQP;//当前操作部分

    private ToastDialog submitDialog;

    /**
     * Comes from the "infoId" extra and is 0 when the extra is missing.
     */
    private int infoId;//查阅试卷Id

    //调用Activity返回参数
    public static final int RESULT_INSPECT = 11;

    /**
     * Used only inside the submit worker thread.
     */
    private ExamService cgService = new ExamService();

    /**
     * Built during field initialisation on the main thread, so messages sent from the network
     * callback or the submit thread are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case Global.NET_EXCEPTION_CODE://数据加载
                    ToastTool.showToast("数据加载失败，请稍后重试", ExamSelfTestInspectActivity.this);
                    break;

                case Global.SUBMIT_SUCCESS_CODE://提交评分结果成功
                    ToastTool.showToast("评分成功！", ExamSelfTestInspectActivity.this);
                    // Marks the whole test as scored before closing, so the shared object already
                    // shows the scored state the next time it is displayed.
                    testDetail.setScored(true);
                    submitDialog.dismiss();

                    setResult(RESULT_INSPECT);
                    finish();
                    break;

                case Global.SUBMIT_FAILED_CODE://提交评分结果失败
                    ToastTool.showToast("评分失败，请稍后重试", ExamSelfTestInspectActivity.this);
                    submitDialog.dismiss();
                    break;
                // Sent after loadOnlineInfo has stored a fresh testDetail.
                case Global.REFRESHING_UI:
                    setData();
                    break;
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), which is also the level named in
        // @TargetApi.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.exam_activity_selftest_inspect);

        // initView must run first because initData and setData use the views it looks up.
        initView();
        initData();

    }

    /**
     * 初始化控件
     */
    private void initView() {
        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        lvQuestion = (ListViewForScrollView) findViewById(R.id.exam_inspect_lvQuestion);
        svQuestion = (ScrollView) findViewById(R.id.exam_inspect_svQuestion);
        flLoading = (ListAniImageView) findViewById(R.id.flLoading);
        tvSubmit = (TextView) findViewById(R.id.exam_inspect_tvSubmit);
        tvTotalScore = (TextView) findViewById(R.id.exam_inspect_tvTotalScore);

        ClickListener clickListener = new ClickListener();
        llbtnBack.setOnClickListener(clickListener);
        tvSubmit.setOnClickListener(clickListener);
    }

    public void initData() {
        // The question list stays hidden and the loading animation stays up until setData swaps
        // them.
        svQuestion.setVisibility(View.GONE);

        infoId = getIntent().getIntExtra("infoId", 0);
        // Example: testDetail id 42 and infoId 42 means setData runs straight away; any other id,
        // or no testDetail, triggers a load.
        if (testDetail != null) {
            if (testDetail.getId() == infoId) {
                setData();
                return;
            }
        }
        loadOnlineInfo();
    }

    /**
     * 设置界面显示数据
     */
    public void setData() {
        flLoading.setVisibility(View.GONE);
        svQuestion.setVisibility(View.VISIBLE);

        // The total is rebuilt from part scores on every call, e.g. parts 30, 25 and 0 give 55. It
        // is written into testDetail, so submitTestScore sends this same figure.
        int totalScore = 0;
        for (ExamQuestionPart eqp : testDetail.getQuestion_part()) {
            totalScore += eqp.getTakescore();
        }
        testDetail.setScore(totalScore);
        tvTotalScore.setText(testDetail.getScore() + "分");

        // A new adapter each call redraws every row with the current part scores after returning
        // from the detail screen.
        ListAdpater listAdpater = new ListAdpater(this, testDetail.getQuestion_part(), R.layout.exam_item_selftest_inspect);
        lvQuestion.setAdapter(listAdpater);
        lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //查看试题详情
                nowOpEQP = (ExamQuestionPart) parent.getItemAtPosition(position);

                Intent intent = new Intent(ExamSelfTestInspectActivity.this, ExamInspectPaperActivity.class);
                intent.putExtra("paperMode", 1);
                // onActivityResult ignores this request code and refreshes on any return.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 加载在线数据
     */
    private void loadOnlineInfo() {

        ApiServiceImpl.getTestScoreInfo(infoId, new ResponseHandlerListener<BravarioData<ExamTestDetail>>(this) {
            @Override
            public void success(int statusCode, Response<BravarioData<ExamTestDetail>> response) {
                super.success(statusCode, response);
                // Any flag other than 1 counts as a load failure, the same as a transport error.
                if (1 == response.body().getFlag()) {
                    testDetail = response.body().getData();
                    handler.sendEmptyMessage(Global.REFRESHING_UI);
                } else {
                    handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                }
            }

            @Override
            public void failure(int statusCode, Object o) {
                super.failure(statusCode, o);
                handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
            }
        });
    }

    /**
     * 提交当前的评分结果
     */
    private void submitTestScore() {
        // The dialog is made once and reused; both handler outcomes dismiss it.
        if (submitDialog == null) {
            submitDialog = new ToastDialog(this);
        }
        submitDialog.setMsg("正在提交...");
        submitDialog.show();

        // The post runs off the main thread and reports only through the handler.
        new Thread() {
            @Override
            public void run() {
                // Every question of every part becomes one id and score pair, e.g. parts with 3
                // and 2 questions give 5 entries.
                List<ExamScore> exams = new ArrayList<ExamScore>();
                for (ExamQuestionPart eqp : testDetail.getQuestion_part()) {
                    for (ExamQuestion eq : eqp.getQuestions()) {
                        ExamScore es = new ExamScore();
                        es.setId(eq.getId());
                        es.setScore(eq.getTakescore());
                        exams.add(es);
                    }
                }

                // Stays false if postTestScore throws, so an exception is reported as a failed
                // submit.
                boolean flag = false;
                try {
                    flag = cgService.postTestScore(testDetail.getId(), exams, testDetail.getScore());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (flag) {
                    handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
                } else {
                    handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whatever the request or result code is, so the total and rows are recomputed from
        // testDetail each time.
        setData();//activity回收回来对数据进行刷新
    }

    /**
     * One listener serves both the back button and the submit button, chosen by view id.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llbtnBack:
                    finish();
                    break;

                case R.id.exam_inspect_tvSubmit:
                    submitTestScore();
                    break;
            }
        }
    }

    private class ListAdpater extends CommonAdapter<ExamQuestionPart> {

        public ListAdpater(Context context, List<ExamQuestionPart> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final ExamQuestionPart data) {
            // The info line multiplies count by per-question score, e.g. 5 questions at 2 points
            // gives a 10-point part.
            holder.setText(R.id.exam_item_tvName, data.getName())
                    .setText(R.id.exam_item_tvInfo, "本题共" + data.getQuestion_count() + "小题，每小题" + data.getQuestion_score() + "分，" +
                            "共" + (data.getQuestion_count() * data.getQuestion_score()) + "分");
            TextView tvScore = (TextView) holder.getView(R.id.exam_item_tvScore);

            // Rows can be reused, so each branch sets both colour and text. A fully scored test,
            // an objective part or a scored part shows the red score; otherwise gray "未评" is
            // shown.
            if (testDetail.isScored()) {//已经完全评分
                tvScore.setTextColor(getResources().getColor(R.color.red));
                tvScore.setText(data.getTakescore() + "分");
            } else {

                if (ExamQuestionPart.isObjectiveItem(data)) {//客观题
                    tvScore.setTextColor(getResources().getColor(R.color.red));
                    tvScore.setText(data.getTakescore() + "分");
                } else {
                    if (data.isScored()) {//已评分
                        tvScore.setTextColor(getResources().getColor(R.color.red));
                        tvScore.setText(data.getTakescore() + "分");
                    } else {//未评分
                        tvScore.setTextColor(getResources().getColor(R.color.grayText));
                        tvScore.setText("未评");
                    }
                }
            }
        }
    }
}
