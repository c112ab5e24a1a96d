/*
 * Shows the details of one exam paper, chosen by the "paperId" intent extra, as a list of question
 * parts under a header with the paper's name, total score, time limit and author. initView wires
 * the views. If the static paperInfo already holds the same paper, it renders that copy at once
 * with setData, then always starts getData. getData loads the paper on a worker thread and posts
 * setData back through handler, so the list, header and adapter are only touched on the main
 * thread. The adapter turns each ExamQuestionPart into a numbered heading and an instruction text
 * whose wording and colour depend on the part type.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPaperInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：试卷详情
 */
public class ExamPreviewPaperTwoActivity extends Activity {
    // 服务接口类
    private ExamService cwService = new ExamService();
    private LinearLayout llbtnBack, llInfo, llQuestionCount, llRandom;
    private TextView tvTitle, tvPaperName, tvTotalScore, tvExamTime, tvQuestionCount, tvAuthor;
    private ImageCheckBox cbPull;
    /**
     * Shared across instances, so reopening the same paper can draw the previous copy before the
     * network reply arrives; each getData call overwrites it, and setData, initColumns and the
     * adapter all read it.
     */
    public static ExamPaperInfo paperInfo;

    private ListView lvContent;
    private List<ExamQuestionPart> eqps;
    private ListAniImageView flLoading;
    private QuestionPopupWindow sPopupWindow;
    /**
     * Id of the paper being shown, taken from the intent; it is 0 when the extra is absent.
     */
    private int infoId;
    /**
     * Chinese numerals one to six, used as part headings for the first six adapter positions.
     */
    private String[] numStr = {"一", "二", "三", "四", "五", "六"};
    private List<Integer> splitPositions;
    private List<String> titleImgs;

    /**
     * Created when the activity is constructed, so runnables posted to it from the worker thread
     * run on the main thread.
     */
    private Handler handler = new Handler();

    private Adapter adapter;

    @Override
    @TargetApi(19)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since requestWindowFeature throws once content has been
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉应用标题栏
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), which is why onCreate carries
        // TargetApi(19).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.exam_activity_parse);
        initView();
    }

    private void initView() {
        infoId = this.getIntent().getIntExtra("paperId", 0);
        llbtnBack = (LinearLayout) this.findViewById(R.id.llbtnBack);
        llInfo = (LinearLayout) this.findViewById(R.id.llInfo);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        cbPull = (ImageCheckBox) this.findViewById(R.id.cbPull);
        lvContent = (ListView) this.findViewById(R.id.exam_parse_lvContent);

        // The summary header scrolls with the list; it is added before setAdapter, as ListView
        // requires on platform versions before KitKat.
        View headerView = getLayoutInflater().inflate(
                R.layout.exam_view_preview_topview, null);
        lvContent.addHeaderView(headerView);
        lvContent.setHeaderDividersEnabled(false);
        tvPaperName = (TextView) this.findViewById(R.id.exam_preview_tvPaperName);
        llRandom = (LinearLayout) this.findViewById(R.id.llRandom);
        tvTotalScore = (TextView) this.findViewById(R.id.exam_preview_tvTotalScore);
        tvExamTime = (TextView) this.findViewById(R.id.exam_preview_tvExamTime);
        tvQuestionCount = (TextView) this.findViewById(R.id.exam_preview_tvQuestionCount);
        llQuestionCount = (LinearLayout) this.findViewById(R.id.exam_preview_llQuestionCount);
        tvAuthor = (TextView) this.findViewById(R.id.exam_preview_tvAuthor);

        // Starts with no data; setData later hands the parts over through onDataChange.
        adapter = new Adapter(ExamPreviewPaperTwoActivity.this, null, R.layout.exam_item_previewtwo);

        lvContent.setAdapter(adapter);

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        flLoading = (ListAniImageView) this.findViewById(R.id.flLoading);
        llbtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText("试卷详情");

        // Kept hidden until setData runs, so the loading view is what the user sees first.
        lvContent.setVisibility(View.GONE);
        // The cached paper is shown only if its id matches; for example, a cached paper 7 with
        // infoId 9 is skipped and the screen waits for getData.
        if (paperInfo != null && paperInfo.getId() == infoId) {
            setData();
        }
        // Always refreshes, even when the cached copy was just shown, so setData can run twice for
        // one screen.
        getData();
    }

    private void initColumns() {
        tvPaperName.setText(paperInfo.getName());
        tvTotalScore.setText(paperInfo.getScore() + "分");
        tvExamTime.setText(paperInfo.getExamtime() + "分钟");
        tvQuestionCount.setText(paperInfo.getQuestions_count() + "道题");
        llQuestionCount.setVisibility(View.GONE);
        tvQuestionCount.setVisibility(View.GONE);
        tvAuthor.setText(paperInfo.getUsername());
        // Type 2 reveals the llRandom row; other types leave that row as the layout defines it.
        if (paperInfo.getType() == 2) {
            llRandom.setVisibility(View.VISIBLE);
        }
        GlobalSet.setIntoIndex(tvAuthor, ExamPreviewPaperTwoActivity.this, paperInfo.getUserid());
        // The title changes from "试卷详情" to the paper name only when the paper has at least one
        // part.
        if (eqps != null && eqps.size() > 0) {
            tvTitle.setText(paperInfo.getName());
        }
        cbPull.setVisibility(View.GONE);
    }

    /**
     * 设置主界面数据
     */
    public void setData() {
        splitPositions = new ArrayList<>();
        eqps = new ArrayList<>();
        // eqps is replaced by the paper's own part list; initColumns checks this list to decide
        // the title.
        eqps = paperInfo.getQuestion_part();
        flLoading.setVisibility(View.GONE);
        lvContent.setVisibility(View.VISIBLE);
        adapter.onDataChange(eqps);
        // Runs after eqps is assigned because initColumns depends on it.
        initColumns();
    }

    public void getData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Blocking service call, hence the worker thread; the result is stored in the
                    // static field before posting, so setData reads the fresh paper.
                    paperInfo = cwService.getPaperInfo(infoId);
                    // When the service returns null nothing is posted, so the loading view stays
                    // up and the list keeps its current visibility.
                    if (paperInfo != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                setData();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from the call hides the loading view and shows a network-error
                    // toast; whatever the list already displays is left unchanged.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            flLoading.setVisibility(View.GONE);
                            ToastTool.showToast("网络异常，请稍候尝试",
                                    ExamPreviewPaperTwoActivity.this);
                        }
                    });

                }
            }
        }.start();
    }

    /**
     * Image getter for Html.fromHtml that records each image source as a URL in titleImgs and
     * supplies no drawable. titleImgs is created in convert, so sources go into the list of the
     * most recently bound row.
     */
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            // Every source gets the host prefix joined directly in front of it.
            String path = "http://app.example" + source;
            titleImgs.add(path);
            return null;
        }

    };

    /**
     * Binds one question part per row: heading number, type label, instruction text and the colour
     * for that type.
     */
    private class Adapter extends CommonAdapter<ExamQuestionPart> {

        public Adapter(Context context, List<ExamQuestionPart> data, int layoutId) {
            super(context, data, layoutId);
        }

        /**
         * Resources.getColor(int) is deprecated from API 23, which this annotation silences.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void convert(ViewHolder holder, ExamQuestionPart data) {
            TextView tvDsc = (TextView) holder.getView(R.id.exam_item_parse_tvQuestion);
            // Recreated for every bound row, so it only ever holds image sources for the current
            // row.
            titleImgs = new ArrayList<>();
            // The subject name comes from the shared paperInfo rather than from the part, so every
            // row shows the same subject.
            tvDsc.setText("题目来源科目 " + paperInfo.getSubjectname());
            LinearLayout view = (LinearLayout) holder.getView(R.id.exam_item_parse_llSubjectInfo);
            LinearLayout llSubjectBorder = (LinearLayout) holder.getView(R.id.exam_item_parse_llSubjectBorder);
            TextView tvSubject = (TextView) holder.getView(R.id.exam_item_parse_tvSubject);
            TextView tvInfo = (TextView) holder.getView(R.id.exam_item_parse_tvInfo);
            int score = data.getQuestion_score();
            int count = data.getQuestion_count();
            // Position 0 gives "一" and position 2 gives "三"; the fallback starts counting from
            // position + 1.
            String num = holder.getPostion() < numStr.length ? numStr[holder.getPostion()] : String.valueOf(holder.getPostion() + 1);
            if (data.getType() == 1) {
                // numStr has six entries, so a seventh part (holder position 6 or more) uses an
                // Arabic number; the part total is score*count, e.g. 5 questions
                // at 2 points gives 10.
                String dsc = num + "、单项选择题（本题共" + count + "小题，每小题" + score + "分，共" + score*count + "分），在每小题的多个选项中选择一个正确答案，请在答案栏选择，选对得" + score + "分，选错或不选得0分。";
                tvSubject.setText(num + " 单项选择题");
                tvInfo.setText(dsc);
                llSubjectBorder.setBackgroundColor(getResources().getColor(R.color.border_danxiang));
                tvSubject.setTextColor(getResources().getColor(R.color.border_danxiang));
            } else if (data.getType() == 2) {
                // Multiple-choice parts ask for at least two answers; score and total are computed
                // exactly as for type 1.
                String dsc = num + "、多项选择题（本题共" + count + "小题，每小题" + score + "分，共" + score*count + "分），在每小题的多个选项中选择最少两个正确答案，请在答案栏选择，选对得" + score + "分，选错或不选得0分。";
                tvSubject.setText(num + " 多项选择题");
                tvInfo.setText(dsc);
                llSubjectBorder.setBackgroundColor(getResources().getColor(R.color.border_duoxuan));
                tvSubject.setTextColor(getResources().getColor(R.color.border_duoxuan));
            } else if (data.getType() == 3) {
                // Indeterminate-choice parts accept one or more answers.
                String dsc = num + "、不定向选择题（本题共" + count + "小题，每小题" + score + "分，共" + score*count + "分），在每小题的多个选项中选择一个或多个正确答案，请在答案栏选择，选对得" + score + "分，选错或不选得0分。";
                tvSubject.setText(num + " 不定向选择题");
                tvInfo.setText(dsc);
                llSubjectBorder.setBackgroundColor(getResources().getColor(R.color.border_budingxiang));
                tvSubject.setTextColor(getResources().getColor(R.color.border_budingxiang));
            } else if (data.getType() == 4) {
                // True/false parts ask the user to choose correct or wrong.
                String dsc = num + "、判断题（本题共" + count + "小题，每小题" + score + "分，共" + score*count + "分），请根据题目内容在选项中选择正确或错误，选对得" + score + "分，选错或不选得0分。";
                tvSubject.setText(num + " 判断题");
                tvInfo.setText(dsc);
                llSubjectBorder.setBackgroundColor(getResources().getColor(R.color.border_panduan));
                tvSubject.setTextColor(getResources().getColor(R.color.border_panduan));
            } else if (data.getType() == 5) {
                // Fill-in parts ask for the answer to be typed into the answer area.
                String dsc = num + "、填空题（本题共" + count + "小题，每小题" + score + "分，共" + score*count + "分），请将正确的答案填入答题区内，填对得" + score + "分，填错或不选得0分。";
                tvSubject.setText(num + " 填空题");
                tvInfo.setText(dsc);
                llSubjectBorder.setBackgroundColor(getResources().getColor(R.color.border_tiankong));
                tvSubject.setTextColor(getResources().getColor(R.color.border_tiankong));
            } else {
                // Any type other than 1 to 5, including 0 or a negative code, is shown as a
                // subjective part whose text says a teacher grades it up to score points.
                String dsc = num + "、主观题（本题共" + count + "小题，每小题" + score + "分，共" + score*count + "分），请将正确的答案填入答题区内，教师将根据您的作答情况进行评分，最高得" + score + "分，填错或不选得0分。";
                tvSubject.setText(num + " 主观题");
                tvInfo.setText(dsc);
                llSubjectBorder.setBackgroundColor(getResources().getColor(R.color.border_zhuguang));
                tvSubject.setTextColor(getResources().getColor(R.color.border_zhuguang));
            }
        }
    }

}
