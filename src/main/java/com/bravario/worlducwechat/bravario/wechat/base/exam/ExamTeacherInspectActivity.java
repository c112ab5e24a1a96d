/*
 * Shows a teacher one student's taken exam: the student's avatar, name, start and submit times, a
 * total score, and a list of question parts, each with its taken score or "未评". The exam detail
 * lives in the static testDetail and is reused when its id matches the intent's takeExamId;
 * otherwise a worker thread fetches it and posts REFRESHING_UI so the handler runs setData on the
 * UI thread. Tapping a part stores it in the static nowOpEQP and opens ExamInspectPaperActivity,
 * and any return reruns setData. Submit flattens every question's taken score into ExamScore
 * objects and posts them with the total; on success the handler marks the exam and the student
 * scored, sets RESULT_INSPECT and finishes.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamExamDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestion;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamScore;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamUserTakeInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师考试查看试卷
 */
public class ExamTeacherInspectActivity extends Activity {

    private ListViewForScrollView lvQuestion;
    private ScrollView svQuestion;
    private ExamService cgService = new ExamService();
    /**
     * Public and static, so it outlives this instance; initData reuses it, and setData, the
     * adapter and submitTestScore all read it.
     */
    public static ExamExamDetail testDetail;
    private ToastDialog submitDialog;
    /**
     * Copied from ExamTeacherDetailActivity.nowOPUser in initData; setData dereferences it without
     * a null check.
     */
    private ExamUserTakeInfo eUserInfo;
    /**
     * Set to the tapped part just before ExamInspectPaperActivity starts.
     */
    public static ExamQuestionPart nowOpEQP;
    private TextView tvName;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvTotalScore;
    private LinearLayout llbtnBack;
    private ImageView ivHeadImg;
    private ListAniImageView flLoading;
    private TextView tvSubmit;
    /**
     * Both ids come from the intent and default to 0 when the extra is absent.
     */
    private int takeExamId;
    private int examId;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.exam_activity_teacher_inspect);

        // initView must run first, because initData hides svQuestion and setData fills the views
        // it looks up.
        initView();
        initData();
    }

    private void initView() {
        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        lvQuestion = (ListViewForScrollView) findViewById(R.id.exam_inspect_lvQuestion);
        svQuestion = (ScrollView) findViewById(R.id.exam_inspect_svQuestion);
        ivHeadImg = (ImageView) findViewById(R.id.exam_inspect_ivHeadImg);
        flLoading = (ListAniImageView) findViewById(R.id.flLoading);
        tvSubmit = (TextView) findViewById(R.id.exam_inspect_tvSubmit);
        tvTotalScore = (TextView) findViewById(R.id.exam_inspect_tvTotalScore);
        tvName = (TextView) findViewById(R.id.exam_inspect_tvName);
        tvStartTime = (TextView) findViewById(R.id.exam_inspect_tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.exam_inspect_tvEndTime);

        ClickListener clickListener = new ClickListener();
        llbtnBack.setOnClickListener(clickListener);
        tvSubmit.setOnClickListener(clickListener);
    }

    public void initData() {
        // Kept hidden until data exists; setData shows it and hides the loading view.
        svQuestion.setVisibility(View.GONE);
        takeExamId = getIntent().getIntExtra("takeExamId", 0);
        examId = getIntent().getIntExtra("examId", 0);
        eUserInfo = ExamTeacherDetailActivity.nowOPUser;
        // The cache test compares the detail's id with takeExamId, not examId. For example, a
        // cached detail with id 42 and an intent takeExamId of 42 skips the network entirely.
        if (testDetail != null && testDetail.getId() == takeExamId) {
            setData();
        } else {
            loadOnlineInfo();
        }
    }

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

    ;

    public void setData() {
        flLoading.setVisibility(View.GONE);
        svQuestion.setVisibility(View.VISIBLE);
        UserInfo.setNetHead(eUserInfo.getUser().getHeadpic_small(), ivHeadImg);
        GlobalSet.setIntoIndex(ivHeadImg, ExamTeacherInspectActivity.this,
                eUserInfo.getUser().getId());
        tvName.setText(eUserInfo.getUser().getName());
        tvStartTime.setText(eUserInfo.getTest_begintime());
        tvEndTime.setText(eUserInfo.getPosttime());
        // The total is the sum of the parts' taken scores, e.g. parts of 30 and 45 give 75. It is
        // written back to testDetail because submitTestScore sends testDetail.getScore().
        int totalScore = 0;
        for (ExamQuestionPart eqp : testDetail.getQuestion_part()) {
            totalScore += eqp.getTakescore();
        }
        testDetail.setScore(totalScore);
        tvTotalScore.setText(testDetail.getScore() + "分");
        // A fresh adapter is built on every setData call, including after each return from the
        // paper screen.
        ListAdpater listAdpater = new ListAdpater(this,
                testDetail.getQuestion_part(),
                R.layout.exam_item_selftest_inspect);
        lvQuestion.setAdapter(listAdpater);
        lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                nowOpEQP = (ExamQuestionPart) parent.getItemAtPosition(position);
                Intent intent = new Intent(ExamTeacherInspectActivity.this,
                        ExamInspectPaperActivity.class);
                // Request code 1 and paperMode 0 are passed on; onActivityResult does not check
                // either code.
                intent.putExtra("paperMode", 0);
                startActivityForResult(intent, 1);
            }
        });
    }

    public static final int RESULT_INSPECT = 11;
    /**
     * Created on the main thread with the activity, so handleMessage runs on the UI thread; the
     * worker threads only send message codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("数据加载失败，请稍后重试",
                            ExamTeacherInspectActivity.this);
                    break;
                case Global.SUBMIT_FAILED_CODE:
                    ToastTool.showToast("评分失败，请稍后重试",
                            ExamTeacherInspectActivity.this);
                    // submitDialog is non-null here because submitTestScore creates it before
                    // starting its thread.
                    submitDialog.dismiss();
                    break;
                case Global.SUBMIT_SUCCESS_CODE:
                    ToastTool.showToast("评分成功！", ExamTeacherInspectActivity.this);
                    // Flags and score are set on the shared objects, so the detail screen sees the
                    // graded state without reloading.
                    testDetail.setScored(true);
                    ExamTeacherInspectActivity.this.eUserInfo.setScored(true);
                    ExamTeacherInspectActivity.this.eUserInfo
                            .setScore(testDetail.getScore());
                    submitDialog.dismiss();
                    // RESULT_INSPECT lets the caller tell a completed grading apart from a plain
                    // back press.
                    ExamTeacherInspectActivity.this.setResult(RESULT_INSPECT);
                    finish();
                    break;
                case Global.REFRESHING_UI:
                    setData();
                    break;
            }
        }
    };

    private void loadOnlineInfo() {
        // The request runs off the main thread, and the result reaches the UI only through handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                try {
                    testDetail = cgService.getUserTakeExamScoreInfo(examId,
                            takeExamId);
                    // A null result and an exception both produce only a toast; setData is not
                    // called, so the loading view stays up.
                    if (testDetail == null) {
                        handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                    } else {
                        handler.sendEmptyMessage(Global.REFRESHING_UI);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                }
            }
        }.start();

    }

    private class ListAdpater extends CommonAdapter<ExamQuestionPart> {

        public ListAdpater(Context context, List<ExamQuestionPart> data,
                           int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, ExamQuestionPart data) {
            // The multiplication binds tighter than the string concatenation, so 5 questions of 2
            // points each render as "本题共5小题，每小题2分，共10分".
            holder.setText(R.id.exam_item_tvName, data.getName())
                    .setText(
                            R.id.exam_item_tvInfo,
                            "本题共" + data.getQuestion_count() + "小题，每小题"
                                    + data.getQuestion_score() + "分，共"
                                    + data.getQuestion_count()
                                    * data.getQuestion_score() + "分");
            TextView tvScore = (TextView) holder.getView(R.id.exam_item_tvScore);
            // Checks run in this order: a scored exam shows every part's score in red; otherwise
            // objective parts show their score; otherwise a subjective part shows its score only
            // once it is scored, and gray "未评" until then.
            if (testDetail.isScored()) {
                tvScore.setTextColor(getResources().getColor(R.color.red));
                tvScore.setText(data.getTakescore() + "分");
            } else {
                if (ExamQuestionPart.isObjectiveItem(data)) {
                    tvScore.setTextColor(getResources().getColor(R.color.red));
                    tvScore.setText(data.getTakescore() + "分");
                } else {
                    if (data.isScored()) {
                        tvScore.setTextColor(getResources().getColor(R.color.red));
                        tvScore.setText(data.getTakescore() + "分");
                    } else {
                        tvScore.setTextColor(getResources().getColor(
                                R.color.grayText));
                        tvScore.setText("未评");
                    }
                }
            }
        }
    }

    private void submitTestScore() {
        // The dialog is created once and reused on later submits.
        if (null == submitDialog) {
            submitDialog = new ToastDialog(this);
        }
        submitDialog.setMsg("正在提交...");
        submitDialog.show();
        new Thread() {
            @Override
            public void run() {
                // Each question in every part becomes one ExamScore that carries the question id
                // and its taken score.
                List<ExamScore> exams = new ArrayList<>();
                for (ExamQuestionPart eqp : testDetail.getQuestion_part()) {
                    for (ExamQuestion eq : eqp.getQuestions()) {
                        ExamScore es = new ExamScore();
                        es.setId(eq.getId());
                        es.setScore(eq.getTakescore());
                        exams.add(es);
                    }
                }
                // flag starts false, so an exception from the post is reported as a failed submit.
                boolean flag = false;
                try {
                    flag = cgService.postExamScore(examId, exams,
                            testDetail.getScore(), takeExamId);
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
        // setData runs on every return, whatever the codes, which re-sums the total and rebuilds
        // the list from the current part scores.
        setData();
    }

}
