/*
 * Lists the user's exam subjects and, when one is tapped, files the paper whose id came in the
 * launching intent under that subject, then closes. The subject list lives in the static
 * ExamSubjectInfo.subjectInfos, so a copy loaded earlier is shown at once while getData refreshes
 * it. Each network call runs on its own plain Thread. Results come back to the UI through
 * runnables posted to the shared handler, which is the only place views, dialogs and toasts are
 * touched.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamSubjectInfo;
import com.bravario.worlducwechat.bravario.wechat.view.EditFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.List;

public class ExamSelectSubjectActivity extends Activity {
    private LinearLayout llbtnBack;
    private LinearLayout llbtnMore;
    private TextView tvTitle;
    private ListView lvContent;
    private Adapter adapter;
    /**
     * Does the blocking network work. It is called only from worker threads in this class.
     */
    private ExamService cwService = new ExamService();
    private int paperId;
    /**
     * This is created while the activity is constructed on the main thread. Runnables posted to it
     * from the worker threads therefore run on the UI thread.
     */
    private Handler handler = new Handler();
    private ToastDialog submitDialog;
    private ListAniImageView flLoading;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {// 4.4
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_selection);
        initView();
    }

    private void initView() {
        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        llbtnMore = (LinearLayout) findViewById(R.id.llbtnMore);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        lvContent = (ListView) findViewById(R.id.lvContent);
        // The adapter starts out over the shared static list, which may still be from an earlier
        // visit. getData swaps in the fresh list through onDataChange.
        adapter = new Adapter(this, ExamSubjectInfo.subjectInfos, R.layout.activity_selection_item);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExamSubjectInfo cw = (ExamSubjectInfo) parent.getItemAtPosition(position);
                postCollect(cw.getId());
            }
        });
        flLoading = (ListAniImageView) findViewById(R.id.flLoading);
        ClickListener clickListener = new ClickListener();
        llbtnBack.setOnClickListener(clickListener);
        llbtnMore.setVisibility(View.GONE);
        // Defaults to 0 when the launching intent carries no paperId. That value is still sent
        // with every collect request.
        paperId = getIntent().getIntExtra("paperId", 0);
        tvTitle.setText("请选择科目");
        // When a cached list already exists, the loading animation is hidden at once. getData
        // below still runs to refresh the list in the background.
        if (ExamSubjectInfo.subjectInfos != null) {// 优先加载复用数据
            flLoading.setVisibility(View.GONE);
        }

        getData();
    }

    private void postCollect(final int subId) {
        // The progress dialog is created on the first tap and reused on later taps.
        if (submitDialog == null) {
            submitDialog = new ToastDialog(this);
        }
        submitDialog.setMsg("正在提交...");
        submitDialog.show();

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The call blocks on the worker thread. Only the returned int is captured for
                    // the UI runnable.
                    final int result = cwService.postPaperCollect(paperId, subId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String msg;
                            // The result codes map as follows: -1 means already collected, -2
                            // means the user created the question, -3 means no permission for the
                            // subject, and 0 means a generic failure. Any other value, for example
                            // 5, counts as success.
                            if (result == -1) {
                                msg = "试卷已收藏过了";
                            } else if (result == -2) {
                                msg = "自己创建的题目不允许收藏";
                            } else if (result == -3) {
                                msg = "没有科目操作权限";
                            } else if (result == 0) {
                                msg = "收藏失败";
                            } else {
                                msg = "收藏成功";
                                // Result code 4 is set only on success. Every failure branch
                                // finishes without a result, so the caller sees RESULT_CANCELED.
                                setResult(4);
                            }
                            ToastTool.showToast(msg, ExamSelectSubjectActivity.this);
                            submitDialog.dismiss();
                            // The activity closes after any reply from the server, including
                            // refusals. Only a thrown exception keeps the screen open.
                            finish();
                        }
                    });
                } catch (Exception e) {
                    // The request failed: the dialog is closed and the screen stays open.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            submitDialog.dismiss();
                            ToastTool.showToast("收藏失败", ExamSelectSubjectActivity.this);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    public void getData() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The static field is written on the worker thread and then read in the posted
                    // runnable on the UI thread. Other screens that read it see the new list too.
                    ExamSubjectInfo.subjectInfos = cwService.getMySubjectList();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.onDataChange(ExamSubjectInfo.subjectInfos);
                            // On success and on failure alike, the loading view is hidden. On
                            // failure, the old list, if any, stays in place.
                            flLoading.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            flLoading.setVisibility(View.GONE);
                            ToastTool.showToast("网络异常，请稍候尝试", ExamSelectSubjectActivity.this);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * This is reached from the new-subject dialog's commit button. Its worker thread reports back
     * only through runnables posted to the UI thread.
     */
    public void postData(final String name) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                int id = -1;

                if (id > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.onDataChange(ExamSubjectInfo.subjectInfos);
                            ToastTool.showToast("新建科目成功！", ExamSelectSubjectActivity.this);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastTool.showToast("网络异常，请稍候尝试", ExamSelectSubjectActivity.this);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llbtnBack:
                    finish();
                    break;
                case R.id.llbtnMore:
                    // The dialog is built with chained setters. Commit passes the entered text to
                    // postData and then dismisses the dialog.
                    final EditFormDialog eDialog = new EditFormDialog(ExamSelectSubjectActivity.this);
                    eDialog.setFormTitle("新建科目")
                            .setTextHint("请输入科目名称")
                            .setOnBtnCommitClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    postData(eDialog.getContent());
                                    eDialog.dismiss();
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        }
    }

    private class Adapter extends CommonAdapter<ExamSubjectInfo> {

        public Adapter(Context context, List<ExamSubjectInfo> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, ExamSubjectInfo data) {
            // Each row shows only the subject name. The item-click handler reads the id from the
            // row's item.
            holder.setText(R.id.activity_item_tvName, data.getName());
        }
    }
}
