/*
 * Shows a full-screen answer card over the exam: one row per question part, each holding a grid of
 * numbered cells coloured by whether that question has an answer. The context must be an
 * ExamAnswerActivity, because the constructor casts it and later calls back into it.
 * splitPositions runs parallel to eqps and gives each part's starting global question index, which
 * turns a cell's grid position into a question number. Each show() recomputes the answered/total
 * title from the parts' counts and rebinds the list. Tapping a cell closes the card and jumps the
 * activity to that question, and the right button closes it and submits the paper.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestion;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
import com.bravario.worlducwechat.bravario.wechat.view.GridViewForScrollView;

import java.util.List;

public class AnswerCardDialog extends Dialog{
	private TextView tvTitle;
	private LinearLayout llbtnBack,llbtnRight;
	private ListView lvContent;
	private OneAdapter oneAdapter;
	private List<ExamQuestionPart> eqps;
	private List<Integer> splitPositions;//fragment中每一部分的开始编号
	private Context context;
	/**
	 * Part headings use these numerals for the first six parts; a seventh part gets an Arabic
	 * number.
	 */
	private String[] numStr={"一","二","三","四","五","六"};
	private ExamAnswerActivity parentActivity;
	/**
	 * A Context that is not an ExamAnswerActivity fails here with ClassCastException. Both lists
	 * are held by reference, so later changes to them in the activity appear on the next show().
	 */
	private AnswerCardDialog(Context context,int theme,List<ExamQuestionPart> eqps,List<Integer> splitPositions){
		super(context, theme);
		parentActivity=(ExamAnswerActivity) context;
		this.context=context;
		this.eqps=eqps;
		this.splitPositions=splitPositions;
		init();
	}
	public AnswerCardDialog(Context context,List<ExamQuestionPart> eqps,List<Integer> splitPositions){
		this(context, R.style.main_publishdialog_style,eqps,splitPositions);
	}

	private void init(){

		setContentView(R.layout.exam_view_popup_answercard);

		tvTitle=(TextView) findViewById(R.id.tvTitle);

		llbtnBack=(LinearLayout) findViewById(R.id.llbtnBack);
		llbtnRight=(LinearLayout) findViewById(R.id.llbtnRight);
		lvContent=(ListView) findViewById(R.id.lvContent);

		// The adapter is built once over the same eqps list, so notifyDataSetChanged in show() is
		// enough to pick up changed answers.
		oneAdapter = new OneAdapter(context, eqps, R.layout.exam_view_item_popup_answercard);
		lvContent.setAdapter(oneAdapter);


		llbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		llbtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card is closed before submitting, so it is not left on screen over whatever
				// submitPaper brings up.
				dismiss();
				parentActivity.submitPaper();
			}
		});
	}
	@Override
	public void show() {
		// The totals come from the counts stored on each part, not from walking the questions. For
		// example, parts with 10 and 5 questions and 3 and 2 done give "5/15".
		int now=0;
		int all=0;
		for(ExamQuestionPart examQuestionPart:eqps){
			all+=examQuestionPart.getQuestion_count();
			now+=examQuestionPart.getQuestion_done();
		}
		tvTitle.setText("已作答："+now+"/"+all);
		// Rebinding builds fresh grid adapters, so cells answered since the last showing change
		// colour.
		oneAdapter.notifyDataSetChanged();
		super.show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//把布局改成和屏幕等宽的
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.height = PhoneInfo.getPixelHeight();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lp);
	}
	
	

	//一级列表
	private class OneAdapter extends CommonAdapter<ExamQuestionPart>{
		
		public OneAdapter(Context context, List<ExamQuestionPart> data,
				int layoutId) {
			super(context, data, layoutId);
		}
		@Override
		public void convert(ViewHolder holder, ExamQuestionPart data) {

			TextView tvSubject=holder.getView(R.id.exam_item_examtest_tvSubject);
			// Positions 0 to 5 take the six numerals, and position 6 gives "7".
			String num=holder.getPostion()<numStr.length?numStr[holder.getPostion()]:String.valueOf(holder.getPostion()+1);
			String startStr="("+num+")  "+data.getName();
			tvSubject.setText(startStr);
			
			GridViewForScrollView gvContent=holder.getView(R.id.exam_item_examtest_gvContent);
					
			// A new grid adapter is made on every bind, so each cell re-reads isDone at that
			// moment.
			gvContent.setAdapter(new TwoAdapter(mContext,data.getQuestions(), R.layout.exam_view_item_popop_answercard_gradview));
		}
	}
	
	//二级列表
	private class TwoAdapter extends CommonAdapter<ExamQuestion>{
		public TwoAdapter(Context context, List<ExamQuestion> data,
				int layoutId) {
			super(context, data, layoutId);
		}
		@Override
		public void convert(ViewHolder holder, ExamQuestion data) {
			TextView tvNum=holder.getView(R.id.exam_item_examtest_tvNum);
			if(data.isDone()){
				tvNum.setBackgroundResource(R.drawable.exam_bgcircle_blue_selector);
				tvNum.setTextColor(context.getResources().getColor(R.color.white));
			}else{
				tvNum.setBackgroundResource(R.drawable.exam_bgcircle_white_selector);
				tvNum.setTextColor(context.getResources().getColor(R.color.textBlack));
			}
			// The cell side is the screen width minus 124dp, split five ways, with height equal to
			// width. For example, 1080px at density 3 gives (1080 - 372) / 5 = 141px.
			int  width=PhoneInfo.getPixelWidth()-PhoneInfo.dip2px(mContext, 124);
			width=width/5;
			tvNum.setWidth(width);
			tvNum.setHeight(width);
			// The part is found by the question's type, so this relies on each part in eqps having
			// a distinct type. For example, with splitPositions [0, 10], the third cell of the
			// second part is index 12 and shows "13".
			ExamQuestionPart eqp=parentActivity.getEQPByType(data.getType());
			final int indexOf=splitPositions.get(eqps.indexOf(eqp))+holder.getPostion();
			tvNum.setText(""+(indexOf+1));
			tvNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					parentActivity.intoIndex(indexOf);
				}
			});
		}
	}
}
