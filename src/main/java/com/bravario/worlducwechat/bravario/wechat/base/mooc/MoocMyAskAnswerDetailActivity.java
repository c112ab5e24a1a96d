/*
 * Shows one question with its paged list of answers, lets the user post an answer and delete their
 * own, and sends the changed answer count back to the caller. onCreate binds the views and calls
 * initData. initData reads the intent extras and, when the static dataObj already holds the same
 * question, draws it at once before reloading page 1. loadInfo runs loadOnlineData on a worker
 * thread. Load, submit and delete results return to the main thread through handler, which updates
 * dataLists, answerCount and the activity result 111. isReading stops loads from overlapping, and
 * dataObj and dataLists are static, so every instance of this screen shares them.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocAnswer;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocQuestionAnswer;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.DefaultNiftyDialogBuilder;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

/**
 *  回答详情
 */
public class MoocMyAskAnswerDetailActivity extends Activity{

    /**
     * Created lazily in initData and kept static, so instances of this screen reuse one service;
     * its isLoadingAll state decides whether onLoading may request another page.
     */
    private static MoocService cwService;

    /**
     * Set by onRefresh and cleared by the loading thread after a one-second pause, just before it
     * posts REFRESHING_COMPLETE.
     */
    private boolean isRefreshing = false;

    // 是否正在加载
    private boolean isReading = false;

    // 当前已加载的页码
    private int nowLoadedPage = 1;

    // 回答列表数据
    public static List<MoocAnswer> dataLists;
    private ListAdapter adapter;

    /**
     * Id returned by answerQuestion; a value above zero counts as a successful submit and becomes
     * the id of the answer inserted locally.
     */
    private int newId;

    /**
     * Progress dialog for deletes, created on the first confirmed delete; both delete outcomes in
     * handler dismiss it.
     */
    private ToastDialog submitDialog;

    /**
     * Starts from the "answerCount" extra (0 if absent), changes by one per submit or delete, and
     * is returned in every result intent.
     */
    private int answerCount;
    private TextView tvTitle;
    private LinearLayout llbtnBack;

    private RefreshListView lvContent;

    /**
     * Question id from the "infoId" extra; compared with the cached dataObj and sent with every
     * load and submit.
     */
    private int infoId;

    private RelativeLayout rlContent;

    private EditText etAnswer;
    private TextView tvCourseTitle;
    private LinearLayout llSubmitComment;

    /**
     * From the "isAsk" extra, defaulting to true; it sets the title and decides whether deleting
     * the user's last own answer closes the screen.
     */
    private boolean isAsk;

    private ImageView ivHeadImg;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvRight;
    private TextView tvContent;

    /**
     * Last question loaded; being static, it lets a reopened screen for the same question fill the
     * header before the network reply.
     */
    private static MoocQuestionAnswer dataObj;

    private ListAniImageView flLoading;

    private String submitContent;

    private DefaultNiftyDialogBuilder alertDialog;

    /**
     * The answer chosen for deletion; the delete worker thread and the DELETE_SUCCESS branch both
     * read it.
     */
    private MoocAnswer opObj;

    /**
     * Created with no looper argument while the activity is being built, so it binds to the main
     * thread; every UI change made for a worker thread passes through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.LOADING_ALL_COMPLETE:
                    lvContent.hiddenLoadBar();
                    break;
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("网络连接异常", MoocMyAskAnswerDetailActivity.this);
                    // A failed load also hides the footer loader, so the list does not keep
                    // spinning.
                    lvContent.hiddenLoadBar();
                    break;
                case Global.REFRESHING_COMPLETE:
                    lvContent.notifyRefreshFinished();
                    break;
                // Builds the new answer locally from the current user's profile instead of
                // reloading. Its time is the current time in milliseconds as text.
                case Global.SUBMIT_SUCCESS_CODE:
                    etAnswer.setText(null);
                    UserInfo myInfo = UserManager.getInstance().getMyInfo();
                    MoocAnswer moocAnswer = new MoocAnswer();
                    moocAnswer.setAnswerID(newId);
                    moocAnswer.setContent(submitContent);
                    moocAnswer.setHeadImg(myInfo.getHeadImgNavPath());
                    moocAnswer.setTime(System.currentTimeMillis()+"");
                    moocAnswer.setUserID(myInfo.getBravarioId());
                    moocAnswer.setUserName(myInfo.getNickname());
                    // Index 0 puts the new answer at the top of the list.
                    dataLists.add(0, moocAnswer);
                    answerCount++;
                    Intent intent3 = new Intent();
                    intent3.putExtra("answerCount", answerCount);
                    // Result 111 carries the updated count, so the caller can refresh its own
                    // figure.
                    setResult(111, intent3);
                    adapter.notifyDataSetChanged();
                    break;
                case Global.SUBMIT_FAILED_CODE:
                    ToastTool.showToast("提交失败，请稍后重试", MoocMyAskAnswerDetailActivity.this);
                    break;
                case Global.DELETE_SUCCESS_CODE:
                    ToastTool.showToast("删除成功！", MoocMyAskAnswerDetailActivity.this);
                    submitDialog.dismiss();
                    dataLists.remove(opObj);
                    answerCount--;
                    Intent intent = new Intent();
                    intent.putExtra("answerCount", answerCount);
                    setResult(111, intent);
                    // When isAsk is false, the screen checks whether any remaining answer is still
                    // the user's own. If none is, it closes. Example: with a count of 3, deleting
                    // the only own answer first makes it 2, but the result is then rewritten to 0
                    // and the screen finishes.
                    if(!isAsk){
                        boolean isHavaMy = false;
                        for (MoocAnswer ma:dataLists) {
                            if(ma.getUserID()==UserManager.getInstance().getMyInfo().getBravarioId()){
                                isHavaMy = true;
                                break;
                            }
                        }
                        if(isHavaMy)adapter.notifyDataSetChanged();
                        else{
                            // Overwrites the extra on the same intent, so the caller receives 0
                            // rather than the decremented count.
                            intent.putExtra("answerCount", 0);
                            setResult(111, intent);
                            finish();
                        }
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case Global.DELETE_FAILED_CODE:
                    submitDialog.dismiss();
                    ToastTool.showToast("删除失败，请稍后重试", MoocMyAskAnswerDetailActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.mooc_activity_myaskanswer_detail);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        rlContent = (RelativeLayout)findViewById(R.id.mooc_index_rlContent);
        etAnswer = (EditText)findViewById(R.id.mooc_index_etAnswer);
        tvCourseTitle = (TextView)findViewById(R.id.mooc_index_tvCourseTitle);
        llSubmitComment = (LinearLayout)findViewById(R.id.mooc_index_llSubmitComment);
        lvContent = (RefreshListView)findViewById(R.id.mooc_index_lvContent);
        View headerView = LayoutInflater.from(this).inflate(R.layout.mooc_view_myaskanswer_detail_topview, null);
        // Passing false makes the question header non-selectable, so taps on it are not list item
        // clicks.
        lvContent.addHeaderView(headerView,null,false);
        lvContent.setHeaderDividersEnabled(false);
        ivHeadImg = (ImageView)findViewById(R.id.mooc_index_ivHeadImg);
        tvName = (TextView)findViewById(R.id.mooc_index_tvName);
        tvTime = (TextView)findViewById(R.id.mooc_index_tvTime);
        tvRight = (TextView)findViewById(R.id.mooc_index_tvRight);
        tvContent = (TextView)findViewById(R.id.mooc_index_tvContent);
        flLoading = (ListAniImageView)findViewById(R.id.flLoading);
        llbtnBack = (LinearLayout)findViewById(R.id.llbtnBack);
        llbtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llSubmitComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitData();
            }
        });
        initData();
    }

    private void initData() {
        if(cwService ==null){
            cwService = new MoocService();
        }
        // The extras are read here rather than in onCreate, so title, count and id are all set
        // before the first load starts.
        answerCount = getIntent().getIntExtra("answerCount", 0);
        isAsk = getIntent().getBooleanExtra("isAsk", true);
        if(isAsk)tvTitle.setText("我的提问");
        else{
            tvTitle.setText("我的回答");
        }
        infoId = getIntent().getIntExtra("infoId", 0);
        // Cache hit: if the last viewed question had id 42 and infoId is 42, the header and old
        // answers show at once and the loading animation is hidden.
        if(dataObj!=null&&dataObj.getQuestionID()==infoId){
            flLoading.setVisibility(View.GONE);
            adapter = new ListAdapter(this, dataLists, R.layout.mooc_item_myaskanswer_detail);
            setData();
        } else{
            // On a cache miss the question panel stays hidden until page 1 arrives, when setData
            // makes it visible again.
            rlContent.setVisibility(View.GONE);
            dataLists = new ArrayList<>();
            adapter = new ListAdapter(this, dataLists, R.layout.mooc_item_myaskanswer_detail);
        }
        lvContent.setAdapter(adapter);
        lvContent.setOnListViewOPListener(new ListViewOPListener());

        // Page 1 is always requested, even on a cache hit, so cached content is replaced by fresh
        // data.
        nowLoadedPage = 1;
        loadInfo(nowLoadedPage);
    }

    /**
     * Fills the header from dataObj, so callers must make sure dataObj is set first. The support
     * count is shown as "顶  (n)".
     */
    private void setData() {
        rlContent.setVisibility(View.VISIBLE);
        tvCourseTitle.setText(dataObj.getCourseName());
        UserInfo.setNetHead(dataObj.getHeadImg(), ivHeadImg);
        GlobalSet.setIntoIndex(ivHeadImg, MoocMyAskAnswerDetailActivity.this, dataObj.getUserID());
        tvName.setText(dataObj.getUserName());
        tvTime.setText(TimeTool.parseDateTimeLongToTimeNotSS(dataObj.getTime()));
        tvContent.setText(dataObj.getSimpleDes());
        tvRight.setText("顶  ("+dataObj.getSupport()+")");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO 点顶
            }
        });
    }

    private void loadInfo(int page) {
        // isReading is set before the thread starts, so a second call during a load is dropped. It
        // is cleared by the posted runnable on success or by the catch block on failure.
        if (!isReading) {
            isReading = true;
            new Thread() {
                public void run() {
                    try{
                        loadOnlineData(page);// 加载网络更多
                    }catch(Exception exc){
                        exc.printStackTrace();
                        // Rolls the page counter back so the next onLoading retries the same page.
                        // Example: onLoading moves it to 3, page 3 fails, and it returns to 2.
                        // Page 1 is never rolled back.
                        if(page>1&&nowLoadedPage==page) nowLoadedPage = page - 1;
                        isReading = false;
                        handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                    }
                    // Runs after both success and failure, so a pull-to-refresh always ends its
                    // animation.
                    if (isRefreshing) {
                        try {
                            sleep(1000);// 睡眠1秒，再通知刷新界面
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
     * Fetches on the worker thread, then changes the list only on the main thread through
     * handler.post. dataObj is replaced by every page's response.
     */
    private void loadOnlineData(final int page) throws Exception {
        dataObj = cwService.getQuestionDetail(page, infoId);
        final List<MoocAnswer> newDatas = dataObj.getAnswerList();
        // Tells the list to hide its footer once the service reports that no more pages remain.
        if(cwService.isLoadingAll()){
            handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Page 1 replaces the list and later pages append to it. Clearing inside the
                // posted runnable keeps the old rows visible until the new ones are ready.
                if(page==1){
                    setData();
                    flLoading.setVisibility(View.GONE);
                    dataLists.clear();
                }
                if(newDatas!=null) dataLists.addAll(newDatas);
                adapter.onDataChange(dataLists);
                // Cleared only after the list is updated, so onLoading cannot ask for the next
                // page before the previous one is shown.
                isReading = false;
            }
        });
    }

    /**
     * Renders one answer row: avatar, name, time and text, plus a delete button on the user's own
     * answers.
     */
    private class ListAdapter extends CommonAdapter<MoocAnswer> {

        public ListAdapter(Context context, List<MoocAnswer> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, final MoocAnswer data) {
            ImageView ivHeadImg = helper.getView(R.id.mooc_item_ivHeadImg);
            UserInfo.setNetHead(data.getHeadImg(), ivHeadImg);
            GlobalSet.setIntoIndex(ivHeadImg, mContext, data.getUserID());
            helper.setText(R.id.mooc_item_tvName, data.getUserName())
                    .setText(R.id.mooc_item_tvTime, TimeTool.parseDateTimeLongToTimeNotSS(data.getTime()))
                    .setText(R.id.mooc_item_tvContent, data.getContent());
            final TextView tvDelete = helper.getView(R.id.mooc_item_tvDelete);
            // The delete button appears only when the answer's user id equals the current user's
            // id; otherwise it is set to GONE.
            if(data.getUserID()==UserManager.getInstance().getMyInfo().getBravarioId()){
                tvDelete.setVisibility(View.VISIBLE);
                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is recorded before the dialog opens. The confirm handler deletes
                        // whatever opObj holds when it is tapped.
                        opObj = data;
                        submitDelete();
                    }
                });
            }else{
                tvDelete.setVisibility(View.GONE);
            }
        }

    }

    private void submitDelete() {
        // The dialog and its click handlers are built once and reused; later deletes only show it
        // again.
        if(alertDialog == null){
            alertDialog = new DefaultNiftyDialogBuilder(this);
            alertDialog.withTitle("警告").withMessage("删除的回答将不可找回，确认删除？")
                    .withIcon(getResources().getDrawable(R.drawable.bravario_icon))
                    .isCancelableOnTouchOutside(true).withDuration(700)
                    .withEffect(Effectstype.Shake).withButton1Text("取消")
                    .withButton2Text("确定").setButton1Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            }).setButton2Click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if(submitDialog==null) submitDialog = new ToastDialog(MoocMyAskAnswerDetailActivity.this);
                    submitDialog.setMsg("正在提交...");
                    submitDialog.show();

                    new Thread() {
                        public void run() {
                            boolean flag = false;
                            try {
                                // An exception leaves flag false, so it is reported as a failed
                                // delete.
                                flag = cwService.delAnswer(opObj.getAnswerID());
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

    private void submitData() {
        // Trimmed first, so text made only of spaces counts as empty and is rejected before any
        // thread starts.
        submitContent = etAnswer.getText().toString().trim();
        if(StringUtil.isEmpty(submitContent)){
            ToastTool.showToast("回答内容不能为空", this);
            return;
        }
        new Thread() {
            public void run() {
                // 清除上次提交的结果，避免失败时误判为成功
                newId = 0;
                try{
                    // If this throws, newId stays 0 and the submit is reported as failed.
                    newId = cwService.answerQuestion(infoId, submitContent);
                }catch(Exception exc){
                    exc.printStackTrace();
                }
                if (newId>0) {
                    handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
                } else {
                    handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
                }
            }
        }.start();
    }

    /**
     * Connects the list's pull-to-refresh and scroll-to-bottom gestures to loadInfo.
     */
    private final class ListViewOPListener implements RefreshListView.OnListViewOPListener{

        @Override
        public void onRefresh() {
            // A refresh during a load is ignored, but the spinner is still closed so the list does
            // not stay in the refreshing state.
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
            // Loads the next page only when the service has not reported all pages loaded and no
            // load is running. The counter moves forward here, and loadInfo moves it back on
            // failure.
            if(!cwService.isLoadingAll()&&!isReading){
                lvContent.showLoadingView();
                nowLoadedPage ++;
                loadInfo(nowLoadedPage);
            }
        }

    }
}
