/*
 * Shows one section of an exam paper for review. Each question is listed with the given answer,
 * the reference answer and the analysis, and for subjective sections the grader can type a score
 * for each question. The section object comes from a static field of the launching activity,
 * chosen by the "paperMode" extra. Typed scores go into a working map keyed by question id, and
 * leaving a score field writes to that map and refreshes the header total. Only the submit button
 * copies the map back into the questions and the section, while objective sections are read-only
 * and submit simply closes the screen.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.SimpleImageAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamAnswer;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamOptionInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestion;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
import com.bravario.worlducwechat.bravario.wechat.view.GridViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class ExamInspectPaperActivity extends Activity {

	private LinearLayout llbtnBack;
	private TextView tvTitle;
	private ListView lvContent;
	private TextView tvSubmit;
	private TextView tvTiXing;
	private TextView tvTotalScore;
	private TextView tvInfo;
	
	private ExamQuestionPart questionPart;
	private List<String> titleImgs;
	/**
	 * Working scores keyed by question id, seeded from each question's stored takescore. Edits
	 * land here first, so leaving without submit keeps every question's takescore as it was.
	 */
	private SparseIntArray sip;
	
	private int paperMode;

	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.exam_activity_inspectpaper);
		initView();
		setData();
	}

	private void initView() {
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvContent = (ListView) findViewById(R.id.exam_list_lvContent);
		
		// 顶部view
		View topview = getLayoutInflater().inflate(R.layout.exam_view_inspectpaper_topview, null);
		lvContent.addHeaderView(topview);
		lvContent.setHeaderDividersEnabled(true);
		// 底部view
		View bottomview = getLayoutInflater().inflate(R.layout.exam_view_inspectpaper_bottomview, null);
		lvContent.addFooterView(bottomview);
		lvContent.setFooterDividersEnabled(false);
		
		// 提交view
		tvSubmit = (TextView) findViewById(R.id.exam_item_inspectpaper_tvSubmit);
		tvTiXing = (TextView) findViewById(R.id.exam_item_inspectpaper_tvTiXing);
		tvTotalScore = (TextView) findViewById(R.id.exam_item_inspectpaper_tvTotalScore);
		tvInfo = (TextView) findViewById(R.id.exam_item_inspectpaper_tvInfo);
		
		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		tvSubmit.setOnClickListener(clickListener);
	}
	
	/**
	 * Must run after initView, because it writes into the header views and the list that initView
	 * looks up.
	 */
	public void setData(){
		// Mode 1 takes the section from the self-test screen. Any other value, including the
		// default 0 when the extra is absent, takes it from the teacher screen.
		paperMode = this.getIntent().getIntExtra("paperMode", 0);
		if(paperMode == 1){
			questionPart = ExamSelfTestInspectActivity.nowOpEQP;
		}
		else{
			questionPart = ExamTeacherInspectActivity.nowOpEQP;
		}
		
		sip = new SparseIntArray();
		// If two questions share an id, the later question's score replaces the earlier one in the
		// map.
		for(ExamQuestion q : questionPart.getQuestions()){
			sip.append(q.getId(), q.getTakescore());
		}
		
		tvTitle.setText(questionPart.getName());
		tvTiXing.setText(questionPart.getName());
		tvTotalScore.setText(questionPart.getTakescore() + "分");
		// The stated total is the question count times the per-question score, e.g. 5 questions
		// worth 4 each gives 20, whatever has actually been scored.
		tvInfo.setText("本题共" + questionPart.getQuestion_count()+"小题，每小题" + questionPart.getQuestion_score() + "分，共" + (questionPart.getQuestion_count() * questionPart.getQuestion_score() )+ "分" );
		
		// Objective sections get the read-only adapter, and other sections get the adapter with
		// editable score fields.
		if(ExamQuestionPart.isObjectiveItem(questionPart)){
			ListSelectionAdpater sAdatper = new ListSelectionAdpater(ExamInspectPaperActivity.this, questionPart.getQuestions(), R.layout.exam_item_inspectpaper_selection);
			lvContent.setAdapter(sAdatper);
		}
		else{
			ListWriteAdpater wAdatper = new ListWriteAdpater(ExamInspectPaperActivity.this, questionPart.getQuestions(), R.layout.exam_item_inspectpaper_write);
			lvContent.setAdapter(wAdatper);
		}
	}
	
	/**
	 * 设置总得分
	 */
	private void setTotalScore(){
		// Sums the working scores rather than each question's takescore, so the header reflects
		// unsaved edits. SparseIntArray.get yields 0 for an id that was never stored.
		int totalScore = 0;
		for(ExamQuestion q : questionPart.getQuestions()){
			int newScore = sip.get(q.getId());
			totalScore += newScore;
		}
		tvTotalScore.setText(totalScore + "分");
	}
	
	private class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
			break;
			case R.id.exam_item_inspectpaper_tvSubmit:
				// A score field still in focus saves its entry when it loses the focus.
				lvContent.clearFocus();
				// 主观题保存分数，客观题直接返回
				if(!ExamQuestionPart.isObjectiveItem(questionPart)){
					// Each question's takescore is overwritten from the map and the section total
					// is rebuilt from them, e.g. working scores 3 and 5 give a section takescore
					// of 8. The section is then flagged as scored.
					int totalScore = 0;
					for(ExamQuestion q : questionPart.getQuestions()){
						int newScore = sip.get(q.getId());
						q.setTakescore(newScore);
						totalScore += q.getTakescore();
					}
					questionPart.setTakescore(totalScore);
					questionPart.setScored(true);
				}
				finish();
			break;
			default:
			break;
			}
		}
	}
	
	/**
	 * 简述：主观题
	 */
	private class ListWriteAdpater extends CommonAdapter<ExamQuestion>{
		/**
		 * The score field that last gained focus, so a tap elsewhere on a row can clear its focus
		 * and so save its entry.
		 */
		private EditText nowOpEdit;
		
		public ListWriteAdpater(Context context, List<ExamQuestion> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final ExamQuestion data) {
			// 题干
			TextView tvDsc = holder.getView(R.id.exam_item_inspectpaper_tvQuestion);
			// titleImgs must be reset before Html.fromHtml, because imageGetter appends each image
			// source it meets while parsing. The image grid below then reads the list this parse
			// just filled, and the field is shared by every row and by both adapters.
			titleImgs = new ArrayList<String>();
			String title = ExamCommon.removeEndLineBreak(Html.fromHtml(data.getDescription(), imageGetter, null).toString());
			tvDsc.setText(title);
			
			LinearLayout llAll = holder.getView(R.id.exam_item_inspectpaper_llAll);
			// Tapping the row body ends editing: clearing the field's focus runs the save in its
			// focus listener, and then the keyboard is hidden.
			llAll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(nowOpEdit != null){
						nowOpEdit.clearFocus();
					}
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm.isActive()){
					    imm.hideSoftInputFromWindow(lvContent.getWindowToken(), 0);
					}
				}
			});
			
			final EditText etScore = holder.getView(R.id.exam_item_inspectpaper_evScore);
			
			// A focused field is left blank so the grader types a fresh number. An unfocused,
			// scored field shows the working score with the unit suffix, and an unscored one stays
			// empty.
			if(data.isScored() == true){
				if(etScore.hasFocus() == false){
					int takeScore = sip.get(data.getId());
					etScore.setText(takeScore + "分");
				}
				else{
					etScore.setText(null);
				}
			}
			else{
				etScore.setText(null);
			}
			
			// 监听事件绑定
			etScore.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Done clears focus, which saves the entry through the focus listener.
					// Returning false leaves the default editor handling in place.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						v.clearFocus();
						InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			            if (imm.isActive()) {
							imm.hideSoftInputFromWindow(lvContent.getWindowToken(), 0);
						}
					}
					return false;
				}
			});
			
			etScore.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus == true){
						// 获取焦点的时候带出分数
						nowOpEdit = etScore;
						// On focus, a value shown with the suffix is swapped for the bare number,
						// or for an empty field when it is 0, so new typing does not mix with the
						// suffix.
						if(!StringUtil.isEmpty(etScore.getText().toString()) && etScore.getText().toString().contains("分") == true){
							int takeScore = sip.get(data.getId());
							if(takeScore == 0){
								etScore.setText("");
							}
							else{
								etScore.setText(takeScore + "");
							}
						}
					}
					else{
						// 失去焦点的时候保存输入的分数并刷新总分
						if(StringUtil.isNumeric(etScore.getText().toString())){
							int score = Integer.parseInt(etScore.getText().toString());
							sip.put(data.getId(), score);
							data.setScored(true);
							setTotalScore();
						}
						// Either way the field is rewritten from the map, so rejected text reverts
						// to the stored score, which shows as 0 when nothing was stored.
						etScore.setText(sip.get(data.getId()) + "分");
					}
					// Moves the cursor to the end of the text just set.
					etScore.setSelection(etScore.getText().toString().length());
				}
			});
			
			etScore.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					// Caps the entry at the per-question score, e.g. on a 5-point question typing
					// 8 becomes 5. The setText call re-enters this watcher, but 5 is not above 5,
					// so it stops there. Only the upper bound is checked.
					if(StringUtil.isNumeric(s.toString())){
						int num = Integer.parseInt(s.toString());
						if(num > questionPart.getQuestion_score()){
							etScore.setText(String.valueOf(questionPart.getQuestion_score()));
							etScore.setSelection(String.valueOf(questionPart.getQuestion_score()).length());
						}
					}
				}
			});
			
			// 图片
			GridViewForScrollView gvImageTitle = holder.getView(R.id.exam_item_inspectpaper_gvImageTitle);
			if(titleImgs.size() > 0){
				gvImageTitle.setVisibility(View.VISIBLE);
				SimpleImageAdapter siAdapter = new SimpleImageAdapter(mContext, titleImgs, R.layout.activity_gradview_item);
				gvImageTitle.setAdapter(siAdapter);
			}
			else{
				gvImageTitle.setVisibility(View.GONE);
			}
			
			// 作答
			TextView tvTakeAnswer = holder.getView(R.id.exam_item_inspectpaper_tvAnswer);
			// A null answer shows a grey placeholder instead of formatted text.
			if(data.getTakeanswer() == null){
				tvTakeAnswer.setText("未作答");
				tvTakeAnswer.setTextColor(getResources().getColor(R.color.grayText));
			}
			else{
				String takeAnswer = ExamAnswer.getAnswerStr(data.getTakeanswer(), questionPart.getType()).toString();
				tvTakeAnswer.setText(takeAnswer);
				tvTakeAnswer.setTextColor(getResources().getColor(R.color.contentBlack));
			}
			
			// 参考
			TextView tvRight = holder.getView(R.id.exam_item_inspectpaper_tvRight);
			// The reference answer is formatted by ExamAnswer.getAnswerStr for the section type,
			// then parsed from HTML to plain text with its trailing line break removed.
			String rightStr = ExamCommon.removeEndLineBreak(Html.fromHtml(ExamAnswer.getAnswerStr(data.getAnswer(), questionPart.getType())).toString());
			tvRight.setText(rightStr);
			
			// 答案分析
			TextView tvParse = holder.getView(R.id.exam_item_inspectpaper_tvParse);
			// An empty analysis shows a grey placeholder; otherwise the analysis HTML is shown as
			// plain text in red.
			if(StringUtil.isEmpty(data.getAnalysis())){
				tvParse.setText("暂无");
				tvParse.setTextColor(getResources().getColor(R.color.grayText));
			}
			else{
				tvParse.setText(ExamCommon.removeEndLineBreak(Html.fromHtml(data.getAnalysis()).toString()));
				tvParse.setTextColor(getResources().getColor(R.color.redText));
			}
		}
	}
	
	/**
	 * 简述：客观题
	 */
	private class ListSelectionAdpater extends CommonAdapter<ExamQuestion>{

		public ListSelectionAdpater(Context context, List<ExamQuestion> data,
				int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final ExamQuestion data) {
			// 题干
			TextView tvDsc = holder.getView(R.id.exam_item_inspectpaper_tvQuestion);
			
			// The same order rule applies here as in the other adapter: reset the list before
			// parsing so the grid gets only this question's images.
			titleImgs = new ArrayList<String>();
			String title = ExamCommon.removeEndLineBreak(Html.fromHtml(data.getDescription(), imageGetter, null).toString());
			// Numbers the stem from the row position, e.g. position 0 is shown as "1、" followed by
			// the stem.
			tvDsc.setText((holder.getPostion() + 1) + "、" + title);
			
			// 分数
			TextView tvScore = holder.getView(R.id.exam_item_inspectpaper_tvScore);
			// Objective rows show the question's stored takescore, not the working map, since
			// these scores cannot be edited here.
			tvScore.setText(data.getTakescore() + "分");
			
			// 图片
			GridViewForScrollView gvImageTitle = holder.getView(R.id.exam_item_inspectpaper_gvImageTitle);
			if(titleImgs.size() > 0){
				gvImageTitle.setVisibility(View.VISIBLE);
				SimpleImageAdapter siAdapter = new SimpleImageAdapter(mContext, titleImgs, R.layout.activity_gradview_item);
				gvImageTitle.setAdapter(siAdapter);
			}
			else{
				gvImageTitle.setVisibility(View.GONE);
			}
			
			// 作答
			ListViewForScrollView lvTakeAnswer = holder.getView(R.id.exam_item_inspectpaper_lvTakeAnswer);
			// Builds one entry per option from the options, the given answer and the section type,
			// and shows them in a nested list.
			List<ExamOptionInfo> optionInfos = ExamOptionInfo.getOptionInfos(data.getOption(), data.getTakeanswer(), questionPart.getType());
			SimpleSelectionAdapter adapter = new SimpleSelectionAdapter(mContext, optionInfos, R.layout.exam_item_examtest_selection);
			lvTakeAnswer.setAdapter(adapter);
			
			// 参考
			TextView tvRight = holder.getView(R.id.exam_item_inspectpaper_tvRight);
			String rightStr = ExamCommon.removeEndLineBreak(Html.fromHtml(ExamAnswer.getAnswerStr(data.getAnswer(), questionPart.getType())).toString());
			tvRight.setText(rightStr);
			
			// 答案分析
			TextView tvParse = holder.getView(R.id.exam_item_inspectpaper_tvParse);
			if(StringUtil.isEmpty(data.getAnalysis())){
				tvParse.setText("暂无");
				tvParse.setTextColor(getResources().getColor(R.color.grayText));
			}
			else{
				tvParse.setText(ExamCommon.removeEndLineBreak(Html.fromHtml(data.getAnalysis()).toString()));
				tvParse.setTextColor(getResources().getColor(R.color.redText));
			}
		}
	}
	
	/**
	 * 收集题干中的图片地址
	 */
	final ImageGetter imageGetter = new ImageGetter() {
		// Html.fromHtml calls this for each image tag. It records the source, prefixed with the
		// server host, in titleImgs and returns null, so no image is drawn inline and the pictures
		// appear only in the grid.
		@Override
		public Drawable getDrawable(String source) {
			String url = "http://app.campus.example" + source;
			titleImgs.add(url);
			return null;
		}
	};
}
