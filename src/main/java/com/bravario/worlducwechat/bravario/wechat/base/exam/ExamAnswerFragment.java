/*
 * Renders one question of the exam pager and writes the user's answer straight back into that
 * question object. The question is fetched from the parent activity by this fragment's position.
 * Objective types get a tappable option list, type 5 gets a list of blanks, and every other type
 * gets a single free-text box. After each answer change, setEQPDoneNum recounts the answered
 * questions in the question's part and passes that part back to the activity, but only while this
 * page is the current one. Tapping the info bar opens the answer card.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.SimpleImageAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Log;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamAnswer;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamOptionInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestion;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
import com.bravario.worlducwechat.bravario.wechat.view.GridViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class ExamAnswerFragment extends Fragment {
	private int position,allSize;
	private String info;
	private TextView tvNowNum,tvAllNum,tvInfo,tvTitle;
	private GridViewForScrollView gvImageTitle;
	private ExamQuestionPart eqp;
	private ExamQuestion data;
	private LinearLayout llInfo;
	private ExamAnswerActivity parentActivity;
	private List<String> titleImgs;
	private ListViewForScrollView lvTakeAnswer;
	private EditText etContent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: the position is needed to fetch the question, and the question's type
		// is needed to find its part and the info text.
		parentActivity=(ExamAnswerActivity) getActivity();
		position=parentActivity.getFragmentPosition(this);
		data=parentActivity.getQuestionData(position);
		eqp=parentActivity.getEQPByType(data.getType());
		allSize=parentActivity.getAllSize();
		info=parentActivity.getInfo(eqp);
		View view;
		if(ExamQuestionPart.isObjectiveItem(data.getType())){
			view= inflater.inflate(R.layout.exam_fragment_answer_selection, container,false);
		}else if(data.getType()==5){
			view= inflater.inflate(R.layout.exam_fragment_answer_write_tiankong, container,false);
		}else{
			view= inflater.inflate(R.layout.exam_fragment_answer_write_zhuguang, container,false);
		}
		initView(view);
		initData();
		return view;
	}
	private void initView(View view){
		llInfo=(LinearLayout) view.findViewById(R.id.exam_answer_llInfo);
		tvNowNum=(TextView) view.findViewById(R.id.exam_answer_tvNowNum);
		tvAllNum=(TextView) view.findViewById(R.id.exam_answer_tvAllNum);
		tvInfo=(TextView) view.findViewById(R.id.exam_answer_tvInfo);
		tvTitle=(TextView) view.findViewById(R.id.exam_answer_tvTitle);
		gvImageTitle=(GridViewForScrollView) view.findViewById(R.id.exam_answer_gvImageTitle);
		lvTakeAnswer=(ListViewForScrollView) view.findViewById(R.id.exam_answer_lvTakeAnswer);
		etContent=(EditText) view.findViewById(R.id.exam_answer_etContent);
	}
	private void initData(){

		tvNowNum.setText(""+(position+1));
		tvAllNum.setText("/"+allSize);
		tvInfo.setText(info);
		
		llInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentActivity.showAnswerCard();
			}
		});
		
		
		
		// The list must be reset before fromHtml, because imageGetter appends to it while the
		// description is parsed.
		titleImgs=new ArrayList<String>();
		String title=ExamCommon.removeEndLineBreak(Html.fromHtml(data.getDescription(), imageGetter, null).toString());
		
		tvTitle.setText(title);
	
		// Images found in the description go into a separate grid instead of inline, and the grid
		// is hidden when there are none.
		if(titleImgs.size()>0){
			gvImageTitle.setVisibility(View.VISIBLE);
			SimpleImageAdapter siAdapter=new SimpleImageAdapter(getActivity(), titleImgs, R.layout.activity_gradview_item);
			gvImageTitle.setAdapter(siAdapter);
		}else{
			gvImageTitle.setVisibility(View.GONE);
		}
		
		if(ExamQuestionPart.isObjectiveItem(data.getType())){
			// The options are built together with the saved answer, so earlier choices come back
			// checked when the page is recreated.
			final List<ExamOptionInfo> optionInfos=ExamOptionInfo.getOptionInfos(data.getOption(), data.getTakeanswer(),data.getType());
			final SimpleSelectionAdapter adapter=new SimpleSelectionAdapter(getActivity(), optionInfos, R.layout.exam_item_examtest_selection);
			
			lvTakeAnswer.setAdapter(adapter);
			lvTakeAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ExamOptionInfo opInfo=(ExamOptionInfo) parent.getItemAtPosition(position);
					// Type 1 is single choice: all boxes are cleared, the tapped one is checked,
					// and the answer is that one option's position.
					if(data.getType()==1){
						for (ExamOptionInfo op : optionInfos) {
							op.setCheck(false);
						}
						opInfo.setCheck(true);
						data.setDone(true);
						data.setTakeanswer(opInfo.getPosition());
						
					}else if(data.getType()==2){
						if(opInfo.isCheck()){
							opInfo.setCheck(false);
						}
						else{
							opInfo.setCheck(true);
						}
						int num=0;
						List<Integer> ans=new ArrayList<Integer>();
						for (ExamOptionInfo op : optionInfos) {
							if(op.isCheck()){
								num++;
								ans.add(op.getPosition());
							}
						}
						
						if(num>=2){
							data.setDone(true);
						}else{
							data.setDone(false);
						}
						data.setTakeanswer(ans);
						
					}else if(data.getType()==3){
						if(opInfo.isCheck()){
							opInfo.setCheck(false);
						}
						else{
							opInfo.setCheck(true);
						}
						int num=0;
						List<Integer> ans=new ArrayList<Integer>();
						for (ExamOptionInfo op : optionInfos) {
							if(op.isCheck()){
								num++;
								ans.add(op.getPosition());
							}
						}
						
						if(num>=1){
							data.setDone(true);
						}else{
							data.setDone(false);
						}
						data.setTakeanswer(ans);
					}else{
						// Any other objective type behaves like type 1.
						for (ExamOptionInfo op : optionInfos) {
							op.setCheck(false);
						}
						opInfo.setCheck(true);
						data.setDone(true);
						data.setTakeanswer(opInfo.getPosition());
						
					}
					adapter.notifyDataSetChanged();
					// The count is rebuilt after every tap, so unchecking can also lower the
					// part's done count.
					setEQPDoneNum();
				}
			});
		}else if(data.getType()==5){
			// Blanks are numbered 1 to optioncount, and saved answers, when present, are filled
			// into them in order. The cast expects the saved answer to be an ArrayList of strings
			// or null.
			List<ExamOptionInfo> optionInfos=new ArrayList<ExamOptionInfo>();
			for(int i=0;i<data.getOptioncount();i++){
				ExamOptionInfo examOptionInfo=new ExamOptionInfo();
				examOptionInfo.setPosition(i+1);
				optionInfos.add(examOptionInfo);
			}
			List<String> takeOP=(ArrayList<String>) data.getTakeanswer();
			if(takeOP!=null){
				for(int i=0;i<takeOP.size();i++){
					optionInfos.get(i).setData(takeOP.get(i));
				}
			}
			SimpleTiankongAdapter adapter=new SimpleTiankongAdapter(getActivity(), optionInfos, R.layout.exam_item_examtest_write,data,this);
			lvTakeAnswer.setAdapter(adapter);
			
		}else{
			// The text box is prefilled from the saved answer, converted to a string by
			// getAnswerStr.
			String message=ExamAnswer.getAnswerStr(data.getTakeanswer(), data.getType());
			etContent.setText(message);
			Log.e("fromHtml====", message);
			etContent.addTextChangedListener(new TextWatcher() {
				@Override	
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Every edit replaces the whole answer with the full text. Text that
					// StringUtil.isEmpty rejects marks the question as not done.
					String str =s.toString();
					data.setTakeanswer(str);
					if(!StringUtil.isEmpty(str)){
						data.setDone(true);
					}else{
						data.setDone(false);
					}
					setEQPDoneNum();
				}
			});
		}
	}
	/**
	 * Runs during Html.fromHtml in initData. It records each image source, prefixed with a fixed
	 * host, in titleImgs, and returns null so no image is drawn inside the title text.
	 */
	final Html.ImageGetter imageGetter=new Html.ImageGetter() {
		
		@Override
		public Drawable getDrawable(String source) {
			String url="http://app.exam-portal.example"+source;
			titleImgs.add(url);
			return null;
		}
	};

    //修改表内数据
    public void setEQPDoneNum(){
        // Only the page showing at ExamAnswerActivity.currentPosition updates the count. The
        // part's questions are counted again from scratch, so with 4 questions of which 2 are
        // answered, the part is set to 2 whichever one just changed.
        if(ExamAnswerActivity.currentPosition==position){
            int doneNum=0;
            for(ExamQuestion xiaoti:eqp.getQuestions()){
                if(xiaoti.isDone()){
                    doneNum++;
                }
            }
            eqp.setQuestion_done(doneNum);
            parentActivity.setNotiData(eqp);
        }
    }
}
