/*
 * Shows one exam paper's summary and its list of question parts for the paperId passed in the
 * intent. onCreate finds the views and then calls initData. If the static paperInfo already holds
 * the same paper, initData shows it at once. It then always starts a worker thread that asks
 * ExamService for the full paper and falls back to the preview paper. The thread stores the result
 * in static fields and messages the handler, which runs setData on the main thread. The label on
 * the look-info button picks which screen opens next, and a result code of 4 changes that label
 * after a delay.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPaperInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.List;

public class ExamPaperDetailActivity extends Activity {
    private TextView tvTitle, tvTotalScore, tvAnswerTime, tvAuthor, tvCreateTime, tvEName, tvInfo,
            tvLookInfo;
    private LinearLayout llLookInfo, llbtnBack, llContent;
    private ListViewForScrollView lvQuestion;
    private RelativeLayout rlAuthor;
    private ListAniImageView flLoading;
    private ExamService cgService = new ExamService();
    private ToastDialog submitDialog;
    /**
     * Set to true only when getPaperInfo returns a paper. It changes the button label and decides
     * whether the preview screen is handed the loaded paper.
     */
    private boolean isHave;
    private int paperId;

    /**
     * Static fields outlive this activity instance, so a paper loaded earlier can be shown again
     * before the reload finishes.
     */
    public static List<ExamQuestionPart> eqps;
    private static ExamPaperInfo paperInfo;

    /**
     * Created with no Looper during activity construction, so it binds to the main thread's
     * looper. Messages sent from the loader thread therefore reach setData on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.REFRESHING_UI:
                    // 开始展示数据
                    setData();
                    break;
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("数据加载失败，请稍后重试", ExamPaperDetailActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        /*
         * requestWindowFeature()必须放在setContentView之前
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar only on API 19 and up; the TargetApi annotation only quiets
            // lint for the guarded call.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.exam_activity_paperdetail);
        // initView must run first, because initData may call setData, which writes to these views.
        initView();
        initData();
    }

    /** 初始化View */
    private void initView() {
        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        llContent = (LinearLayout) findViewById(R.id.exam_detail_llContent);
        lvQuestion = (ListViewForScrollView) findViewById(R.id.exam_detail_lvQuestion);
        flLoading = (ListAniImageView) findViewById(R.id.flLoading);
        tvTitle = (TextView) findViewById(R.id.exam_detail_tvTitle);
        tvTotalScore = (TextView) findViewById(R.id.exam_detail_tvTotalScore);
        tvAnswerTime = (TextView) findViewById(R.id.exam_detail_tvAnswerTime);
        tvAuthor = (TextView) findViewById(R.id.exam_detail_tvAuthor);
        tvCreateTime = (TextView) findViewById(R.id.exam_detail_tvCreateTime);
        tvEName = (TextView) findViewById(R.id.exam_detail_tvEName);
        tvInfo = (TextView) findViewById(R.id.exam_detail_tvInfo);
        tvLookInfo = (TextView) findViewById(R.id.exam_detail_tvLookInfo);
        llLookInfo = (LinearLayout) findViewById(R.id.exam_detail_llLookInfo);
        rlAuthor = (RelativeLayout) findViewById(R.id.exam_detail_rlAuthor);

        // One listener serves both clickable areas and dispatches on the view id.
        ClickListener clickListener = new ClickListener();
        llbtnBack.setOnClickListener(clickListener);
        llLookInfo.setOnClickListener(clickListener);
    }

    /** 初始化数据 */
    private void initData() {
        // 传递一个paperId拉取paperInfo
        paperId = getIntent().getIntExtra("paperId", 0);
        // A missing extra gives 0. For example, after paper 12, opening 12 again shows the cached
        // copy at once. Opening 15 hides the content and leaves the loading view up until the
        // handler message arrives.
        if (null != paperInfo && paperId == paperInfo.getId()) {
            setData();
        } else {
            llContent.setVisibility(View.GONE);
        }

        // Runs even on a cache hit, so the shown data is always refreshed.
        loadOnlineInfo();
    }

    /**
     * Needs a non-null paperInfo and must run on the main thread, since it touches views. It hides
     * the loading view and fills every field from the static paper.
     */
    public void setData() {
        flLoading.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE);

        tvTitle.setText(paperInfo.getName());
        tvTotalScore.setText(paperInfo.getScore() + "分");
        tvAnswerTime.setText(paperInfo.getExamtime() + "分钟");
        tvAuthor.setText(paperInfo.getUsername());
        tvCreateTime.setText(TimeTool.parseDateTimeSlash(paperInfo.getCreatetime()));
        tvEName.setText(paperInfo.getEusername());
        GlobalSet.setIntoIndex(rlAuthor, ExamPaperDetailActivity.this, paperInfo.getUserid());

        // Kept in a public static field so other code can read the parts list currently shown.
        eqps = paperInfo.getQuestion_part();
        ListAdpater listAdpater = new ListAdpater(ExamPaperDetailActivity.this, eqps,
                R.layout.exam_item_questionpart_card);
        lvQuestion.setAdapter(listAdpater);

        // Without a full paper the label keeps its layout text. The click handler later reads this
        // label to choose the next screen.
        if (isHave)
            tvLookInfo.setText("查看题型");

        // Users whose type is not "教师" see neither the info text nor the author row.
        if (!UserManager.getInstance().getMyInfo().getType().equals("教师")) {
            tvInfo.setVisibility(View.GONE);
            rlAuthor.setVisibility(View.GONE);
        }
    }

    /** 获取试卷信息，失败时改取预览试卷 */
    private void loadOnlineInfo() {
        // Writes the shared static paperInfo and isHave from this worker thread, then signals the
        // handler instead of touching views directly.
        new Thread() {
            public void run() {
                try {
                    // 判断是否已经作答
                    ExamPaperInfo info = cgService.getPaperInfo(paperId);
                    // No right to the full paper (flag other than 1): fall back to the preview.
                    if (info == null) throw new Exception("paper_info refused");
                    paperInfo = info;
                    isHave = true;
                    handler.sendEmptyMessage(Global.REFRESHING_UI);
                } catch (Exception e) {
                    try {
                        ExamPaperInfo preview = cgService.getPreviewPaper(paperId);
                        // No preview means there is nothing to show, so only the failure toast
                        // appears. The loading view stays visible because setData is never called.
                        if (null == preview) {
                            handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                        } else {
                            paperInfo = preview;
                            handler.sendEmptyMessage(Global.REFRESHING_UI);
                        }
                    } catch (Exception e1) {
                        // A failure of the preview request also ends in the same failure message.
                        e1.printStackTrace();
                        handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                    }
                }
            }
        }.start();
    }

    private class ClickListener implements View.OnClickListener {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llbtnBack:
                    finish();
                    break;
                case R.id.exam_detail_llLookInfo:
                    // If the label contains "收藏", subject selection opens with request code 1. Any
                    // other label, including "查看题型" set after a full load, opens the preview.
                    if (tvLookInfo.getText().toString().contains("收藏")) {
                        Intent intent = new Intent(ExamPaperDetailActivity.this,
                                ExamSelectSubjectActivity.class);
                        intent.putExtra("paperId", paperInfo.getId());
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(ExamPaperDetailActivity.this,
                                ExamPreviewPaperActivity.class);
                        intent.putExtra("paperId", paperInfo.getId());
                        if (isHave)
                            ExamPreviewPaperActivity.paperInfo = paperInfo;
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    private class ListAdpater extends CommonAdapter<ExamQuestionPart> {

        public ListAdpater(Context context, List<ExamQuestionPart> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder helper, ExamQuestionPart item) {
            // Joins name, done count, slash and total with no separator; for example, name "单选题",
            // done 3 and count 10 give "单选题3/10". The score view is hidden on each row.
            helper.setText(R.id.exam_item_tvName,
                    item.getName() + item.getQuestion_done() + "/" + item.getQuestion_count())
                    .setVisible(R.id.exam_item_tvScore, View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 4 is handled, whatever the request code.
        if (resultCode == 4) {
            // The dialog is created once and reused for later results.
            if (null == submitDialog) {
                submitDialog = new ToastDialog(this);
            }
            submitDialog.setMsg("请稍等，正在获取信息...");
            submitDialog.show();
            // After 10000 ms, which is ten seconds, it closes the dialog and relabels the button,
            // so the next tap opens the preview. The paper is not reloaded.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    submitDialog.dismiss();
                    tvLookInfo.setText("查看题型");
                }
            }, 10000);
        }
    }
}
