/*
 * Builds and publishes an exam assignment. A name, description, paper, receivers, begin and end
 * times and two viewing flags are gathered into one ExamPostExam request. Description, paper and
 * receivers come back from child screens through onActivityResult, keyed by request and result
 * codes, while the two date pickers write their times straight into the request. submitData checks
 * the fields in a fixed order, then posts the request on a background thread. Its callbacks send
 * message codes to handler, which shows a toast, closes the progress dialog and, on success,
 * finishes with result 4.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.comm.ApiServiceImpl;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.ResponseHandlerListener;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPostExam;
import com.bravario.worlducwechat.bravario.wechat.lib.wheelselector.DateTimePickerDialog;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioData;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import retrofit2.Response;

public class ExamAssignActivity extends Activity {
    private LinearLayout llbtnBack;
    /**
     * 考试说明
     */
    private RelativeLayout rlExamDsc;
    /**
     * 开始时间
     */
    private RelativeLayout rlStartTime;
    /**
     * 结束时间
     */
    private RelativeLayout rlEndTime;
    /**
     * 选择试卷
     */
    private RelativeLayout rlPaper;
    /**
     * 学生选择
     */
    private RelativeLayout exam_assign_rlStudent;
    /**
     * paper名
     */
    private TextView tvPaper;
    /**
     * 开始时间
     */
    private TextView tvStartTime;
    /**
     * 结束时间
     */
    private TextView tvEndTime;
    /**
     * 发布
     */
    private TextView tvSubmit;
    /**
     * 考试说明
     */
    private TextView tvDsc;
    /**
     * 选择接收人
     */
    private TextView tvStudent;
    /**
     * 允许查看答案
     */
    private CheckBox cbLookAnswer;
    /**
     * Its checked state becomes the request's allow_viewscores flag at submit time.
     */
    private CheckBox cbLookOtherScore;
    private EditText etTitle;
    /**
     * Stays -1 until receivers are picked, then 1 for individual students or 2 for a group;
     * submitData refuses anything not above zero.
     */
    private int receivertype = -1;
    /**
     * For a group, the group id as text; for students, their ids joined with commas and ending in
     * a trailing comma.
     */
    private String receiverIds;
    /**
     * The request body, filled piece by piece as the user edits and sent as-is by submitData.
     */
    private ExamPostExam cwDetail;
    private ExamService cwService;

    /**
     * GET_PAPER is also the result code the paper screen must return before its data is read.
     */
    public static final int GET_SELECTION = 11;
    public static final int GET_PAPER = 15;
    /**
     * Holds the last student selection and is handed back to the receiver screen so it can show
     * what was already chosen.
     */
    private int[] selectUserUids;

    /**
     * Created on the first submit and reused for later attempts.
     */
    private ToastDialog submitDialog;
    /**
     * Stays -1 until the server answers, then holds the new exam id, or 0 on refusal.
     */
    private int newId = -1;

    /**
     * The paper screen's result fills these three; only paperName is shown.
     */
    private int totalScore;
    private int examTime;
    private String paperName;

    @Override
    @TargetApi(19)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The translucent status bar flag exists only from API 19, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.exam_activity_assign);
        // initView must run first, because initData writes into tvPaper.
        initView();
        initData();
    }

    /**
     * 初始化界面元素
     */
    private void initView() {
        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        rlExamDsc = (RelativeLayout) findViewById(R.id.exam_assign_rlExamDsc);
        rlStartTime = (RelativeLayout) findViewById(R.id.exam_assign_rlStartTime);
        rlEndTime = (RelativeLayout) findViewById(R.id.exam_assign_rlEndTime);
        rlPaper = (RelativeLayout) findViewById(R.id.exam_assign_rlPaper);
        exam_assign_rlStudent = (RelativeLayout) findViewById(R.id.exam_assign_rlStudent);
        tvPaper = (TextView) findViewById(R.id.exam_assign_tvPaper);
        tvStartTime = (TextView) findViewById(R.id.exam_assign_tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.exam_assign_tvEndTime);
        tvSubmit = (TextView) findViewById(R.id.exam_assign_tvSubmit);
        tvDsc = (TextView) findViewById(R.id.exam_assign_tvDsc);
        tvStudent = (TextView) findViewById(R.id.exam_assign_tvStudent);
        cbLookAnswer = (CheckBox) findViewById(R.id.exam_assign_cbLookAnswer);
        cbLookOtherScore = (CheckBox) findViewById(R.id.exam_assign_cbLookOtherScore);
        etTitle = (EditText) findViewById(R.id.exam_assign_etTitle);
        ClickListener clickListener = new ClickListener();
        llbtnBack.setOnClickListener(clickListener);
        rlExamDsc.setOnClickListener(clickListener);
        rlStartTime.setOnClickListener(clickListener);
        rlEndTime.setOnClickListener(clickListener);
        rlPaper.setOnClickListener(clickListener);
        exam_assign_rlStudent.setOnClickListener(clickListener);
        tvSubmit.setOnClickListener(clickListener);
    }

    /**
     * When opened from a paper with isPaperInto set, the paper is preselected; a missing paperId
     * becomes 0, which submitData treats as no paper.
     */
    private void initData() {
        cwDetail = new ExamPostExam();
        cwService = new ExamService();
        boolean isPaperInto = getIntent().getBooleanExtra("isPaperInto", false);
        if (isPaperInto) {
            cwDetail.setPaperid(getIntent().getIntExtra("paperId", 0));
            tvPaper.setText(getIntent().getStringExtra("paperName"));
        }

    }

    /**
     * 点击事件
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llbtnBack:
                    finish();
                    break;
                case R.id.exam_assign_rlExamDsc:// 编辑说明
                    Intent intent4 = new Intent(ExamAssignActivity.this, ExamExamEditDscActivity.class);
                    intent4.putExtra("str", tvDsc.getText().toString());
                    // Request code 1 is not checked on return; onActivityResult picks up this
                    // result by its result code 4 alone.
                    startActivityForResult(intent4, 1);
                    break;
                case R.id.exam_assign_rlPaper:// 选择试卷
                    Intent intent2 = new Intent(ExamAssignActivity.this, ExamSelectPaperActivity.class);
                    startActivityForResult(intent2, GET_PAPER);
                    break;
                case R.id.exam_assign_rlStudent:// 选择接收人
                    Intent intent = new Intent(ExamAssignActivity.this, ExamSelectReceiverActivity.class);
                    intent.putExtra("selectUserUids", selectUserUids);
                    startActivityForResult(intent, GET_SELECTION);
                    break;
                case R.id.exam_assign_rlStartTime:// 开始时间
                    // The picker opens at the current time, and the chosen time is stored in one
                    // TimeTool format and shown in another.
                    DateTimePickerDialog dialog = new DateTimePickerDialog(ExamAssignActivity.this, System.currentTimeMillis());
                    dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                        public void OnDateTimeSet(AlertDialog dialog, long date) {
                            cwDetail.setBegintime(TimeTool.getTime(date));
                            tvStartTime.setText(TimeTool.getChineseNotSS(date));
                        }
                    });
                    dialog.show();

                    break;
                case R.id.exam_assign_rlEndTime:// 结束时间
                    // The end picker opens one day ahead: 86400000 ms is 24 × 60 × 60 × 1000.
                    DateTimePickerDialog dialog2 = new DateTimePickerDialog(ExamAssignActivity.this, System.currentTimeMillis() + 86400000L);
                    dialog2.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                        public void OnDateTimeSet(AlertDialog dialog, long date) {
                            cwDetail.setEndtime(TimeTool.getTime(date));
                            tvEndTime.setText(TimeTool.getChineseNotSS(date));
                        }
                    });
                    dialog2.show();

                    break;
                case R.id.exam_assign_tvSubmit:// 提交
                    submitData();
                    break;
            }
        }

    }

    /**
     * The checks run in this order: name and description, paper, receivers, times. The first one
     * that fails shows a toast and returns before anything is posted.
     */
    private void submitData() {

        String title = etTitle.getText().toString().trim();
        // A description made only of whitespace is refused along with an empty one.
        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(cwDetail.getDescription()) || cwDetail.getDescription().trim().length() == 0) {
            ToastTool.showToast("名称和说明不能为空", ExamAssignActivity.this);
            return;
        }
        // The name is stored before the later checks, so it stays on the request even when one of
        // them fails.
        cwDetail.setName(title);

        if (cwDetail.getPaperid() == 0) {
            ToastTool.showToast("请选择试卷", ExamAssignActivity.this);
            return;
        }
        // Both are needed: a type with no ids, or ids with the initial type -1, are refused.
        if (receivertype <= 0 || StringUtil.isEmpty(receiverIds)) {
            ToastTool.showToast("接受人不能为空", ExamAssignActivity.this);
            return;
        }
        cwDetail.setUsertype(receivertype);
        cwDetail.setUser_str(receiverIds);

        if (StringUtil.isEmpty(cwDetail.getBegintime()) ||
                StringUtil.isEmpty(cwDetail.getEndtime())) {
            ToastTool.showToast("开始时间或结束时间不能为空", ExamAssignActivity.this);
            return;
        }
        // The flags follow the boxes on every attempt, so unchecking a box after a failed submit
        // clears a flag set by an earlier attempt.
        cwDetail.setAllow_viewanswers(cbLookAnswer.isChecked());
        cwDetail.setAllow_viewscores(cbLookOtherScore.isChecked());
        if (submitDialog == null) {
            submitDialog = new ToastDialog(ExamAssignActivity.this);
        }
        submitDialog.setMsg("正在提交...");
        submitDialog.show();
        // The request runs off the main thread; its callbacks touch no views and only send
        // messages to handler.
        new Thread() {
            public void run() {
                ApiServiceImpl.postExam(cwDetail, new ResponseHandlerListener<BravarioData<Object>>(ExamAssignActivity.this) {
                    @Override
                    public void success(int statusCode, Response<BravarioData<Object>> response) {
                        super.success(statusCode, response);
                        // The server's flag becomes the new exam id when it is at least 1; any
                        // other flag is a refusal.
                        if (response.body().getFlag() >= 1)
                            newId = response.body().getFlag();
                        else
                            newId = 0;
                        // A flag of 7 gives newId 7 and a success message; a flag of 0 or -1 gives
                        // newId 0 and a failure message.
                        if (newId > 0) {
                            handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
                        } else {
                            handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
                        }

                    }

                    @Override
                    public void failure(int statusCode, Object o) {
                        super.failure(statusCode, o);
                        handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
                    }
                });
            }
        }.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 4 is checked before the request code, and an empty returned text leaves the
        // current description unchanged.
        if (resultCode == 4) {
            if (!StringUtil.isEmpty(data.getStringExtra("str"))) {
                tvDsc.setText(data.getStringExtra("str"));
                cwDetail.setDescription(data.getStringExtra("str"));
            }
        } else if (requestCode == GET_PAPER && resultCode == GET_PAPER) {
            paperName = data.getStringExtra("name");
            examTime = data.getIntExtra("examTime", 0);
            totalScore = data.getIntExtra("total_score", 0);
            tvPaper.setText(paperName);
            // A missing paperId sets it back to 0, which blocks the submit.
            cwDetail.setPaperid(data.getIntExtra("paperId", 0));
        } else if (requestCode == GET_SELECTION) {
            // Choosing a group leaves selectUserUids as it was, so the receiver screen still gets
            // the earlier student picks.
            if (resultCode == 5) {//分组
                tvStudent.setText(data.getStringExtra("name"));
                receivertype = 2;
                // A missing groupId becomes the string "0", which still passes the receiver check
                // in submitData.
                receiverIds = data.getIntExtra("groupId", 0) + "";
            } else if (resultCode == 6) {//学生
                selectUserUids = data.getIntArrayExtra("bravarioIds");
                // A null or empty pick leaves the earlier receivers and label in place.
                if (selectUserUids != null && selectUserUids.length > 0) {
                    receiverIds = "";
                    String text = "";
                    // Take five picks A–E: the loop adds "A，", "B，" and "C，" for the first three,
                    // then "等5人" at i == 3, giving "A，B，C，等5人". Every pick's id goes into
                    // receiverIds.
                    for (int i = 0; i < selectUserUids.length; i++) {
                        FriendInfo fInfo = FriendManager.getInstance().getFriendByUId(selectUserUids[i]);
                        receiverIds += fInfo.getBravarioId() + ",";
                        if (i < 3)
                            text += fInfo.getNickname() + "，";
                        if (i == 3)//选择的接受人数大于3人，显示数目
                            text += "等" + selectUserUids.length + "人";
                    }
                    // The trailing full-width comma is left only when three or fewer are picked:
                    // two picks give "A，B，", which is cut to "A，B".
                    if (text.endsWith("，"))
                        text = text.substring(0, text.length() - 1);
                    tvStudent.setText(text);
                    receivertype = 1;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created as a field during construction, so it is bound to the main thread's looper and may
     * update the views the worker thread must not touch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("数据加载失败，请稍后重试", ExamAssignActivity.this);
                    break;
                case Global.SUBMIT_SUCCESS_CODE:
                    ToastTool.showToast("考试发布成功", ExamAssignActivity.this);
                    // The result is set before finish so that the calling screen receives 4.
                    setResult(4);
                    finish();
                    submitDialog.dismiss();
                    break;
                case Global.SUBMIT_FAILED_CODE:
                    ToastTool.showToast("考试发布失败，请稍后重试", ExamAssignActivity.this);
                    // The dialog is dismissed but the screen stays open, so the user can change
                    // the fields and submit again.
                    submitDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

}
