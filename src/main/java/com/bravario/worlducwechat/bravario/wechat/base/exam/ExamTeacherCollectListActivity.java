/*
 * Shows a teacher's collected exam papers in a paged pull-to-refresh list that can be filtered by
 * subject through a drop-down popup, with a per-row action sheet to assign an exam, self-test or
 * remove the paper from the collection. Each fetch and delete runs on a background thread through
 * ExamService, and results come back to the main thread through the handler or a posted Runnable,
 * which then updates the static dataLists and the adapter. Page loads share isReading,
 * nowLoadedPage and subjectId: loadInfo starts no new fetch while isReading is set, and a result
 * whose subject no longer matches is dropped and reloaded. A delete first stores the row in opEci
 * when its menu opens, then confirms in a dialog, and the success message removes that row.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamCollectInfo;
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

public class ExamTeacherCollectListActivity extends Activity {

    private RefreshListView lvContent;
    private ListAdapter adapter;
    /**
     * Static, so it is shared by every instance of this screen and outlives it; reopening the
     * screen starts with the rows loaded before, and initData creates it only when it is still
     * null.
     */
    public static List<ExamCollectInfo> dataLists;
    /**
     * Set by pull-to-refresh; the load thread reads it after the fetch to end the refresh
     * animation.
     */
    private boolean isRefreshing = false;
    private Handler handler;
    /**
     * True while a fetch is in flight; cleared on the main thread once results are applied, or in
     * the load thread when the fetch throws.
     */
    private boolean isReading = false;
    private ExamService cwService;
    /**
     * 1-based number of the last page requested; onLoading raises it before fetching and a failed
     * fetch lowers it again.
     */
    private int nowLoadedPage = 1;
    private LinearLayout llInfo;
    private ImageCheckBox cbSearchName;
    private RelativeLayout rlMask;
    private SubjectPopupWindow sPopupWindow;
    private TextView tvTitle;
    private List<ExamSubjectInfo> columnDatas;
    /**
     * Subject filter sent with every fetch; 0 matches the "全部" entry that initColumns puts first.
     */
    private int subjectId;
    private BravarioFaceView faceView;
    private LinearLayout llbtnBack;
    private DefaultNiftyDialogBuilder alertDialog;
    private ToastDialog submitDialog;
    /**
     * Row whose action sheet was opened last; both the delete thread and the DELETE_SUCCESS_CODE
     * branch act on it.
     */
    private ExamCollectInfo opEci;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status flag exists only from API 19, so older devices keep the normal
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.exam_activity_teacher_collect_list);
        lvContent = (RefreshListView) findViewById(R.id.exam_list_lvContent);
        llInfo = (LinearLayout) findViewById(R.id.exam_list_llInfo);
        rlMask = (RelativeLayout) findViewById(R.id.rlMask);
        cbSearchName = (ImageCheckBox) findViewById(R.id.exam_search_cbSearchName);
        tvTitle = (TextView) findViewById(R.id.exam_list_tvTitle);
        faceView = (BravarioFaceView) findViewById(R.id.faceView);
        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        llbtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup opens only while the check box is unchecked, and the popup's dismiss
                // listener flips it back, so the box stays in step with whether the popup is
                // showing.
                if (!cbSearchName.isCheck()) {
                    cbSearchName.changeState();
                    rlMask.setVisibility(View.VISIBLE);
                    sPopupWindow.showAsDropDown(llInfo);
                }
            }
        });
        // initData runs first because it creates the adapter and dataLists that the subject
        // listener from initColumns later clears and refreshes.
        initData();
        initColumns();
    }

    private void initData() {
        cwService = new ExamService();
        adapter = new ListAdapter(this, dataLists,
                R.layout.exam_item_teacher_collection_list);
        lvContent.setAdapter(adapter);
        lvContent.setOnListViewOPListener(new ListViewOPListener());
        lvContent.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the preview screen for the tapped row's paper, passing only its id.
                ExamCollectInfo paperInfo = (ExamCollectInfo) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent(ExamTeacherCollectListActivity.this, ExamPreviewPaperActivity.class);
                intent.putExtra("paperId", paperInfo.getPaper().getId());
                startActivity(intent);
            }

        });
        // Created on the main thread, so handleMessage runs there and may touch views on behalf of
        // the load and delete threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Global.NET_EXCEPTION_CODE:
                        ToastTool.showToast("网络连接异常",
                                ExamTeacherCollectListActivity.this);
                        lvContent.hiddenLoadBar();
                        // The failure face is shown only when nothing is loaded, so a failed later
                        // page keeps the rows already on screen.
                        if (dataLists.size() < 1) {
                            faceView.setFailedWithMsg("载入失败，请刷新尝试...");
                        }
                        break;
                    case Global.DELETE_SUCCESS_CODE:
                        ToastTool.showToast("取消收藏成功！",
                                ExamTeacherCollectListActivity.this);
                        submitDialog.dismiss();
                        // Removes the row whose menu led to this delete, then redraws the list.
                        dataLists.remove(opEci);
                        adapter.notifyDataSetChanged();
                        break;
                    case Global.DELETE_FAILED_CODE:
                        ToastTool.showToast("取消收藏失败，请稍后重试",
                                ExamTeacherCollectListActivity.this);
                        submitDialog.dismiss();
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
        // Starts with the loading bar hidden; onLoading shows it again when the next page is
        // requested.
        lvContent.hiddenLoadBar();
        // A list left by an earlier instance already has rows, so the empty or loading face is
        // hidden at once.
        if (dataLists == null) {
            dataLists = new ArrayList<ExamCollectInfo>();
        } else {
            faceView.hiddenView();
        }
        // Each creation restarts from page 1, and a page-1 result replaces whatever the static
        // list held.
        nowLoadedPage = 1;
        loadInfo(nowLoadedPage);
    }

    private void initColumns() {
        columnDatas = new ArrayList<ExamSubjectInfo>();
        // Puts the catch-all entry first with id 0, so choosing it sets subjectId back to 0.
        ExamSubjectInfo subjectInfo = new ExamSubjectInfo(0, "全部", 1);
        columnDatas.add(subjectInfo);
        // When no subjects have been loaded, the popup offers only the catch-all entry.
        if (ExamSubjectInfo.subjectInfos != null) {
            columnDatas.addAll(ExamSubjectInfo.subjectInfos);
        }
        if (sPopupWindow == null) {
            sPopupWindow = new SubjectPopupWindow(this, columnDatas);
            sPopupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Hides the dimming mask and unchecks the box that the info click checked.
                    rlMask.setVisibility(View.GONE);
                    cbSearchName.changeState();
                }
            });
            sPopupWindow
                    .setOnColumnsClickListener(new SubjectPopupWindow.OnColumnsClickListener() {
                        @Override
                        public void onColumnsClick(ExamSubjectInfo info) {
                            tvTitle.setText(info.getName());
                            subjectId = info.getId();
                            // Changing subject clears the list and shows the loading face right
                            // away. It then restarts from page 1; if a fetch is already running,
                            // loadInfo drops this request and that fetch reloads page 1 when its
                            // data arrives.
                            dataLists.clear();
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

    /**
     * Stops at once if a fetch is running; callers that change nowLoadedPage must accept that
     * their request may be dropped here.
     */
    private void loadInfo(final int page) {
        if (isReading) {
            return;
        }
        isReading = true;
        // 执行读取数据
        new Thread() {
            @Override
            public void run() {
                try {
                    loadOnlineData(page);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Undoes a failed next-page step: if onLoading raised the page to 3 and it
                    // fails, it goes back to 2 so the next scroll asks for 3 again. Page 1 is
                    // never lowered, and if a subject change reset the page to 1 while page 3 was
                    // loading, 3 no longer matches and nothing changes.
                    if (page > 1 && page == nowLoadedPage) nowLoadedPage--;
                    // Cleared here on failure because the posted Runnable that normally clears it
                    // never runs.
                    isReading = false;
                    handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                }

                // Runs after success and failure alike; the one-second sleep keeps the refresh
                // header visible before the handler ends it.
                if (isRefreshing == true) {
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

    private void loadOnlineData(final int page) throws Exception {
        // Captures the filter before the network call so the result can be checked against the
        // filter in force when it arrives.
        final int sid = subjectId;
        final List<ExamCollectInfo> newDatas = cwService
                .getMyPaperCollectTimeline(page, sid);
        // A null result is turned into an exception so it goes through the failure path in
        // loadInfo.
        if (newDatas == null) throw new Exception("load refused"); // flag other than 1: a failed load
        // Once the service reports everything loaded, the loading bar is hidden and onLoading
        // stops asking for pages.
        if (cwService.isLoadingAll()) {
            handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The subject changed during the fetch, so the result is discarded; isReading is
                // cleared first so loadInfo can fetch nowLoadedPage, page 1 after a subject
                // change, for the new subject.
                if (sid != subjectId) {
                    isReading = false;
                    loadInfo(nowLoadedPage);
                    return;
                }
                // Page 1, from the first load, a refresh or a new subject, replaces the list;
                // later pages are appended.
                if (page == 1) {
                    dataLists.clear();
                }
                dataLists.addAll(newDatas);
                if (dataLists.size() > 0) {
                    faceView.hiddenView();
                } else {
                    faceView.setFailedWithMsg("暂无数据，赶快添加试卷吧！");
                }
                adapter.onDataChange(dataLists);
                // Cleared only after the list is updated, so the next fetch can start only after
                // this result has been applied.
                isReading = false;
            }
        });
    }

    private final class ListViewOPListener implements
            RefreshListView.OnListViewOPListener {
        @Override
        public void onRefresh() {
            // A refresh requested while a fetch runs is ended at once instead of being queued.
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
            // No paging once everything is loaded or while another fetch is running.
            if (cwService.isLoadingAll() || isReading) {
                return;
            }
            lvContent.showLoadingView();
            // Raised before the fetch; loadInfo lowers it again if this page fails.
            nowLoadedPage++;
            loadInfo(nowLoadedPage);
        }
    }

    private class ListAdapter extends CommonAdapter<ExamCollectInfo> {

        public ListAdapter(Context context, List<ExamCollectInfo> data,
                           int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final ExamCollectInfo data) {
            holder.setText(R.id.exam_item_tvTitle, data.getPaper().getName())
                    .setText(R.id.exam_item_tvExamName, data.getSubjectname())
                    .setText(R.id.exam_item_tvDate,
                            TimeTool.parseDateTimeSlash(data.getCollecttime()));
            final ImageCheckBox cb = (ImageCheckBox) holder.getView(R.id.exam_list_cbPull);
            cb.setOnCheckStateChangedListener(new OnCheckStateChangedListener() {
                @Override
                public void onCheckStateChanged(boolean isChecked) {
                    if (isChecked) {
                        showActionDialog(cb, data.getPaper());
                        // Records the row so that a later "取消收藏" choice from this sheet deletes
                        // this collection entry.
                        opEci = data;
                    }
                }
            });
        }


        /**
         * Shows the row's action sheet; its dismiss listener unchecks the box, so the next tap
         * checks it and opens the sheet again.
         */
        private void showActionDialog(final ImageCheckBox cb,
                                      final ExamPaperInfo data) {
            new ActionSheetDialog(ExamTeacherCollectListActivity.this)
                    .builder().setCancelable(true).setCanceledOnTouchOutside(true)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cb.changeState();
                }
            }).addSheetItem("布置考试", SheetItemColor.Blue,
                    new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent intent = new Intent(ListAdapter.this.mContext,
                                    ExamAssignActivity.class);
                            // Opens the assign screen with this paper preselected by id and name.
                            intent.putExtra("isPaperInto", true);
                            intent.putExtra("paperId", data.getId());
                            intent.putExtra("paperName", data.getName());
                            startActivity(intent);
                        }
                    }).addSheetItem("自测", SheetItemColor.Blue, new OnSheetItemClickListener() {

                @Override
                public void onClick(int which) {
                    Intent intent3 = new Intent(ListAdapter.this.mContext,
                            ExamSelfTestDetailActivity.class);
                    // Starts a self-test on this paper, with isPaperMode marking the id as a paper
                    // id.
                    intent3.putExtra("infoId", data.getId());
                    intent3.putExtra("isPaperMode", true);
                    startActivity(intent3);
                }
            }).addSheetItem("取消收藏", SheetItemColor.Blue,
                    new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Removal first asks for confirmation in submitDelete.
                            submitDelete();
                        }
                    }).show();
        }
    }

    /**
     * Builds the confirmation dialog once and reuses it; "放弃" only closes it, while "确定" starts
     * the delete of opEci in the background.
     */
    private void submitDelete() {
        if (alertDialog == null) {
            alertDialog = new DefaultNiftyDialogBuilder(this);
            alertDialog
                    .withTitle("警告")
                    .withMessage("取消的收藏将不可找回，确认取消收藏？")
                    .withIcon(
                            getResources()
                                    .getDrawable(R.drawable.bravario_icon))
                    .isCancelableOnTouchOutside(true).withDuration(700)
                    .withEffect(Effectstype.Shake).withButton1Text("放弃")
                    .withButton2Text("确定")
                    .setButton1Click(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    })
                    .setButton2Click(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // 执行提交
                            if (submitDialog == null) {
                                submitDialog = new ToastDialog(
                                        ExamTeacherCollectListActivity.this);
                            }
                            submitDialog.setMsg("正在提交...");
                            submitDialog.show();
                            new Thread() {
                                @Override
                                public void run() {
                                    // Starts false, so an exception from the service counts as a
                                    // failed delete.
                                    boolean flag = false;
                                    try {
                                        flag = cwService.deleteCollectPaper(opEci
                                                .getId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The result goes to the handler, where success drops the row
                                    // from the list and failure only shows a message.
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
        // Shown on every call, whether the dialog was just built or reused.
        alertDialog.show();
    }
}
