/*
 * Shows a scored exam or practice paper as one scrolling list of questions, each with its stem,
 * the taken answer and, when allowed, the correct answer and analysis. initView reads the mode and
 * ids from the intent, shows any cached list for the same infoId, then getData fetches fresh
 * detail on a background thread through one of three requests. Each success handler flattens the
 * question parts into the static datas list, records where each part starts in splitPositions, and
 * posts to the main thread to refresh the adapter and the part-picker popup. The static fields
 * outlive the activity, so reopening the same infoId shows the last list at once while it reloads.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.SimpleImageAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ApiServiceImpl;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ResponseHandlerListener;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamAnswer;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamExamDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamOptionInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestion;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamTestDetail;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioData;
import com.bravario.worlducwechat.bravario.wechat.view.GridViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ExamParsePaperActivity extends Activity
{
	private ExamService cwService = new ExamService();

	private ListView lvContent;
	private LinearLayout llInfo;
	private TextView tvTitle;
	private ListAniImageView flLoading;

	/**
	 * Shared across instances: every question of every part in server order, rebuilt by
	 * getTestScoreInfo or initData.
	 */
	private static List<ExamQuestion> datas;
	/**
	 * The question parts in server order; getEQPByType, initColumns and the popup read it.
	 */
	private static List<ExamQuestionPart> eqps;

	private Adapter adapter;
	/**
	 * Set only by initData; in paperMode 0 these two decide, with status 11, whether correct
	 * answers and analysis are shown.
	 */
	private boolean allow_viewanswers;
	private int status;
	private QuestionPopupWindow sPopupWindow;

	/**
	 * Row index in datas where each part begins, parallel to eqps; e.g. parts of 3, 5 and 2
	 * questions give [0, 3, 8].
	 */
	private static List<Integer> splitPositions;
	/**
	 * The infoId whose data the static lists hold; initView reuses them only when it equals the
	 * new infoId.
	 */
	private static int oldId;
	private int infoId;

	private LinearLayout llbtnBack;
	private ImageCheckBox cbPull;
	/**
	 * Chinese numerals one to six for numbering part headers; parts past the sixth fall back to
	 * digits.
	 */
	private String[] numStr = { "一", "二", "三", "四", "五", "六" };
	/**
	 * 1 loads a practice test through getTestScoreInfo and always shows answers; any other value
	 * loads an exam result.
	 */
	private int paperMode;
	private int examId;

	/**
	 * Built with the activity on the main thread, so runnables posted from the worker thread and
	 * network callbacks touch views there.
	 */
	private Handler handler = new Handler();

	/**
	 * Image URLs found in the question being bound; convert resets it before each description is
	 * parsed.
	 */
	private List<String> titleImgs;
	/**
	 * Called by Html.fromHtml for each img tag: it records the source behind the fixed host prefix
	 * in titleImgs and returns no drawable, so the images are shown by the grid in convert rather
	 * than inside the text.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter()
	{
		@Override
		public Drawable getDrawable(String source)
		{
			String url = "http://app.exam-portal.example" + source;
			titleImgs.add(url);
			return null;
		}
	};

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The translucent status bar flag exists from API 19.
		if (Build.VERSION.SDK_INT >= 19)
		{
			// 透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.exam_activity_parse);
		initView();
	}

	private void initView()
	{
		// Missing extras default to 0; examId 0 makes getData choose getTakeExamScoreInfo.
		paperMode = getIntent().getIntExtra("paperMode", 0);
		infoId = getIntent().getIntExtra("infoId", 0);
		examId = getIntent().getIntExtra("examId", 0);
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llInfo = (LinearLayout) findViewById(R.id.llInfo);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		cbPull = (ImageCheckBox) findViewById(R.id.cbPull);
		lvContent = (ListView) findViewById(R.id.exam_parse_lvContent);
		// Starts with no list; onDataChange fills it once data is ready.
		adapter = new Adapter(ExamParsePaperActivity.this, null, R.layout.exam_item_parse);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

			}
		});
		flLoading = (ListAniImageView) findViewById(R.id.flLoading);

		llbtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Shows the cached list only if it belongs to this infoId; getData still runs so fresh
		// data replaces it.
		if (datas != null && oldId == infoId)
		{
			adapter.onDataChange(datas);
			flLoading.setVisibility(View.GONE);
			initColumns();
		}
		getData();
	}

	/**
	 * Sets the header to the first part's name and wires the part picker. It can run twice, once
	 * from the cache and once after the fetch; the popup is built only on the first call and keeps
	 * the part list it got then.
	 */
	private void initColumns()
	{
		if (eqps != null && eqps.size() > 0)
		{
			tvTitle.setText(eqps.get(0).getName());
		}
		llInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens only while cbPull is unchecked; changeState checks it and the dismiss
				// listener flips it back, so the box mirrors whether the popup is open. The popup
				// drops under the back button, shifted right a quarter of the screen width.
				if (!cbPull.isCheck())
				{
					cbPull.changeState();
					sPopupWindow.showAsDropDown(llbtnBack, PhoneInfo.getPixelWidth() / 4, 0);
				}
			}
		});
		if (sPopupWindow == null)
		{
			sPopupWindow = new QuestionPopupWindow(ExamParsePaperActivity.this, eqps, 0);
			sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					cbPull.changeState();
				}
			});
			sPopupWindow.setOnColumnsClickListener(new QuestionPopupWindow.OnColumnsClickListener()
			{
				@Override
				public void onColumnsClick(String info, int position)
				{
					tvTitle.setText(info);
					// position is the part's index, mapped to its first row; e.g. picking the
					// second part with [0, 3, 8] scrolls to row 3.
					lvContent.setSelection(splitPositions.get(position));
				}
			});
		}
	}

	/**
	 * Returns the first part with the given type, or null when none matches; convert calls it with
	 * each bound question's type.
	 */
	private ExamQuestionPart getEQPByType(int type)
	{
		for (ExamQuestionPart eqp : eqps)
		{
			if (eqp.getType() == type)
			{
				return eqp;
			}
		}
		return null;
	}

	/**
	 * Chooses the request: paperMode 1 gives test detail, otherwise examId above 0 gives the
	 * user's exam detail, else exam detail by infoId. An exception thrown directly by the chosen
	 * call hides the loader and toasts a network error on the main thread.
	 */
	public void getData()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if (paperMode == 1)
					{
						getTestScoreInfo(infoId);
					}
					else
					{
						if (examId > 0)
						{
							getUserTakeExamScoreInfo(examId, infoId);
						}
						else
						{
							getTakeExamScoreInfo(infoId);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							flLoading.setVisibility(View.GONE);
							ToastTool.showToast("网络异常，请稍候尝试", ExamParsePaperActivity.this);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * On flag 1 rebuilds the static lists from the test's parts, then posts the UI refresh; the
	 * post runs even when the detail is null, redisplaying whatever lists already exist.
	 */
	private void getTestScoreInfo(final int infoId)
	{
		ApiServiceImpl.getTestScoreInfo(infoId, new ResponseHandlerListener<BravarioData<ExamTestDetail>>(ExamParsePaperActivity.this) {
			@Override
			public void success(int statusCode, Response<BravarioData<ExamTestDetail>> response) {
				super.success(statusCode, response);
				if (1 == response.body().getFlag()) {
					ExamTestDetail testScoreInfo = response.body().getData();
					if (testScoreInfo != null)
						{
					oldId = infoId;
					datas = new ArrayList<ExamQuestion>();
					splitPositions = new ArrayList<Integer>();
					eqps = testScoreInfo.getQuestion_part();
					for (ExamQuestionPart dati : eqps)
					{
						// Recorded before appending this part, so each entry equals the count of
						// questions in earlier parts.
						splitPositions.add(datas.size());
						datas.addAll(dati.getQuestions());
					}
					}
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							flLoading.setVisibility(View.GONE);
							adapter.onDataChange(datas);
							initColumns();
						}
					});
				}
			}
		});
	}

	/**
	 * Latest exam detail from either exam request; initData reads it.
	 */
	private ExamExamDetail examScoreInfo;

	/**
	 * Same flow as getTakeExamScoreInfo but keyed by exam id and user take id; on flag 1 the
	 * detail goes to initData.
	 */
	private void getUserTakeExamScoreInfo(int examId, int userTakeId)
	{
		ApiServiceImpl.getUserTakeExamScoreInfo(examId, userTakeId, new ResponseHandlerListener<BravarioData<ExamExamDetail>>(ExamParsePaperActivity.this) {
			@Override
			public void success(int statusCode, Response<BravarioData<ExamExamDetail>> response) {
				super.success(statusCode, response);
				if (1 == response.body().getFlag()) {
					examScoreInfo = response.body().getData();
					initData();
				}
			}
		});
	}

	private void getTakeExamScoreInfo(final int infoId)
	{
		ApiServiceImpl.getTakeExamScoreInfo(infoId, new ResponseHandlerListener<BravarioData<ExamExamDetail>>(ExamParsePaperActivity.this) {
			@Override
			public void success(int statusCode, Response<BravarioData<ExamExamDetail>> response) {
				super.success(statusCode, response);
				if (1 == response.body().getFlag()) {
					examScoreInfo = response.body().getData();
					initData();
				}
			}
		});
	}

	/**
	 * Unlike the test path, also copies status and the view-answers flag that convert checks in
	 * paperMode 0; does nothing when the detail is null.
	 */
	private void initData()
	{
		if (examScoreInfo != null)
		{
			status = examScoreInfo.getStatus();
			allow_viewanswers = examScoreInfo.isAllow_viewanswers();
			oldId = infoId;
			datas = new ArrayList<ExamQuestion>();
			splitPositions = new ArrayList<Integer>();
			eqps = examScoreInfo.getQuestion_part();
			for (ExamQuestionPart dati : eqps)
			{
				splitPositions.add(datas.size());
				datas.addAll(dati.getQuestions());
			}
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					flLoading.setVisibility(View.GONE);
					adapter.onDataChange(datas);
					initColumns();
				}
			});
		}
	}

	/**
	 * Binds one question per row and reads activity state (mode, status, flags, eqps,
	 * splitPositions), so rows bound before data arrives would see none of it.
	 */
	private class Adapter extends CommonAdapter<ExamQuestion>
	{
		@Override
		public void convert(ViewHolder holder, ExamQuestion data)
		{
			TextView tvDsc = (TextView) holder.getView(R.id.exam_item_parse_tvQuestion);
			// A fresh list before parsing, since imageGetter appends during fromHtml; the grid
			// below then shows only this question's images.
			titleImgs = new ArrayList<String>();
			String title = ExamCommon.removeEndLineBreak(Html.fromHtml(data.getDescription(), imageGetter, null).toString());
			// Numbers rows from 1 by list position, so numbering runs on across parts.
			tvDsc.setText((holder.getPostion() + 1) + "、" + title);

			GridViewForScrollView gvImageTitle=(GridViewForScrollView)holder.getView(R.id.exam_item_parse_gvImageTitle);
			if(titleImgs.size()>0){
				gvImageTitle.setVisibility(View.VISIBLE);
				SimpleImageAdapter siAdapter=new SimpleImageAdapter(mContext,titleImgs,R.layout.activity_gradview_item);
				gvImageTitle.setAdapter(siAdapter);
			}else{
				gvImageTitle.setVisibility(View.GONE);
			}

			boolean isViewRight;// 是否显示正确解析面板
			// In paperMode 0 answers show only when status is 11 and viewing answers is allowed;
			// every other mode always shows them.
			if (paperMode == 0)
			{
				if (status == 11 && allow_viewanswers)
				{
					isViewRight = true;
				}
				else
				{
					isViewRight = false;
				}
			}
			else
			{
				isViewRight = true;
			}
			if (isViewRight)
			{
				holder.setVisible(R.id.exam_item_parse_llRightAnswer, View.VISIBLE);
				TextView tvRight = (TextView) holder.getView(R.id.exam_item_parse_tvRight);
				// The stored answer is turned into display text by question type, then stripped of
				// HTML and trailing line breaks.
				String rightStr = ExamCommon.removeEndLineBreak(Html.fromHtml(ExamAnswer.getAnswerStr(data.getAnswer(), data.getType())).toString());
				tvRight.setText(rightStr);

				TextView tvParse = (TextView) holder.getView(R.id.exam_item_parse_tvParse);
				// Empty analysis shows 暂无 (none yet) in gray instead of red text.
				if (StringUtil.isEmpty(data.getAnalysis()))
				{
					tvParse.setText("暂无");
					tvParse.setTextColor(getResources().getColor(R.color.grayText));
				}
				else
				{
					tvParse.setText(ExamCommon.removeEndLineBreak(Html.fromHtml(data.getAnalysis()).toString()));
					tvParse.setTextColor(getResources().getColor(R.color.redText));
				}
			}
			else
			{
				holder.setVisible(R.id.exam_item_parse_llRightAnswer, View.GONE);
			}

			TextView tvTakeAnswer = (TextView) holder.getView(R.id.exam_item_parse_tvAnswer);
			TextView tvTakeScore = (TextView) holder.getView(R.id.exam_item_parse_tvTakeScore);
			ListViewForScrollView lvTakeAnswer = (ListViewForScrollView) holder.getView(R.id.exam_item_parse_lvTakeAnswer);

			// Objective types list the options with the taken answer marked; other types show the
			// answer as text plus a score line once scored.
			if (ExamQuestionPart.isObjectiveItem(data.getType()))
			{
				tvTakeAnswer.setVisibility(View.GONE);
				tvTakeScore.setVisibility(View.GONE);
				lvTakeAnswer.setVisibility(View.VISIBLE);

				List<ExamOptionInfo> optionInfos = ExamOptionInfo.getOptionInfos(data.getOption(), data.getTakeanswer(), data.getType());
				SimpleSelectionAdapter adapter = new SimpleSelectionAdapter(mContext, optionInfos, R.layout.exam_item_examtest_selection);
				lvTakeAnswer.setAdapter(adapter);
			}
			else
			{
				tvTakeAnswer.setVisibility(View.VISIBLE);
				lvTakeAnswer.setVisibility(View.GONE);

				if (data.isScored())
				{
					tvTakeScore.setVisibility(View.VISIBLE);
					tvTakeScore.setText("本题得分：" + data.getTakescore());
				}
				else
				{
					tvTakeScore.setVisibility(View.GONE);
				}

				// A null taken answer shows 未作答 (not answered) in gray.
				if (data.getTakeanswer() == null) {
					tvTakeAnswer.setText("未作答");
					tvTakeAnswer.setTextColor(getResources().getColor(R.color.grayText));
				} else
				{
					String takeAnswer = ExamAnswer.getAnswerStr(data.getTakeanswer(), data.getType());
					tvTakeAnswer.setText(takeAnswer);
					tvTakeAnswer.setTextColor(getResources().getColor(R.color.contentBlack));
				}
			}

			LinearLayout llSubjectInfo = (LinearLayout) holder.getView(R.id.exam_item_parse_llSubjectInfo);
			LinearLayout llSubjectBorder = (LinearLayout) holder.getView(R.id.exam_item_parse_llSubjectBorder);
			TextView tvSubject = (TextView) holder.getView(R.id.exam_item_parse_tvSubject);
			TextView tvInfo = (TextView) holder.getView(R.id.exam_item_parse_tvInfo);
			// The header title follows the part of the row bound most recently, so it roughly
			// tracks scrolling.
			tvTitle.setText(getEQPByType(data.getType()).getName());
			// The part banner shows only on a part's first row: the loop hides it for each start
			// that differs and stops at a match. idx is the part's ordinal; e.g. idx 2 picks the
			// third numeral and idx 6 gives "7".
			for (int fePosition : splitPositions)
			{
				if (fePosition != holder.getPostion())
				{
					llSubjectInfo.setVisibility(View.GONE);
				}
				else
				{
					llSubjectInfo.setVisibility(View.VISIBLE);
					int score = getEQPByType(data.getType()).getQuestion_score();
					int count = getEQPByType(data.getType()).getQuestion_count();
					int idx = splitPositions.indexOf(fePosition);
					String num = idx < numStr.length ? numStr[idx] : String.valueOf(idx + 1);
					String dsc;
					// Text and colour by type: 1 single choice, 2 multiple choice, 3 indefinite
					// choice, 4 true or false, 5 fill in the blank, any other subjective; the
					// total is score times count, e.g. 10 questions at 2 points give 20.
					if (data.getType() == 1)
					{
						dsc = num + "、单项选择题" + "（本题共" + count + "小题，每小题" + score + "分，共" + score * count + "分），" + "在每小题的多个选项中选择一个正确答案，请在答案栏选择，选对得" + score + "分，选错或不选得0分。";
						tvSubject.setText(num + " 单项选择题");
						tvInfo.setText(dsc);
						llSubjectBorder.setBackgroundColor(getResources().getColor(R.color.border_danxiang));
						tvSubject.setTextColor(getResources().getColor(R.color.border_danxiang));
					}
					else if (data.getType() == 2)
					{
						dsc = num + "、多项选择题" + "（本题共" + count + "小题，每小题" + score + "分，共" + score * count + "分），" + "在每小题的多个选项中选择最少两个正确答案，请在答案栏选择，选对得" + score + "分，选错或不选得0分。";
						tvSubject.setText(num + " 多项选择题");
						tvInfo.setText(dsc);
						llSubjectBorder.setBackgroundColor(getResources().getColor(R.color.border_duoxuan));
						tvSubject.setTextColor(getResources().getColor(R.color.border_duoxuan));
					}
					else if (data.getType() == 3)
					{
						dsc = num + "、不定向选择题" + "（本题共" + count + "小题，每小题" + score + "分，共" + score * count + "分），" + "在每小题的多个选项中选择一个或多个正确答案，请在答案栏选择，选对得" + score + "分，选错或不选得0分。";
						tvSubject.setText(num + " 不定向选择题");
						tvInfo.setText(dsc);
						llSubjectBorder.setBackgroundColor(getResources().getColor(R.color.border_budingxiang));
						tvSubject.setTextColor(getResources().getColor(R.color.border_budingxiang));
					}
					else if (data.getType() == 4)
					{
						dsc = num + "、判断题" + "（本题共" + count + "小题，每小题" + score + "分，共" + score * count + "分），" + "请根据题目内容在选项中选择正确或错误，选对得" + score + "分，选错或不选得0分。";
						tvSubject.setText(num + " 判断题");
						tvInfo.setText(dsc);
						llSubjectBorder.setBackgroundColor(getResources().getColor(R.color.border_panduan));
						tvSubject.setTextColor(getResources().getColor(R.color.border_panduan));
					}
					else if (data.getType() == 5)
					{
						dsc = num + "、填空题" + "（本题共" + count + "小题，每小题" + score + "分，共" + score * count + "分），" + "请将正确的答案填入答题区内，填对得" + score + "分，填错或不选得0分。";
						tvSubject.setText(num + " 填空题");
						tvInfo.setText(dsc);
						llSubjectBorder.setBackgroundColor(getResources().getColor(R.color.border_tiankong));
						tvSubject.setTextColor(getResources().getColor(R.color.border_tiankong));
					}
					else
					{
						dsc = num + "、主观题" + "（本题共" + count + "小题，每小题" + score + "分，共" + score * count + "分），" + "请将正确的答案填入答题区内，教师将根据您的作答情况进行评分，最高得" + score + "分，填错或不选得0分。";
						tvSubject.setText(num + " 主观题");
						tvInfo.setText(dsc);
						llSubjectBorder.setBackgroundColor(getResources().getColor(R.color.border_zhuguang));
						tvSubject.setTextColor(getResources().getColor(R.color.border_zhuguang));
					}

					break;
				}
			}
		}

		public Adapter(Context context, List<ExamQuestion> data, int layoutId)
		{
			super(context, data, layoutId);
		}
	}

}
