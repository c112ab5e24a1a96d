/*
 * Shows a read-only preview of one exam paper: a header with the paper's name, score, time,
 * question count and author, then every question with its correct answer, analysis and, for
 * objective types, its options. initView reads the paper id, shows the cached paper at once when
 * the id matches, and always calls getData, which fetches on a background thread and posts the
 * result back to the main thread. setData flattens the paper's parts into one question list and
 * records where each part starts. The adapter uses those start positions to draw section headers,
 * and the part popup uses them to scroll.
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
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamAnswer;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamOptionInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPaperInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestion;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
import com.bravario.worlducwechat.bravario.wechat.view.GridViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class ExamPreviewPaperActivity extends Activity {
	/**
	 * Paper id from the launching intent's "paperId" extra, 0 when the extra is absent. It is
	 * compared with the cached paper's id and passed to the service on each load.
	 */
	private int infoId;
	/**
	 * Static so a paper loaded earlier can be shown at once on the next open. It is also
	 * overwritten on the main thread, just before setData, when a reload finishes.
	 */
	public static ExamPaperInfo paperInfo;
	private ListView lvContent;
	private Adapter adapter;
	private QuestionPopupWindow sPopupWindow;
	private ExamService cwService = new ExamService();
	private List<ExamQuestionPart> eqps;
	/**
	 * Questions of all parts in part order, so a list row index is a global question index.
	 * setData replaces the whole list.
	 */
	private List<ExamQuestion> datas;
	/**
	 * Chinese ordinals for section headers. A paper with more than six question parts gets an
	 * Arabic number from the seventh header on.
	 */
	private String[] numStr = { "一", "二", "三", "四", "五", "六" };
	/**
	 * Created with the activity on the main thread, so runnables posted from the loader thread run
	 * on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler();
	private ImageCheckBox cbPull;
	private LinearLayout llInfo;
	private LinearLayout llbtnBack;
	private TextView tvTitle, tvPaperName, tvTotalScore, tvExamTime,
			tvQuestionCount, tvAuthor;
	private ListAniImageView flLoading;
	private LinearLayout llRandom;

	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The translucent status flag exists only from API 19, hence the version check and the
		// TargetApi annotation.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.exam_activity_parse);
		initView();
	}

	private void initView() {
		infoId = getIntent().getIntExtra("paperId", 0);

		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llInfo = (LinearLayout) findViewById(R.id.llInfo);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		cbPull = (ImageCheckBox) findViewById(R.id.cbPull);
		lvContent = (ListView) findViewById(R.id.exam_parse_lvContent);
		View headerView = getLayoutInflater().inflate(
				R.layout.exam_view_preview_topview, null);
		// The header row shifts every adapter position by one, which is why the popup's scroll
		// adds getHeaderViewsCount. It is added before setAdapter, which platforms older than API
		// 19 require.
		lvContent.addHeaderView(headerView);
		lvContent.setHeaderDividersEnabled(false);

		tvPaperName = (TextView) findViewById(R.id.exam_preview_tvPaperName);
		llRandom = (LinearLayout) findViewById(R.id.llRandom);
		tvTotalScore = (TextView) findViewById(R.id.exam_preview_tvTotalScore);
		tvExamTime = (TextView) findViewById(R.id.exam_preview_tvExamTime);
		tvQuestionCount = (TextView) findViewById(R.id.exam_preview_tvQuestionCount);
		tvAuthor = (TextView) findViewById(R.id.exam_preview_tvAuthor);

		// Starts with no data; setData later supplies the list through onDataChange.
		adapter = new Adapter(this, null, R.layout.exam_item_preview);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		flLoading = (ListAniImageView) findViewById(R.id.flLoading);
		llbtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle.setText("试卷详情");

		// The list stays hidden until setData has data to show, so the loading view is what
		// appears first.
		lvContent.setVisibility(View.GONE);
		// 先显示缓存的试卷，再重新加载
		if (paperInfo != null && paperInfo.getId() == infoId) {
			setData();
		}
		// Runs even after a cached display, so the preview is refreshed. When the cache matched,
		// setData runs a second time once the reload arrives.
		getData();
	}

	/**
	 * Fills the summary header and wires the part popup from paperInfo and eqps, so setData must
	 * have set eqps first. It runs on every setData call.
	 */
	private void initColumns() {
		tvPaperName.setText(paperInfo.getName());
		tvTotalScore.setText(paperInfo.getScore() + "分");
		tvExamTime.setText(paperInfo.getExamtime() + "分钟");
		tvQuestionCount.setText(paperInfo.getQuestions_count() + "道题");
		tvAuthor.setText(paperInfo.getUsername());

		// Type 2 papers reveal the llRandom row; for other types the row is left as laid out.
		if (paperInfo.getType() == 2) {
			llRandom.setVisibility(View.VISIBLE);
		}
		// 设置测试人的跳到个人首页方法
		GlobalSet.setIntoIndex(tvAuthor, this, paperInfo.getUserid());

		// The title starts as the first part's name. convert later overwrites it with the part of
		// whichever row was bound last.
		if (eqps != null && eqps.size() > 0) {
			tvTitle.setText(eqps.get(0).getName());
		}
		llInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cbPull tracks whether the popup is open. A tap while it is unchecked flips it
				// and opens the popup, and the dismiss listener flips it back, so a tap while it
				// is checked does nothing.
				if (!cbPull.isCheck()) {
					cbPull.changeState();
					// The popup is anchored under the back button and shifted right by a quarter
					// of the screen width.
					sPopupWindow.showAsDropDown(llbtnBack,
							PhoneInfo.getPixelWidth() / 4, 0);
				}
			}
		});
		// Built only once, with the eqps list current at that time; later calls to initColumns
		// reuse it.
		if (sPopupWindow == null) {
			sPopupWindow = new QuestionPopupWindow(ExamPreviewPaperActivity.this,
					eqps, 0);
			sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					cbPull.changeState();
				}
			});
			sPopupWindow.setOnColumnsClickListener(new QuestionPopupWindow.OnColumnsClickListener() {

						@Override
						public void onColumnsClick(String info, int position) {
							tvTitle.setText(info);
							// Jumps to the first question of the chosen part, past the header row.
							lvContent.setSelection(splitPositions.get(position) + lvContent.getHeaderViewsCount());
						}
					});
		}
	}

	/**
	 * Linear search of eqps for the first part whose type matches; returns null when no part has
	 * that type.
	 */
	private ExamQuestionPart getEQPByType(int type) {
		for (ExamQuestionPart item : eqps) {
			if (item.getType() == type)
				return item;
		}
		return null;
	}

	/**
	 * Touches views, so it must run on the main thread. Example: parts holding 3 and 2 questions
	 * give 5 rows and splitPositions [0, 3]. A part whose question list is null adds no rows but
	 * still records a start.
	 */
	public void setData() {
		datas = new ArrayList<ExamQuestion>();
		splitPositions = new ArrayList<Integer>();
		eqps = paperInfo.getQuestion_part();
		for (ExamQuestionPart dati : eqps) {
			// Recorded before the part's questions are added, so the entry is the index of that
			// part's first question.
			splitPositions.add(datas.size());
			if (dati.getQuestions() != null) {
				datas.addAll(dati.getQuestions());
			}
		}
		// The loading view is hidden only here or on a load error.
		flLoading.setVisibility(View.GONE);
		lvContent.setVisibility(View.VISIBLE);
		adapter.onDataChange(datas);
		initColumns();
	}

	/**
	 * Binds one question per row. Besides the question itself, it draws a section header on rows
	 * that start a part.
	 */
	private class Adapter extends CommonAdapter<ExamQuestion> {
		public Adapter(Context context, List<ExamQuestion> data, int layoutId) {
			super(context, data, layoutId);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void convert(ViewHolder holder, ExamQuestion data) {
			// 设置问题的描述信息
			TextView tvDsc = (TextView) holder
					.getView(R.id.exam_item_parse_tvQuestion);
			// Reset before Html.fromHtml because imageGetter appends each image source of this
			// description to the current list. Without the reset, images from earlier rows would
			// pile up.
			titleImgs = new ArrayList<String>();
			// imageGetter returns null drawables, so the images appear only in the grid below, not
			// inline in the text.
			String title = ExamCommon.removeEndLineBreak(Html.fromHtml(data.getDescription(),
					imageGetter, null).toString());
			// Numbering uses the global row position, so it continues across parts instead of
			// restarting.
			tvDsc.setText(holder.getPostion() + 1 + "、" + title);

			// 设置图片信息
			GridViewForScrollView gvImageTitle = (GridViewForScrollView) holder
					.getView(R.id.exam_item_parse_gvImageTitle);
			if (titleImgs.size() > 0) {
				gvImageTitle.setVisibility(View.VISIBLE);
				SimpleImageAdapter siAdapter = new SimpleImageAdapter(mContext,
						titleImgs, R.layout.activity_gradview_item);
				gvImageTitle.setAdapter(siAdapter);
			} else {
				gvImageTitle.setVisibility(View.GONE);
			}

			holder.setVisible(R.id.exam_item_parse_llRightAnswer, View.VISIBLE);
			// 设置正确答案
			TextView tvRight = (TextView) holder
					.getView(R.id.exam_item_parse_tvRight);
			// ExamAnswer builds the answer text from the stored answer and the question type; the
			// result is then parsed as HTML.
			String rightStr = ExamCommon.removeEndLineBreak(Html.fromHtml(ExamAnswer.getAnswerStr(
					data.getAnswer(), data.getType())).toString());
			tvRight.setText(rightStr);

			// 设置解析信息
			TextView tvParse = (TextView) holder
					.getView(R.id.exam_item_parse_tvParse);
			// An empty analysis shows a placeholder in gray; otherwise the analysis HTML is shown
			// as text in red.
			if (StringUtil.isEmpty(data.getAnalysis())) {
				tvParse.setText("暂无");
				tvParse.setTextColor(getResources().getColor(R.color.grayText));
			} else {
				tvParse.setText(ExamCommon.removeEndLineBreak(Html.fromHtml(
						data.getAnalysis()).toString()));
				tvParse.setTextColor(getResources().getColor(R.color.redText));
			}

			// 设置本人答案列表
			ListViewForScrollView lvTakeAnswer = (ListViewForScrollView) holder
					.getView(R.id.exam_item_parse_lvTakeAnswer);
			// Only objective types get the option list. It is built with the taker's answer so
			// that selected options can be marked.
			if (ExamQuestionPart.isObjectiveItem(data.getType())) {
				lvTakeAnswer.setVisibility(View.VISIBLE);
				List<ExamOptionInfo> optionInfos = ExamOptionInfo
						.getOptionInfos(data.getOption(), data.getTakeanswer(),
								data.getType());
				SimpleSelectionAdapter adapter = new SimpleSelectionAdapter(
						mContext, optionInfos,
						R.layout.exam_item_examtest_selection);
				lvTakeAnswer.setAdapter(adapter);
			} else {
				lvTakeAnswer.setVisibility(View.GONE);
			}

			LinearLayout llSubjectInfo = (LinearLayout) holder
					.getView(R.id.exam_item_parse_llSubjectInfo);

			LinearLayout llSubjectBorder = (LinearLayout) holder
					.getView(R.id.exam_item_parse_llSubjectBorder);
			TextView tvSubject = (TextView) holder
					.getView(R.id.exam_item_parse_tvSubject);
			TextView tvInfo = (TextView) holder
					.getView(R.id.exam_item_parse_tvInfo);

			// Sets the activity title to this row's part name, so the title follows the most
			// recently bound row.
			tvTitle.setText(getEQPByType(data.getType()).getName());
			// Only a row whose position is one of the part starts shows llSubjectInfo. Every other
			// row hides it, which also clears headers left on recycled views. Example: with [0,
			// 3], rows 0 and 3 get headers, and row 3 sits at index 1 of the list, so it gets the
			// second ordinal.
			for (int fePosition : splitPositions) {
				if (fePosition != holder.getPostion()) {
					llSubjectInfo.setVisibility(View.GONE);
					continue;
				}

				llSubjectInfo.setVisibility(View.VISIBLE);
				// The per-question score and the question count come from the row's part, and the
				// stated total is their product. For example, 5 questions of 2 points give 10.
				int score = getEQPByType(data.getType()).getQuestion_score();
				int count = getEQPByType(data.getType()).getQuestion_count();
				int idx = splitPositions.indexOf(fePosition);
				// Example: the seventh part has idx 6, past the end of numStr, so it is labeled
				// "7".
				String num = idx < numStr.length ? numStr[idx] : String.valueOf(idx + 1);
				// Types 1 to 5 each get their own header wording and colour. Every other type
				// falls through to the subjective-question header at the end.
				if (data.getType() == 1) {
					String dsc = num
							+ "、单项选择题（本题共" + count + "小题，每小题" + score
							+ "分，共" + score * count + "分），在每小题的多个选项中选择一个正确答案，"
							+ "请在答案栏选择，" + "选对得" + score + "分，选错或不选得0分。";
					tvSubject
							.setText(num
									+ " 单项选择题");
					tvInfo.setText(dsc);
					llSubjectBorder.setBackgroundColor(getResources().getColor(
							R.color.border_danxiang));
					tvSubject.setTextColor(getResources().getColor(
							R.color.border_danxiang));
					break;
				}
				if (data.getType() == 2) {
					String dsc = num
							+ "、多项选择题（本题共" + count + "小题，每小题" + score
							+ "分，共" + score * count + "分），在每小题的多个选项中选择最少两个正确答案，"
							+ "请在答案栏选择，" + "选对得" + score + "分，选错或不选得0分。";
					tvSubject
							.setText(num
									+ " 多项选择题");
					tvInfo.setText(dsc);
					llSubjectBorder.setBackgroundColor(getResources().getColor(
							R.color.border_duoxuan));
					tvSubject.setTextColor(getResources().getColor(
							R.color.border_duoxuan));
					break;
				}
				if (data.getType() == 3) {
					String dsc = num
							+ "、不定向选择题（本题共" + count + "小题，每小题" + score
							+ "分，共" + score * count + "分），在每小题的多个选项中选择一个或多个正确答案，"
							+ "请在答案栏选择，" + "选对得" + score + "分，选错或不选得0分。";
					tvSubject
							.setText(num
									+ " 不定向选择题");
					tvInfo.setText(dsc);
					llSubjectBorder.setBackgroundColor(getResources().getColor(
							R.color.border_budingxiang));
					tvSubject.setTextColor(getResources().getColor(
							R.color.border_budingxiang));
					break;
				}
				if (data.getType() == 4) {
					String dsc = num
							+ "、判断题（本题共" + count + "小题，每小题" + score
							+ "分，共" + score * count + "分），"
							+ "请根据题目内容在选项中选择正确或错误，" + "选对得" + score + "分，选错或不选得0分。";
					tvSubject.setText(num
							+ " 判断题");
					tvInfo.setText(dsc);
					llSubjectBorder.setBackgroundColor(getResources().getColor(
							R.color.border_panduan));
					tvSubject.setTextColor(getResources().getColor(
							R.color.border_panduan));
					break;
				}
				if (data.getType() == 5) {
					String dsc = num
							+ "、填空题（本题共" + count + "小题，每小题" + score
							+ "分，共" + score * count + "分），"
							+ "请将正确的答案填入答题区内，" + "填对得" + score + "分，填错或不选得0分。";
					tvSubject.setText(num
							+ " 填空题");
					tvInfo.setText(dsc);
					llSubjectBorder.setBackgroundColor(getResources().getColor(
							R.color.border_tiankong));
					tvSubject.setTextColor(getResources().getColor(
							R.color.border_tiankong));
					break;
				}
				// Reached for any type other than 1 to 5.
				String dsc = num
						+ "、主观题（本题共" + count + "小题，每小题" + score + "分，共"
						+ score * count + "分），"
						+ "请将正确的答案填入答题区内，教师将根据您的作答情况进行评分，最高得" + score + "分，填错或不选得0分。";
				tvSubject.setText(num
						+ " 主观题");
				tvInfo.setText(dsc);
				llSubjectBorder.setBackgroundColor(getResources().getColor(
						R.color.border_zhuguang));
				tvSubject.setTextColor(getResources().getColor(
						R.color.border_zhuguang));
				break;
			}
		}

	}

	/**
	 * Start row of each part in datas, in part order. convert uses it for headers and the popup
	 * click uses it for scrolling.
	 */
	private List<Integer> splitPositions;
	/**
	 * Image URLs collected from the description being parsed; the list is only meaningful during
	 * one convert call.
	 */
	private List<String> titleImgs;
	/**
	 * Records each image source into titleImgs, prefixed with a fixed host. It returns null, so no
	 * inline image is drawn.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// 只收集题目中的图片地址，图片由下方的图片列表显示
			String url = "http://app.example" + source;
			titleImgs.add(url);
			return null;
		}

	};

	/**
	 * Starts a new thread on each call. A null result leaves the screen as it is, including any
	 * loading view. An exception hides the loading view and shows a network error toast.
	 */
	public void getData() {
		new Thread() {
			public void run() {
				try {
					final ExamPaperInfo loaded = cwService.getPaperInfo(infoId);
					if (loaded != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								paperInfo = loaded;
								setData();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
								public void run() {
									flLoading.setVisibility(View.GONE);
									ToastTool.showToast("网络异常，请稍候尝试",
											ExamPreviewPaperActivity.this);
								}
							});
				}
			}
		}.start();
	}
}
