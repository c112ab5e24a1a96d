/*
 * Runs one exam or self-test answering session, from loading its questions to saving or submitting
 * the answers. getOnlineData fetches the questions on a worker thread and then requests the answer
 * sheet. The sheet's success callback runs setData on the UI thread, which restores saved answers,
 * builds one ViewPager page per question and starts the clock. Answers live in datas, a flat list
 * of every question, and are copied by position into answerCard just before sending. Server
 * results come back as handler messages, which close the activity with a result code or show an
 * error.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.FragmentViewPageAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ApiServiceImpl;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ResponseHandlerListener;
import com.bravario.worlducwechat.bravario.wechat.comm.RetrofitUtils;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamAnswer;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamAnswerCard;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestion;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;
import com.bravario.worlducwechat.bravario.wechat.model.ExamTestResponse;
import com.bravario.worlducwechat.bravario.wechat.model.SumbitExamResponse;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioData;
import com.bravario.worlducwechat.bravario.wechat.view.DefaultNiftyDialogBuilder;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class ExamAnswerActivity extends FragmentActivity {
	private ViewPager vpTabPager;// 主页面
	private ListAniImageView flLoading;// 页面加载状态
	private List<ExamQuestion> datas;// 全部小题
	private List<ExamQuestionPart> eqps;// 大题列表
	private ExamAnswerCard answerCard;// 答案卡片
	private LinearLayout llbtnBack, llbtnRight;
	private LinearLayout llInfo;
	private ImageCheckBox cbPull;
	private List<Fragment> fragmentList;
	private TextView tvLast, tvNext, tvTitle, tvTimer;
	private QuestionPopupWindow sPopupWindow;
	/**
	 * Index of the page currently shown. It is static, so it is shared by every instance and
	 * readable from other classes.
	 */
	public static int currentPosition;// 当前小题页数
	private AnswerCardDialog acDialog;
	private boolean isToast;
	/**
	 * Result codes passed to setResult, so the starting activity learns in onActivityResult how
	 * the session ended.
	 */
	public static final int RESULT_TANSWER_TIMEOUT = 0x000c; // 自测时间到
	public static final int RESULT_ANSWER_CONTINUE = 0x000e; // 自测继续
	public static final int RESULT_ANSWER_COMPLETE = 0x000f; // 自测完成
	private ExamService exService = new ExamService();
	/**
	 * Part labels, indexed by a part's position in eqps; the display code falls back to idx + 1
	 * past the sixth part.
	 */
	private String[] numStr = { "一", "二", "三", "四", "五", "六" };
	/**
	 * Index in datas where each part's first question sits, with one entry per part in eqps order.
	 * For parts of 5 and 3 questions it holds [0, 5].
	 */
	private List<Integer> splitPositions;
	private Timer timer;// 计时器
	/**
	 * Limit in minutes, compared against recHour * 60 + recMinute.
	 */
	private int answerTime;// 测试时间
	private long beginTime;// 开始时间
	/**
	 * Elapsed hours, minutes and seconds, advanced by the timer thread and shown in tvTimer.
	 */
	private int recHour = 0;// 定时器小时
	private int recMinute = 0;
	private int recSecond = 0;
	/**
	 * 1 selects the self-test APIs and ExamService calls; any other value uses the exam APIs.
	 */
	private int paperMode;// 试卷来源
	private boolean isContinueMode;// 是否为继续答题模式
	private int infoId;// 考试模块
	private ToastDialog submitDialog;// 提交dialog
	List<ExamAnswer> postData;
	List<ExamTestResponse.DataBean.QuestionPartBean> questionPartBeans;

	/**
	 * Runs on the main thread and turns the codes sent by the network callbacks into UI updates
	 * and activity results.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.SUBMIT_SUCCESS_CODE: {
				submitDialog.dismiss();
				ToastTool.showToast("提交成功！", ExamAnswerActivity.this);
				Intent intent = new Intent();
				intent.putExtra("infoId", infoId);
				intent.putExtra("postTime", TimeTool.getTimeSlashYMDHM());
				setResult(RESULT_ANSWER_COMPLETE, intent);
				finish();
				break;
			}
			case Global.SUBMIT_FAILED_CODE: {
				// Guarded because the answer-sheet loaders also send this code, before any submit
				// dialog has been created.
				if (submitDialog != null) {
					submitDialog.dismiss();
				}
				ToastTool.showToast("提交失败，请稍后重试", ExamAnswerActivity.this);
				break;
			}
			case 1010: {
				submitDialog.dismiss();
				ToastTool.showToast("提交成功！", ExamAnswerActivity.this);
				Intent intent = new Intent(ExamAnswerActivity.this, ExamSelfTestInspectActivity.class);
				intent.putExtra("infoId", infoId);
				startActivity(intent);
				finish();
				break;
			}
			case 1000: {
				submitDialog.dismiss();
				ToastTool.showToast("保存成功！", ExamAnswerActivity.this);
				Intent intent = new Intent();
				intent.putExtra("infoId", infoId);
				setResult(RESULT_ANSWER_CONTINUE, intent);
				finish();
				break;
			}
			case 1001: {
				submitDialog.dismiss();
				ToastTool.showToast("保存失败，请稍后重试", ExamAnswerActivity.this);
				break;
			}
			case 1002: {
				// Autosave; it is skipped while the answer sheet has not loaded yet.
				if (answerCard == null) {
					break;
				}
				// Copy the latest answers into the card before flattening it. The server call runs
				// off the main thread and its outcome is not reported back.
				setAnswerCardData();
				postData = getPostData();
				new Thread() {
					public void run() {
						try {
							if (paperMode == 1) {
								exService.postTestPostOrSaveAnswer(infoId, postData, true);
							} else {
								exService.postPostOrSaveAnswer(infoId, postData, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
				break;
			}
			default:
				break;
			}
		}

	};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On KitKat and later the status bar is made translucent so the layout can draw beneath
		// it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.exam_activity_answer);
		// One autosave 300000 ms (five minutes) after creation; it is not rescheduled, and
		// onDestroy removes it if still pending.
		handler.sendEmptyMessageDelayed(1002, 300000);
		initView();
	}

	private void initView() {
		paperMode = getIntent().getIntExtra("paperMode", 0);
		infoId = getIntent().getIntExtra("infoId", 0);
		isContinueMode = getIntent().getBooleanExtra("isContinueMode", false);
		// Defaults to 90 minutes when the caller passes no limit.
		answerTime = getIntent().getIntExtra("answerTime", 90);
		// When resuming an exam, the clock restarts from the time already used. Example: a begin
		// time 3725 s ago gives secToTime output which, split on ":", fills 1 h, 2 min and 5 s. A
		// parse failure leaves all three at zero.
		if (paperMode == 0 && isContinueMode) {
			String beginTimeStr = getIntent().getStringExtra("beginTime");
			beginTime = TimeTool.parseDataTimeToDate(beginTimeStr);
			long currentTime = System.currentTimeMillis();
			int secondNum = (int) ((currentTime - beginTime) / 1000);
			String secToTime = TimeTool.secToTime(secondNum);
			try {
				recHour = Integer.valueOf(secToTime.split(":")[0]);
				recMinute = Integer.valueOf(secToTime.split(":")[1]);
				recSecond = Integer.valueOf(secToTime.split(":")[2]);
			} catch (Exception e) {

			}
		}
		// Self tests pass their parts as a different bean type; in that mode eqps is filled later
		// by getOnlineData.
		if (paperMode == 1) {
			questionPartBeans = (List<ExamTestResponse.DataBean.QuestionPartBean>) getIntent().getExtras().getSerializable("eqps");
		} else {
			eqps = (List<ExamQuestionPart>) getIntent().getExtras().getSerializable("eqps");
		}
		vpTabPager = (ViewPager) findViewById(R.id.exam_examtest_vpTabPager);
		flLoading = (ListAniImageView) findViewById(R.id.flLoading);
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnRight = (LinearLayout) findViewById(R.id.llbtnRight);
		llInfo = (LinearLayout) findViewById(R.id.llInfo);
		tvLast = (TextView) findViewById(R.id.exam_examtest_tvLast);
		tvTimer = (TextView) findViewById(R.id.exam_examtest_tvTimer);
		tvNext = (TextView) findViewById(R.id.exam_examtest_tvNext);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		cbPull = (ImageCheckBox) findViewById(R.id.cbPull);
		ClickListener clickListener = new ClickListener();
		llbtnRight.setOnClickListener(clickListener);
		llbtnBack.setOnClickListener(clickListener);
		tvLast.setOnClickListener(clickListener);
		tvNext.setOnClickListener(clickListener);
		// 判断答题模式
		if (isContinueMode) {
			// datas is assigned only in getOnlineData, so here it is still null and the online
			// load runs; the && also keeps the still-null answerCard from being read.
			if (datas != null && answerCard.getId() == infoId) {
				setData();
			} else {
				getOnlineData();
			}
		} else {
			getOnlineData();
		}
	}

	/**
	 * 在线获取数据成功后调用
	 */
	public void setData() {
		// Needs datas, eqps, splitPositions and answerCard to be set and runs on the UI thread.
		// Answers are restored before the pages are built so the fragments see them, and the clock
		// starts only once the questions are shown.
		flLoading.setVisibility(View.GONE);
		setTakeAnswerData();
		initColumns();
		initFragment();
		initTimer();
	}

	private void initFragment() {
		// One page per question; the fragments are created empty, and getFragmentPosition and
		// getQuestionData map a fragment to its index and question.
		fragmentList = new ArrayList<Fragment>();
		for (int i = 0; i < datas.size(); i++) {
			fragmentList.add(new ExamAnswerFragment());
		}
		// onPageSelected does not fire for the first page, so the page counter starts here.
		currentPosition = 0;
		vpTabPager.setAdapter(new FragmentViewPageAdapter(getSupportFragmentManager(), fragmentList, vpTabPager));
		vpTabPager.setCurrentItem(0);
		vpTabPager.setOnPageChangeListener(new IndexPageChangeListener());
		// Keeps two pages on each side of the current one alive.
		vpTabPager.setOffscreenPageLimit(2);
	}

	private void initColumns() {
		// Copies each part's done count from the intent beans onto the fetched parts by list
		// position, so the bean list must not be longer than eqps.
		if (paperMode == 1 && questionPartBeans != null && questionPartBeans.size() > 0) {
			for (int i = 0; i < questionPartBeans.size(); i++) {
				eqps.get(i).setQuestion_done(questionPartBeans.get(i).getQuestion_done());
			}
		}
		if (eqps != null && eqps.size() > 0) {
			// Title format is "[label] name done/count", starting with the first part.
			String startStr = "[" + numStr[0] + "] " + eqps.get(0).getName() + eqps.get(0).getQuestion_done() + "/"
					+ eqps.get(0).getQuestion_count();
			tvTitle.setText(startStr);
		}
		llInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checkbox mirrors popup visibility: it is set when the popup opens and
				// flipped back in the dismiss listener.
				if (cbPull.isCheck() == false) {
					cbPull.changeState();
					// Shown under the back button, shifted right by a quarter of the screen width.
					sPopupWindow.showAsDropDown(llbtnBack, PhoneInfo.getPixelWidth() / 4, 0);
				}
			}
		});
		// Built once; later calls reuse the same popup and listeners.
		if (sPopupWindow == null) {
			sPopupWindow = new QuestionPopupWindow(ExamAnswerActivity.this, eqps, 1);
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
					// position is a part index, turned into that part's first question page
					// without animation.
					vpTabPager.setCurrentItem(splitPositions.get(position), false);
				}
			});
		}
	}

	private void initTimer() {
		timer = new Timer();
		// Ticks every 1000 ms after a 1000 ms delay on the Timer's own thread. Counters change
		// there, but every UI change is posted to the handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				recSecond++;
				if (recSecond >= 60) {
					recMinute++;
					recSecond = 0;
				}
				if (recMinute >= 60) {
					recHour++;
					recMinute = 0;
				}
				// 结束前五分钟提醒
				if ((answerTime - (recHour * 60 + recMinute)) == 5 && !isToast) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							ToastTool.showLongToast("距离测试结束还有5分钟，请注意交卷！", ExamAnswerActivity.this);
							isToast = true;
						}
					});
				}
				// Matches from the minute in which the limit is reached on, so several finish
				// posts may be queued. Only paperMode 0 is cut off; self tests (paperMode 1) run
				// past answerTime.
				if (answerTime <= (recHour * 60 + recMinute) && paperMode == 0) {// 时间到
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastTool.showLongToast("测试时间到！", ExamAnswerActivity.this);
							// dispatchMessage runs the 1002 autosave at once on the main thread
							// before the activity closes.
							handler.dispatchMessage(handler.obtainMessage(1002)); // saves the answers given so far
							setResult(RESULT_TANSWER_TIMEOUT);
							finish();
						}
					});
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// For instance 1 h 2 min 5 s displays as "01:02:05".
						tvTimer.setText(String.format("%02d:%02d:%02d", recHour, recMinute, recSecond));
					}
				});
			}
		}, 1000, 1000);
	}

	@Override
	public void finish() {
		// Stops the ticks on every finish path, so no UI updates or timeout posts follow the
		// close.
		if (timer != null) {
			timer.cancel();
		}
		super.finish();
	}

	/**
	 * 提交取消 保存作答信息
	 */
	private void submitCancel() {
		// Leave prompt: "give up" closes without saving, while "save" sends the answers in save
		// mode and waits for code 1000 or 1001.
		final DefaultNiftyDialogBuilder alertDialog = new DefaultNiftyDialogBuilder(this);
		alertDialog.withTitle("提示").withMessage("是否保存作答信息？").withIcon(getResources().getDrawable(R.drawable.bravario_icon))
				.isCancelableOnTouchOutside(true).withDuration(300).withEffect(Effectstype.Fadein).withButton1Text("放弃")
				.withButton2Text("保存").setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						finish();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// Still loading, so there is nothing to save.
						if (answerCard == null) {
							finish();
							return;
						}
						if (submitDialog == null) {
							submitDialog = new ToastDialog(ExamAnswerActivity.this);
						}
						submitDialog.setMsg("正在提交...");
						submitDialog.show();
						setAnswerCardData();
						postData = getPostData();
						Log.e("正在保存+++++", new Gson().toJson(postData));
						new Thread() {
							@Override
							public void run() {
								saveAnswer();
							}
						}.start();

					}
				});
		alertDialog.show();
	}

	/**
	 * The true argument marks a save rather than a final submit, which passes false. A flag of 1
	 * in the body reports success as 1000; any other flag or a failure reports 1001.
	 */
	private void saveAnswer() {
		if (paperMode == 1) {
			ApiServiceImpl.getSumbitInfo(infoId, postData, true, new ResponseHandlerListener<SumbitExamResponse>(this) {
				@Override
				public void success(int statusCode, Response<SumbitExamResponse> response) {
					super.success(statusCode, response);
					if (1 == response.body().getFlag()) {
						handler.sendEmptyMessage(1000);
					} else {
						handler.sendEmptyMessage(1001);
					}
					Log.e("avg", "flag : " + response.body());
				}

				@Override
				public void failure(int statusCode, Object o) {
					super.failure(statusCode, o);
					handler.sendEmptyMessage(1001);
				}
			});
		} else {
			ApiServiceImpl.getExamSumbitInfo(infoId, postData, true, new ResponseHandlerListener<SumbitExamResponse>(this) {
				@Override
				public void success(int statusCode, Response<SumbitExamResponse> response) {
					super.success(statusCode, response);
					if (1 == response.body().getFlag()) {
						handler.sendEmptyMessage(1000);
					} else {
						handler.sendEmptyMessage(1001);
					}
					Log.e("avg", "flag : " + response.body());
				}

				@Override
				public void failure(int statusCode, Object o) {
					super.failure(statusCode, o);
					handler.sendEmptyMessage(1001);
				}
			});
		}
	}

	public void submitPaper() {
		// Submit prompt: cancel only closes the dialog. Submit sends the answers with false and
		// reports through the SUBMIT success or failure codes, where success finishes with
		// RESULT_ANSWER_COMPLETE.
		final DefaultNiftyDialogBuilder alertDialog = new DefaultNiftyDialogBuilder(this);
		alertDialog.withTitle("提示").withMessage("确定提交作答信息？").withIcon(getResources().getDrawable(R.drawable.bravario_icon))
				.isCancelableOnTouchOutside(true).withDuration(300).withEffect(Effectstype.Fadein).withButton1Text("取消")
				.withButton2Text("提交").setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// The activity stays open when the card has not loaded yet.
						if (answerCard == null) {
							return;
						}
						if (submitDialog == null) {
							submitDialog = new ToastDialog(ExamAnswerActivity.this);
						}
						submitDialog.setMsg("正在提交...");
						submitDialog.show();
						setAnswerCardData();
						// This local list shadows the postData field, so a submit does not
						// overwrite what the autosave sends.
						final List<ExamAnswer> postData = getPostData();
						Log.e("正在提交+++++", new Gson().toJson(postData));
						new Thread() {
							@Override
							public void run() {
								try {
									Log.e("avg", "infoId : " + infoId);
									if (paperMode == 1) {
										ApiServiceImpl.getSumbitInfo(infoId, postData, false,
												new ResponseHandlerListener<SumbitExamResponse>(ExamAnswerActivity.this) {
													@Override
													public void success(int statusCode, Response<SumbitExamResponse> response) {
														super.success(statusCode, response);
														if (1 == response.body().getFlag()) {
															handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
														} else {
															handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
														}
														Log.e("avg", "flag : " + response.body());
													}

													@Override
													public void failure(int statusCode, Object o) {
														super.failure(statusCode, o);
														handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
													}
												});
									} else {
										ApiServiceImpl.getExamSumbitInfo(infoId, postData, false,
												new ResponseHandlerListener<SumbitExamResponse>(ExamAnswerActivity.this) {
													@Override
													public void success(int statusCode, Response<SumbitExamResponse> response) {
														super.success(statusCode, response);
														if (1 == response.body().getFlag()) {
															handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
														} else {
															handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
														}
														Log.e("avg", "flag : " + response.body());
													}

													@Override
													public void failure(int statusCode, Object o) {
														super.failure(statusCode, o);
														handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
													}
												});
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				});
		alertDialog.show();
	}

	/**
	 * The back and right buttons open the save and submit prompts, and last and next move one page
	 * within 0 and datas.size() - 1.
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				submitCancel();
				break;
			case R.id.llbtnRight:
				submitPaper();
				break;
			case R.id.exam_examtest_tvLast:
				if (vpTabPager.getCurrentItem() > 0) {
					vpTabPager.setCurrentItem(vpTabPager.getCurrentItem() - 1);
				}
				break;
			case R.id.exam_examtest_tvNext:
				if (vpTabPager.getCurrentItem() < datas.size() - 1) {
					vpTabPager.setCurrentItem(vpTabPager.getCurrentItem() + 1);
				}
				break;
			}
		}
	}

	/**
	 * 将信息进入主页面
	 * 
	 * @param position
	 */
	public void intoIndex(int position) {
		// Jumps straight to a question page without the slide animation.
		vpTabPager.setCurrentItem(position, false);
	}

	/**
	 * 显示答题卡片
	 */
	public void showAnswerCard() {
		// The dialog is created once from eqps and splitPositions, so it needs the questions to be
		// loaded.
		if (acDialog == null) {
			acDialog = new AnswerCardDialog(ExamAnswerActivity.this, eqps, splitPositions);
		}
		acDialog.show();
	}

	/**
	 * 提醒改变数据
	 * 
	 * @param eqp
	 */
	public void setNotiData(ExamQuestionPart eqp) {
		// numStr has six entries, so a seventh part or later uses an Arabic number; eqp must be
		// in eqps.
		int idx = eqps.indexOf(eqp);
		String num = idx < numStr.length ? numStr[idx] : String.valueOf(idx + 1);
		String startStr = "[" + num + "] " + eqp.getName() + eqp.getQuestion_done() + "/"
				+ eqp.getQuestion_count();
		tvTitle.setText(startStr);
		// Lets the part popup redraw its done counts as well.
		sPopupWindow.notifiData();
	}

	/**
	 * 获取当前页数
	 * 
	 * @param fragment
	 * @return
	 */
	public int getFragmentPosition(Fragment fragment) {
		return fragmentList.indexOf(fragment);
	}

	/**
	 * 获取部分信息
	 * 
	 * @param eqpByType
	 * @return
	 */
	public String getInfo(ExamQuestionPart eqpByType) {
		// Example: a part with 10 questions of 2 points gives a total of 20. A null part yields
		// null. The part must be in eqps so that its label index is at least 0.
		if (eqpByType != null) {
			int idx = eqps.indexOf(eqpByType);
			String num = idx < numStr.length ? numStr[idx] : String.valueOf(idx + 1);
			return num + "、 " + eqpByType.getName() + "（本题共" + eqpByType.getQuestion_count()
					+ "小题，每小题" + eqpByType.getQuestion_score() + "分，共" + eqpByType.getQuestion_count()
					* eqpByType.getQuestion_score() + "分）";
		}
		return null;
	}

	/**
	 * 通过类型获取大题
	 * 
	 * @param type
	 * @return
	 */
	public ExamQuestionPart getEQPByType(int type) {
		// Returns the first part whose type matches, or null when none does, so each question type
		// is expected to belong to one part.
		for (ExamQuestionPart eqp : eqps) {
			if (eqp.getType() == type) {
				return eqp;
			}
		}
		return null;
	}

	/**
	 * 获取某条数据
	 * 
	 * @param position
	 * @return
	 */
	public ExamQuestion getQuestionData(int position) {
		return datas.get(position);
	}

	/**
	 * 获取总数
	 * 
	 * @return
	 */
	public int getAllSize() {
		return datas.size();
	}

	/**
	 * 获取提交数据
	 */
	private List<ExamAnswer> getPostData() {
		// Flattens the card in part and question order into ExamAnswer entries. Call
		// setAnswerCardData first so they carry the current answers.
		List<ExamAnswer> cardEqs = new ArrayList<ExamAnswer>();
		for (ExamQuestionPart part : answerCard.getQuestion_part()) {
			for (ExamQuestion eq : part.getQuestions()) {
				ExamAnswer newData = new ExamAnswer(eq.getType(), eq.getId(), eq.isDone(), eq.getAnswer());
				cardEqs.add(newData);
			}
		}
		return cardEqs;
	}

	/**
	 * 结合答卷卡数据
	 */
	private void setAnswerCardData() {
		// Copies done flags and answers from datas into the card question at the same flat
		// position, which relies on the card listing questions in the same order as datas. datas
		// needs at least as many entries as the card.
		List<ExamQuestion> cardEqs = new ArrayList<ExamQuestion>();
		for (ExamQuestionPart part : answerCard.getQuestion_part()) {
			cardEqs.addAll(part.getQuestions());
		}
		for (int i = 0; i < cardEqs.size(); i++) {
			cardEqs.get(i).setDone(datas.get(i).isDone());
			cardEqs.get(i).setAnswer(datas.get(i).getTakeanswer());
		}
	}

	/**
	 * 结合答卷卡数据 继续答题会用到
	 */
	private void setTakeAnswerData() {
		// The reverse of setAnswerCardData: saved answers from the card are written into datas so
		// a resumed session shows them.
		List<ExamQuestion> cardEqs = new ArrayList<ExamQuestion>();
		for (ExamQuestionPart part : answerCard.getQuestion_part()) {
			cardEqs.addAll(part.getQuestions());
		}
		for (int i = 0; i < cardEqs.size(); i++) {
			datas.get(i).setDone(cardEqs.get(i).isDone());
			Object obj = cardEqs.get(i).getAnswer();
			// Gson reads untyped JSON numbers as Double, so 2.0 becomes 2 and [1.0, 3.0] becomes
			// [1, 3]. A list with other element types fails the cast and is stored unchanged, as
			// are all other values.
			if (obj instanceof Double) {
				Integer thisInt = ((Double) obj).intValue();
				datas.get(i).setTakeanswer(thisInt);
			} else if (obj instanceof ArrayList) {
				try {
					ArrayList<Double> cc = (ArrayList<Double>) obj;
					ArrayList<Integer> intArr = new ArrayList<Integer>();
					for (Double double1 : cc) {
						intArr.add(double1.intValue());
					}
					datas.get(i).setTakeanswer(intArr);
				} catch (Exception e) {
					datas.get(i).setTakeanswer(obj);
				}
			} else {
				datas.get(i).setTakeanswer(obj);
			}
		}

	}

	/**
	 * 在线获取数据
	 */
	public void getOnlineData() {
		// Network calls block, so the whole load runs on a new thread. Any exception hides the
		// loader and shows a failure toast on the main thread. Success hands over to an
		// answer-sheet request, whose callback calls setData.
		new Thread() {
			public void run() {
				try {
					// Fresh lists on each load, so a retry does not append to old questions.
					datas = new ArrayList<ExamQuestion>();
					splitPositions = new ArrayList<Integer>();
					if (paperMode == 1) {
						if (isContinueMode) {
							Log.e("avg", "----继续自测id : " + infoId);
							// A resumed self test is fetched by its test id in the first argument.
							// A new one is fetched by the id in the second argument, after which
							// infoId is replaced by the new test's id so the sheet and later saves
							// use it.
							eqps = exService.getTestQuestion(infoId, 0);
							Log.e("继续自测", "----继续自测eqps : " + new Gson().toJson(eqps));
						} else {
							eqps = exService.getTestQuestion(0, infoId);
							infoId = exService.getTestId();
						}
						for (ExamQuestionPart eqp : eqps) {
							splitPositions.add(datas.size());
							datas.addAll(eqp.getQuestions());
						}
						getAnswerSheet(infoId);
					} else {
						for (ExamQuestionPart eqp : eqps) {
							// Every part gets its start position, also one left without questions
							// (no network, a refused call): the popup and the answer card look
							// positions up by part index. The answer sheet is still requested.
							splitPositions.add(datas.size());
							if (CommonUtils.isNetworkAvailable()) {
								Map<String, String> paramMap = new HashMap<String, String>();
								paramMap.put("op", "take_exam_questionpart");
								paramMap.put("token", NetUtils.TOKEN);
								paramMap.put("client", NetUtils.CLIENT);
								paramMap.put("take_exam_id", String.valueOf(infoId));
								paramMap.put("qtype", String.valueOf(eqp.getType()));
								paramMap.put("order", String.valueOf(eqp.getOrder()));
								Call<BravarioData<ExamQuestionPart>> examQuestionPart = RetrofitUtils.getApiService().getTakeExamQuestionPart(paramMap);
								// Synchronous Retrofit execute, which is allowed only because this
								// runs off the main thread.
								Response<BravarioData<ExamQuestionPart>> response = examQuestionPart.execute();
								// A part with a flag below 1 or no questions adds nothing to datas.
								if (response.body().getFlag() >= 1) {
									List<ExamQuestion> xiaotiList = response.body().getData().getQuestions();
									if (xiaotiList != null) {
										eqp.setQuestions(xiaotiList);
										datas.addAll(xiaotiList);
									}
								}
							} else {
								Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
							}
						}
						getTakeExamAnswerSheet(infoId);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							flLoading.setVisibility(View.GONE);
							ToastTool.showToast("获取数据失败，请稍候尝试", ExamAnswerActivity.this);
						}
					});
				}
			};
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with a repeat count of 0, opens the save prompt and is
		// consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 处理返回事件
			submitCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class IndexPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Tracks the page and updates the title to the part that owns the selected question's
			// type.
			currentPosition = index;
			ExamQuestionPart eqp = getEQPByType(getQuestionData(index).getType());
			int idx = eqps.indexOf(eqp);
			String num = idx < numStr.length ? numStr[idx] : String.valueOf(idx + 1);
			String startStr = "[" + num + "] " + eqp.getName() + eqp.getQuestion_done() + "/"
					+ eqp.getQuestion_count();
			tvTitle.setText(startStr);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending five-minute autosave so it cannot run after the activity is gone.
		handler.removeMessages(1002);
	}

	/**
	 * 从服务器获取答题卡片
	 * 
	 * @param id
	 */
	public void getAnswerSheet(int id) {
		// Self-test sheet. With flag 1 the card is kept, and a card with no parts gets the id and
		// clones of every part in eqps so its positions line up with datas. setData then runs on
		// the UI thread. Any other flag or a failure reuses the submit-failure code.
		ApiServiceImpl.getTestAnswerSheet(id, new ResponseHandlerListener<BravarioData<ExamAnswerCard>>(this) {
			@Override
			public void success(int statusCode, Response<BravarioData<ExamAnswerCard>> response) {
				super.success(statusCode, response);
				if (1 == response.body().getFlag()) {
					answerCard = response.body().getData();
					if (answerCard.getQuestion_part() == null || answerCard.getQuestion_part().size() == 0) {
						answerCard.setId(infoId);
						List<ExamQuestionPart> eqpList = new ArrayList<ExamQuestionPart>();
						for (ExamQuestionPart eqp : eqps) {
							eqpList.add((ExamQuestionPart) eqp.clone());
						}
						answerCard.setQuestion_part(eqpList);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setData();
						}
					});
				} else {
					handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
				}
				Log.e("avg", "flag : " + response.body());
			}

			@Override
			public void failure(int statusCode, Object o) {
				super.failure(statusCode, o);
				handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
			}
		});
	}

	/**
	 * 从服务器获取答题卡片
	 * 
	 * @param id
	 */
	public void getTakeExamAnswerSheet(int id) {
		// Same flow as getAnswerSheet, but it uses the exam answer-sheet API for paperMode 0.
		ApiServiceImpl.getTakeExamAnswerSheet(id, new ResponseHandlerListener<BravarioData<ExamAnswerCard>>(this) {
			@Override
			public void success(int statusCode, Response<BravarioData<ExamAnswerCard>> response) {
				super.success(statusCode, response);
				if (1 == response.body().getFlag()) {
					answerCard = response.body().getData();
					if (answerCard.getQuestion_part() == null || answerCard.getQuestion_part().size() == 0) {
						answerCard.setId(infoId);
						List<ExamQuestionPart> eqpList = new ArrayList<ExamQuestionPart>();
						for (ExamQuestionPart eqp : eqps) {
							eqpList.add((ExamQuestionPart) eqp.clone());
						}
						answerCard.setQuestion_part(eqpList);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setData();
						}
					});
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
}
