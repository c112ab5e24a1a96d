/*
 * Shows a paged, pull-to-refresh list of the user's self-tests grouped by paper, with each row
 * expanding into that paper's individual tests. loadInfo starts at most one worker at a time,
 * guarded by isReading. The worker fetches a page from ExamService, drops records without a paper,
 * and posts the result to the main thread, where page 1 replaces the list and later pages append.
 * A refresh that arrives during a load sets isRefreshPending and restarts from page 1 once that
 * load ends. Results from the detail screens either patch the remembered test in place or reload
 * the list.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamTestDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamTestInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 测试列表
 */
public class ExamSelfTestListActivity extends Activity{
    private LinearLayout llbtnBack;
    private RefreshListView lvContent;//展示内容的控件
    private BravarioFaceView faceView;//初始化动画显示控件

    private ListAdapter adapter;

    private ExamService cwService;//service层
    /**
     * Created in initData when null; page 1 results replace its contents and later pages are
     * appended.
     */
    public List<ExamTestInfo> dataLists;//展示数据

    /**
     * Remembers the test that was opened, so onActivityResult can update that same object.
     */
    private ExamTestDetail nowOpETD;//当前查看测试

    /**
     * Set by pull-to-refresh; the load thread clears it and then sends REFRESHING_COMPLETE to stop
     * the indicator.
     */
    private boolean isRefreshing = false;
    /**
     * Single-load guard: set in loadInfo and cleared on the main thread once data is applied, or
     * on the worker when the fetch throws.
     */
    private boolean isReading = false;
    private boolean isRefreshPending = false;//加载中收到的刷新，待加载结束后执行

    /**
     * Incremented by onLoading, reset to 1 by refresh, and decremented when a page after the first
     * fails.
     */
    private int nowLoadedPage = 1;//当前加载考试的页码

    /**
     * Created on the main thread, so worker-thread messages update views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case Global.REFRESHING_COMPLETE://取消刷新显示
                    lvContent.notifyRefreshFinished();
                    break;

                // The worker has already cleared isReading, so a deferred refresh can start here.
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("网络连接异常", ExamSelfTestListActivity.this);
                    lvContent.hiddenLoadBar();

                    // The failure face is shown only when nothing has been loaded, so a failed
                    // later page keeps the rows already shown.
                    if (dataLists.size() < 1) {
                        faceView.setVisibility(View.VISIBLE);
                        faceView.setFailed();
                        faceView.setMsg("载入失败，请刷新尝试...");
                    }
                    if (isRefreshPending) {//加载失败后执行等待中的刷新
                        isRefreshPending = false;
                        nowLoadedPage = 1;
                        loadInfo(nowLoadedPage);
                    }
                    break;

                // Sent by the worker once the service reports that all pages are loaded.
                case Global.LOADING_ALL_COMPLETE://隐藏加载动画
                    lvContent.hiddenLoadBar();
                    break;
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.exam_activity_selftest_list);

        lvContent = (RefreshListView) findViewById(R.id.exam_list_lvContent);
        faceView = (BravarioFaceView) findViewById(R.id.faceView);
        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);

        llbtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Must exist before loadInfo; onLoading also asks it whether everything is loaded.
        cwService = new ExamService();

        // The adapter is handed the current list again through onDataChange after each load.
        adapter = new ListAdapter(this, dataLists, R.layout.exam_item_selftest_list);
        lvContent.setAdapter(adapter);

        lvContent.setOnListViewOPListener(new ListViewOPListener());
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExamTestInfo examTestInfo = (ExamTestInfo) parent.getItemAtPosition(position);

                // A paper row opens its first test. Papers without tests only show a toast.
                if (examTestInfo.getTests().size() > 0) {//点击查看试卷详情
                    nowOpETD = examTestInfo.getTests().get(0);

                    Intent intent = new Intent(ExamSelfTestListActivity.this, ExamSelfTestDetailActivity.class);
                    intent.putExtra("infoId", nowOpETD.getId());
                    intent.putExtra("paperId",examTestInfo.getPaperid());
                    intent.putExtra("isPaperMode", false);
                    startActivityForResult(intent, 1);
                } else {
                    ToastTool.showToast("数据错误", ExamSelfTestListActivity.this);
                }
            }
        });

        // The load bar starts hidden; onLoading shows it for later pages.
        lvContent.hiddenLoadBar();
        if (dataLists == null) {
            dataLists = new ArrayList<ExamTestInfo>();
        } else {
            faceView.setVisibility(View.GONE);
        }
        nowLoadedPage = 1;//刷新掉以前已加载数据，重置当前加载页面为第一页
        loadInfo(nowLoadedPage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // The score comes from the "score" extra, and falls back to the test's current score. The
        // row is redrawn without a reload.
        if(resultCode == ExamSelfTestInspectActivity.RESULT_INSPECT){//如果查阅试卷那边评分成功，需要对数据刷新
            boolean isScore = data.getBooleanExtra("isScore",false);
            nowOpETD.setScored(isScore);
            int score = data.getIntExtra("score",nowOpETD.getScore());
            nowOpETD.setScore(score);

            adapter.notifyDataSetChanged();
        }else if(resultCode == 4){
            //需要刷新列表
            nowLoadedPage = 1;
            // Result code 4 reloads from page 1, and the list is replaced when that page arrives.
            loadInfo(nowLoadedPage);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 启动一个加载数据的线程
     */
    private void loadInfo(final int page) {
        // A call made while a load is running is dropped, not queued; onRefresh uses
        // isRefreshPending so that its request is kept.
        if(!isReading) {
            isReading = true;

            new Thread() {
                public void run() {
                    try {
                        loadOnlineData(page);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Example: page 3 fails, so the counter drops to 2 and the next pull asks
                        // for page 3 again. Page 1 is never decremented.
                        if (page > 1 && page == nowLoadedPage) {//失败的页需要重新加载
                            nowLoadedPage--;
                        }
                        isReading = false;
                        handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                    }

                    // Runs after success or failure, holding the refresh indicator up for another
                    // second before it is dismissed.
                    if (isRefreshing) {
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
     * 获取数据
     * @param page 第page页的数据
     */
    private void loadOnlineData(final int page) throws Exception{
        // Any exception thrown here goes to loadInfo's catch, which handles the failure.
        final List<ExamTestInfo> newDatas = cwService.getMyTestTimeline(page);

        //去掉没有试卷信息的记录
        for(int i = 0;i<newDatas.size();i++){
            if(newDatas.get(i).getPaperid() == 0){
                newDatas.remove(newDatas.get(i));
                i--;
            }
        }

        if(cwService.isLoadingAll()){//如果已经加载了所有信息，需要取消加载动画
            handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
        }

        // List changes, adapter updates and flag changes happen on the main thread, the same
        // thread where onRefresh reads these flags.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Data fetched before the refresh is thrown away; isReading is cleared first so
                // loadInfo is not blocked.
                if (isRefreshPending) {//加载期间收到刷新，丢弃本次数据并从第一页重新加载
                    isRefreshPending = false;
                    isReading = false;
                    nowLoadedPage = 1;
                    loadInfo(nowLoadedPage);
                    return;
                }
                if (page == 1) {//加载第一页时清空旧数据
                    faceView.setVisibility(View.GONE);
                    dataLists.clear();
                }
                dataLists.addAll(newDatas);
                adapter.onDataChange(dataLists);

                // Cleared only after the data is applied, so no second load can run in between.
                isReading = false;
            }
        });
    }

    /**
     * Lists every test of one paper. The label counts down, e.g. with 3 tests position 0 shows
     * "3测" and the last shows "1测".
     */
    private class ChildAdapter extends CommonAdapter<ExamTestDetail>{

        public ChildAdapter(Context context, List<ExamTestDetail> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, ExamTestDetail data) {
            holder.setText(R.id.exam_item_tvExamName, (mDatas.size()-holder.getPostion())+"测")
                    .setText(R.id.exam_item_tvDate, TimeTool.parseDateTimeSlash(data.getTest_begintime()));
            TextView tvInfo = (TextView) holder.getView(R.id.exam_item_tvInfo);
            // A scored test shows its score in gray. A submitted one shows "已完成" in gray, and any
            // other shows "未完成" in blue.
            if(data.isScored()){
                tvInfo.setText(data.getScore()+"分");
                tvInfo.setTextColor(mContext.getResources().getColor(R.color.grayText));
            }else{
                if(data.isPosted()){
                    tvInfo.setText("已完成");
                    tvInfo.setTextColor(mContext.getResources().getColor(R.color.grayText));
                }else{
                    tvInfo.setText("未完成");
                    tvInfo.setTextColor(mContext.getResources().getColor(R.color.textBlueLight));
                }
            }
        }
    }

    private class ListAdapter extends CommonAdapter<ExamTestInfo>{

        public ListAdapter(Context context, List<ExamTestInfo> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, ExamTestInfo data) {
            // Rows for papers with no tests are bound without setting any text.
            if (data.getTests().size() > 0) {
                final ExamTestDetail oneTest = data.getTests().get(0);
                holder.setText(R.id.exam_item_tvTitle, data.getPapaername())
                        .setText(R.id.exam_item_tvExamName, (data.getTests().size())+"测")
                        .setText(R.id.exam_item_tvDate, TimeTool.parseDateTimeSlash(oneTest.getTest_begintime()));

                TextView tvInfo = (TextView) holder.getView(R.id.exam_item_tvInfo);
                if(oneTest.isScored()){
                    tvInfo.setText(oneTest.getScore()+"分");
                    tvInfo.setTextColor(mContext.getResources().getColor(R.color.grayText));
                }else{
                    if(oneTest.isPosted()){
                        tvInfo.setText("已完成");
                        tvInfo.setTextColor(mContext.getResources().getColor(R.color.grayText));
                    }else{
                        tvInfo.setText("未完成");
                        tvInfo.setTextColor(mContext.getResources().getColor(R.color.textBlueLight));
                    }
                }

                final RelativeLayout rlInfo = (RelativeLayout) holder.getView(R.id.exam_item_rlInfo);
                final ListViewForScrollView lvChild = (ListViewForScrollView) holder.getView(R.id.exam_item_lvChild);
                // Child taps pass infoId and isPaperMode but, unlike a paper-row tap, no paperId.
                ChildAdapter childAdapter = new ChildAdapter(mContext,data.getTests(),R.layout.exam_item_selftest_childitem_list);
                lvChild.setAdapter(childAdapter);
                lvChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        nowOpETD = (ExamTestDetail) parent.getItemAtPosition(position);

                        Intent intent = new Intent(ExamSelfTestListActivity.this, ExamSelfTestDetailActivity.class);
                        intent.putExtra("infoId", nowOpETD.getId());
                        intent.putExtra("isPaperMode", false);
                        startActivityForResult(intent, 1);
                    }
                });

                //折叠
                ImageCheckBox cb = (ImageCheckBox) holder.getView(R.id.exam_list_cbPull);
                // Checked shows the child list and hides the summary; unchecked reverses this.
                cb.setOnCheckStateChangedListener(new ImageCheckBox.OnCheckStateChangedListener() {
                    @Override
                    public void onCheckStateChanged(boolean isChecked) {
                        if (isChecked) {
                            rlInfo.setVisibility(View.GONE);
                            lvChild.setVisibility(View.VISIBLE);
                        } else {
                            rlInfo.setVisibility(View.VISIBLE);
                            lvChild.setVisibility(View.GONE);
                        }
                    }
                });

            }
        }
    }

    /**
     * 监听列表刷新行为
     */
    private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {

        @Override
        public void onRefresh() {
            // Set even when the load is deferred, so whichever load finishes next ends the refresh
            // indicator.
            isRefreshing = true;
            if (isReading) {//正在加载时，待加载结束后再刷新
                isRefreshPending = true;
                return;
            }
            nowLoadedPage = 1;//刷新列表，需要重置分页控制器为第一页
            loadInfo(nowLoadedPage);
        }

        @Override
        public void onLoading() {
            // Next-page requests are ignored without touching the page counter when all data is
            // loaded or a load is running.
            if (!cwService.isLoadingAll() && !isReading) {
                lvContent.showLoadingView();//上拉显示加载动画
                //如果当前没有加载所有信息，并且没有正在加载信息的情况下，加载更新
                nowLoadedPage++;
                loadInfo(nowLoadedPage);
            }
        }
    }
}
