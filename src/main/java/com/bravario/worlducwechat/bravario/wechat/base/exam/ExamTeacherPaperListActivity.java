/*
 * Shows a teacher's exam papers in two tabs, loading them page by page from ExamService on worker
 * threads and applying each page on the main thread through the handler. Each loaded paper goes
 * into dataLists and also into the right list if its type is 2, otherwise into the left list. The
 * adapter shows whichever of those two lists indexMode selects. The subject popup, pull-to-refresh
 * and load-more all restart or extend loading through loadInfo, where isReading lets only one load
 * run at a time. An item's checkbox opens an action sheet whose delete entry removes the chosen
 * paper from the server and then from all three lists.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.TranslationView;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPaperInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamSubjectInfo;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;
import com.bravario.worlducwechat.bravario.wechat.view.ActionSheetDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ActionSheetDialog.OnSheetItemClickListener;
import com.bravario.worlducwechat.bravario.wechat.view.ActionSheetDialog.SheetItemColor;
import com.bravario.worlducwechat.bravario.wechat.view.DefaultNiftyDialogBuilder;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox.OnCheckStateChangedListener;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

public class ExamTeacherPaperListActivity extends Activity implements OnClickListener {
	private List<ExamSubjectInfo> columnDatas;
	private SubjectPopupWindow sPopupWindow;
	/**
	 * Static, so papers loaded by an earlier instance of this activity survive; initData splits
	 * them into the tab lists so they show before the fresh first page arrives.
	 */
	public static List<ExamPaperInfo> dataLists;
	private LinearLayout llbtnBack;
	private LinearLayout llInfo;
	private RelativeLayout rlMask;
	private ExamService cwService;
	private TextView tvTitle;// 头部信息
	private ImageCheckBox cbSearchName;// 科目筛选开关
	private RefreshListView lvContent;// 列表
	private BravarioFaceView faceView;

	private ToastDialog submitDialog;// 提交对话框
	private DefaultNiftyDialogBuilder alertDialog;// 提示框

	/**
	 * Set when an item's checkbox turns checked; the delete request and the success branch of the
	 * handler both act on this paper.
	 */
	private ExamPaperInfo opEci;// 操作的试卷信息
	private ListAdapter adapter;// 列表适配器
	/**
	 * Set only by pull-to-refresh; the loading thread then waits one second and sends
	 * REFRESHING_COMPLETE.
	 */
	private boolean isRefreshing = false;// 是否正在刷新
	private int subjectId;// 科目筛选id
	/**
	 * True while a page request is in flight; loadInfo ignores calls until the posted result or
	 * the failure path clears it.
	 */
	private boolean isReading = false;// 是否正在读取数据

	/**
	 * Advanced by onLoading before its request starts and moved back by one if that request fails.
	 */
	private int nowLoadedPage = 1;// 当前加载到第几页
	/**
	 * After each load, 0 shows leftDataList and any other value shows rightDataList.
	 */
	private int indexMode = 0;// 0左 1右

	private List<ExamPaperInfo> leftDataList = new ArrayList<ExamPaperInfo>();// 主观卷
	private List<ExamPaperInfo> rightDataList = new ArrayList<ExamPaperInfo>();// 客观卷

	private TextView tvSend;
	private TextView tvReceive;
	private TranslationView vBlueLine;

	/**
	 * Views must be found before initData and initColumns run, because both attach listeners and
	 * adapters to them; initColumns also creates the popup that the llInfo click opens.
	 */
	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.exam_activity_teacher_mypaper_list);
		lvContent = (RefreshListView) findViewById(R.id.exam_list_lvContent);
		llInfo = (LinearLayout) findViewById(R.id.exam_list_llInfo);
		rlMask = (RelativeLayout) findViewById(R.id.rlMask);
		cbSearchName = (ImageCheckBox) findViewById(R.id.exam_search_cbSearchName);
		tvTitle = (TextView) findViewById(R.id.exam_list_tvTitle);
		faceView = (BravarioFaceView) findViewById(R.id.faceView);
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		tvSend = (TextView) findViewById(R.id.exam_list_tvSend);
		tvReceive = (TextView) findViewById(R.id.exam_list_tvReceive);
		tvSend.setOnClickListener(this);
		tvReceive.setOnClickListener(this);
		vBlueLine = (TranslationView) findViewById(R.id.exam_list_vLineLeft);
		llbtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox is unchecked only while the popup is closed; the popup's dismiss
				// listener flips it back and hides the mask.
				if (!cbSearchName.isCheck()) {
					cbSearchName.changeState();
					rlMask.setVisibility(View.VISIBLE);
					sPopupWindow.showAsDropDown(llInfo);
				}

			}
		});

		initData();
		initColumns();
		vBlueLine.reset();
	}

	/**
	 * Recolours the two tab labels, moves the blue line and rebinds the adapter to the matching
	 * list; for index 1 on a 1080-pixel-wide screen the line moves to 540.
	 */
	private void setIndex(int index) {
		indexMode = index;
		if (index == 0) {
			tvSend.setTextColor(getResources().getColor(R.color.appTextBlue));
			tvReceive.setTextColor(getResources().getColor(R.color.appTextGray));
			vBlueLine.reset();
			adapter.onDataChange(leftDataList);
		} else {
			tvSend.setTextColor(getResources().getColor(R.color.appTextGray));
			tvReceive.setTextColor(getResources().getColor(R.color.appTextBlue));
			DisplayMetrics metric = getResources().getDisplayMetrics();
			int width = metric.widthPixels / 2;
			vBlueLine.translationTo(width);
			adapter.onDataChange(rightDataList);
		}
	}

	private void initData() {
		cwService = new ExamService();
		// Bound to dataLists at first; every later onDataChange swaps in one of the tab lists.
		adapter = new ListAdapter(this, dataLists, R.layout.exam_item_teacher_mypaper_list);
		lvContent.setAdapter(adapter);
		lvContent.setOnListViewOPListener(new ListViewOPListener());
		lvContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExamPaperInfo paperInfo = (ExamPaperInfo) parent.getItemAtPosition(position);
				Intent intent;
				// Type 2 papers preview in ExamPreviewPaperTwoActivity and every other type in
				// ExamPreviewPaperActivity, both keyed by paperId.
				if (paperInfo.getType() == 2) {// 客观卷
					intent = new Intent(ExamTeacherPaperListActivity.this, ExamPreviewPaperTwoActivity.class);
					intent.putExtra("paperId", paperInfo.getId());
				} else {
					intent = new Intent(ExamTeacherPaperListActivity.this, ExamPreviewPaperActivity.class);
					intent.putExtra("paperId", paperInfo.getId());
				}
				startActivity(intent);
			}
		});

		lvContent.hiddenLoadBar();
		if (dataLists == null) {// 初始化
			dataLists = new ArrayList<ExamPaperInfo>();
		} else {// 已有缓存数据
			for (ExamPaperInfo epi : dataLists) {
				if (epi.getType() == 2) {
					rightDataList.add(epi);
				} else {
					leftDataList.add(epi);
				}
			}
			adapter.onDataChange(leftDataList);
			faceView.hiddenView();
		}
		// Page 1 is requested even when cached data exists; its result clears all three lists, so
		// the cache is replaced rather than extended.
		nowLoadedPage = 1;
		loadInfo(nowLoadedPage);
	}

	/**
	 * The popup always lists "全部" with id 0 first, followed by the shared subject list when one
	 * has been loaded; the popup is built only once.
	 */
	private void initColumns() {
		columnDatas = new ArrayList<ExamSubjectInfo>();
		ExamSubjectInfo subjectInfo = new ExamSubjectInfo(0, "全部", 1);
		columnDatas.add(subjectInfo);
		if (ExamSubjectInfo.subjectInfos != null) {
			columnDatas.addAll(ExamSubjectInfo.subjectInfos);
		}
		if (sPopupWindow == null) {
			sPopupWindow = new SubjectPopupWindow(ExamTeacherPaperListActivity.this, columnDatas);
			// 监听窗口的消失事件
			sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					rlMask.setVisibility(View.GONE);
					cbSearchName.changeState();

				}
			});
			// 监听窗口的点击事件
			sPopupWindow.setOnColumnsClickListener(new SubjectPopupWindow.OnColumnsClickListener() {

				@Override
				public void onColumnsClick(ExamSubjectInfo info) {
					tvTitle.setText(info.getName());
					// If a load is already running, loadInfo below does nothing; that earlier load
					// then sees the changed subjectId on the main thread and restarts from page 1.
					subjectId = info.getId();

					// The adapter shows the left or right list, so those are emptied too.
					dataLists.clear();
					leftDataList.clear();
					rightDataList.clear();
					adapter.notifyDataSetChanged();
					faceView.setloading();
					nowLoadedPage = 1;
					loadInfo(nowLoadedPage);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadInfo(final int page) {
		if (!isReading) {// 不处于读取状态
			isReading = true;
			new Thread() {
				@Override
				public void run() {
					try {
						loadOnlineData(page);
					} catch (Exception e) {
						e.printStackTrace();
						// Only a failed page that is still the current one is undone; for example,
						// if page 3 fails while nowLoadedPage is 3, it drops to 2 so the next
						// onLoading asks for page 3 again, and page 1 is never lowered.
						if (page > 1 && page == nowLoadedPage) {
							nowLoadedPage = page - 1;
						}
						isReading = false;
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}
					// Also reached after a failure, so a pull-to-refresh always ends even when the
					// request threw.
					if (isRefreshing) {// 刷新状态则延时
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isRefreshing = false;
						handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
					}
				}
			}.start();
		}
	}

	/**
	 * Runs on the worker thread; subjectId is copied first so the result can be matched with the
	 * filter that was active when it was requested.
	 */
	private void loadOnlineData(final int page) throws Exception {
		final int loadSubjectId = subjectId;
		final List<ExamPaperInfo> newDatas = cwService.getMyPaperTimeline(page, loadSubjectId);
		if (newDatas == null) throw new Exception("load refused"); // flag other than 1: a failed load
		// Sent before the page is posted; it only hides the load bar.
		if (cwService.isLoadingAll()) {
			handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
		}

		// All changes to the lists happen inside this posted Runnable, so the adapter's data is
		// changed only on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// isReading is cleared before restarting; otherwise loadInfo would skip the new
				// request and the old subject's page would be left unloaded.
				if (loadSubjectId != subjectId) {// 科目已切换，重新加载
					isReading = false;
					nowLoadedPage = 1;
					loadInfo(nowLoadedPage);
					return;
				}
				// Page 1 replaces whatever was shown, including cached papers; later pages append.
				if (page == 1) {// 第一页刷新
					dataLists.clear();
					leftDataList.clear();
					rightDataList.clear();
				}
				dataLists.addAll(newDatas);
				for (ExamPaperInfo epi : newDatas) {
					if (epi.getType() == 2) {
						rightDataList.add(epi);
					} else {
						leftDataList.add(epi);
					}
				}

				// The empty-state message depends on all papers, so it is not shown when only the
				// visible tab is empty.
				if (dataLists.size() > 0) {
					faceView.hiddenView();
				} else {
					faceView.setFailedWithMsg("暂无数据，赶快添加试卷吧！");
				}
				if (indexMode == 0) {
					adapter.onDataChange(leftDataList);
				} else {
					adapter.onDataChange(rightDataList);
				}
				// Cleared last, so no second load can start until this page is fully applied.
				isReading = false;
			}
		});
	}

	/**
	 * 确认后删除试卷
	 */
	private void submitDelete() {
		// The confirmation dialog is built once and reused; the papers it deletes come from opEci
		// at the time the confirm button is pressed.
		if (alertDialog == null) {
			alertDialog = new DefaultNiftyDialogBuilder(this);
			alertDialog.withTitle("警告")
			.withMessage("删除的试卷将不可找回，确认删除？")
			.withIcon(getResources().getDrawable(R.drawable.bravario_icon))
			.isCancelableOnTouchOutside(true).withDuration(700).withEffect(Effectstype.Shake)
			.withButton1Text("取消").withButton2Text("确定").setButton1Click(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			}).setButton2Click(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					if (submitDialog == null) {
						submitDialog = new ToastDialog(ExamTeacherPaperListActivity.this);
					}
					submitDialog.setMsg("正在提交...");
					submitDialog.show();

					new Thread() {
						@Override
						public void run() {
							// Starts false, so an exception from deleteMyPaper is reported as a
							// failed delete.
							boolean flag = false;
							try {
								flag = cwService.deleteMyPaper(opEci.getId());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (flag) {
								handler.sendEmptyMessage(Global.DELETE_SUCCESS_CODE);
							} else {
								handler.sendEmptyMessage(Global.DELETE_FAILED_CODE);
							}
						}
					}.start();
				}
			});
		}
		alertDialog.show();
	}

	// ================= 内部监听 =================
	/**
	 * 列表适配器
	 */
	private class ListAdapter extends CommonAdapter<ExamPaperInfo> {
		public ListAdapter(Context context, List<ExamPaperInfo> data, int layoutId) {
			super(context, data, layoutId);
		}

		/**
		 * Fills in the paper name, subject name and formatted creation time; checking the row's
		 * checkbox opens the type-specific action sheet, and dismissing that sheet unchecks the
		 * box again.
		 */
		@Override
		public void convert(ViewHolder holder, final ExamPaperInfo data) {
			holder.setText(R.id.exam_item_tvTitle, data.getName())
					.setText(R.id.exam_item_tvExamName, data.getSubjectname())
					.setText(R.id.exam_item_tvDate, TimeTool.parseDateTimeSlash(data.getCreatetime()));
			final ImageCheckBox cb = (ImageCheckBox) holder.getView(R.id.exam_list_cbPull);

			cb.setOnCheckStateChangedListener(new OnCheckStateChangedListener() {

				@Override
				public void onCheckStateChanged(boolean isChecked) {
					if (isChecked) {
						if (data.getType() == 2) {
							showActionDialogRight(cb, data);
						} else {
							showActionDialog(cb, data);
						}

						// Set right after the sheet opens and before any of its items can be
						// tapped, so delete always targets this row's paper.
						opEci = data;
					}
				}
			});
		}

		/**
		 * Sheet for non-type-2 papers: assign as an exam, self-test, or delete.
		 */
		private void showActionDialog(final ImageCheckBox cb, final ExamPaperInfo data) {
			new ActionSheetDialog(ExamTeacherPaperListActivity.this).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true).setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface d) {
							// Flips the checkbox back; that change reports unchecked, so it does
							// not open another sheet.
							cb.changeState();
						}
					})
					.addSheetItem("布置考试", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent i2 = new Intent(mContext, ExamAssignActivity.class);
							i2.putExtra("isPaperInto", true);
							i2.putExtra("paperId", data.getId());
							i2.putExtra("paperName", data.getName());
							startActivity(i2);
						}
					})
					.addSheetItem("自测", SheetItemColor.Blue, new OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							Intent i2 = new Intent(mContext, ExamSelfTestDetailActivity.class);
							i2.putExtra("infoId", data.getId());
							i2.putExtra("isPaperMode", true);
							startActivity(i2);
						}
					}).addSheetItem("删除", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							submitDelete();
						}
					}).show();
		}

		/**
		 * Sheet for type 2 papers, which has no self-test entry.
		 */
		private void showActionDialogRight(final ImageCheckBox cb, final ExamPaperInfo data) {
			new ActionSheetDialog(ExamTeacherPaperListActivity.this).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true).setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface d) {
							cb.changeState();
						}
					})
					.addSheetItem("布置考试", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent i2 = new Intent(mContext, ExamAssignActivity.class);
							i2.putExtra("isPaperInto", true);
							i2.putExtra("paperId", data.getId());
							i2.putExtra("paperName", data.getName());
							startActivity(i2);
						}
					}).addSheetItem("删除", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							submitDelete();
						}
					}).show();
		}
	}

	/**
	 * 列表监听，控制loadingView，和下拉刷新
	 */
	private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {
		@Override
		public void onRefresh() {
			// A refresh during another load ends at once, because loadInfo would ignore it.
			if (isReading) {
				lvContent.notifyRefreshFinished();
				return;
			}
			nowLoadedPage = 1;
			isRefreshing = true;
			loadInfo(nowLoadedPage);
		}

		@Override
		public void onLoading() {
			// Loads the next page only while the service has more and nothing is in flight; the
			// page number is raised before the request and lowered again on failure.
			if (!cwService.isLoadingAll() && !isReading) {// 如果没有读完全部数据
				lvContent.showLoadingView();
				nowLoadedPage++;
				loadInfo(nowLoadedPage);
			}
		}

	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled on that thread, where the lists and views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.DELETE_SUCCESS_CODE:
				ToastTool.showToast("删除成功！", ExamTeacherPaperListActivity.this);
				submitDialog.dismiss();
				// Removed from the tab list the adapter shows as well.
				dataLists.remove(opEci);
				leftDataList.remove(opEci);
				rightDataList.remove(opEci);
				adapter.notifyDataSetChanged();
				break;
			case Global.DELETE_FAILED_CODE:
				ToastTool.showToast("删除失败，请稍后重试", ExamTeacherPaperListActivity.this);
				submitDialog.dismiss();
				break;
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("网络连接异常", ExamTeacherPaperListActivity.this);
				lvContent.hiddenLoadBar();
				// The failure message replaces the face view only when nothing has loaded;
				// otherwise the existing papers stay visible.
				if (dataLists.size() < 1) {
					faceView.setFailedWithMsg("载入失败，请刷新尝试...");
				}
				break;
			case Global.REFRESHING_COMPLETE:
				lvContent.notifyRefreshFinished();
				break;
			case Global.LOADING_ALL_COMPLETE:
				lvContent.hiddenLoadBar();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the two tab labels are registered with this listener.
		if (v == tvSend) {
			setIndex(0);
		} else if (v == tvReceive) {
			setIndex(1);
		}
	}
}
