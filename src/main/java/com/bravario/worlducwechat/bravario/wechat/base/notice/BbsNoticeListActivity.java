/*
 * Lists bulletin notices page by page. It starts from the list object returned by
 * NoticeInfoManager and edits it in place, then a worker thread fetches page 1; each fetched page
 * is appended on the UI thread, and page 1 first clears the list. isReading allows one fetch at a
 * time, isRefreshing makes a pull-to-refresh close its header after the load, and isDataLast stops
 * load-more once the service reports everything loaded. Tapping a row marks it read and opens the
 * detail screen for a result; result 111 removes that row.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.List;

public class BbsNoticeListActivity extends Activity {

    private LinearLayout llbtnBack;
    private RefreshListView lvContent;
    private FrameLayout flLoading;

    private BbsNoticeListAdapter adapter;

    private NoticeService noticeService;
    private List<BbsNoticeInfo> dataList;
    /**
     * One-based page counter. onRefresh resets it to 1, and onLoading raises it before calling
     * loadInfo.
     */
    private int nowLoadPage = 1;
    /**
     * Set only by onRefresh and cleared by the worker once the load ends, whether it succeeded or
     * failed.
     */
    private boolean isRefreshing = false;

    private BbsNoticeInfo nowOPBbs;// 当前选中的查看的通知
    /**
     * Guards against overlapping fetches. loadInfo sets it before starting the thread, and it is
     * cleared on the UI thread once a page is in the list, or on the worker thread after a
     * failure.
     */
    private boolean isReading = false;
    private boolean isDataLast = false;

    /**
     * The adapter also gets this handler and posts its delete results to it, so both classes
     * change the list only on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.LOADING_ALL_COMPLETE:
                    lvContent.hiddenLoadBar();
                    break;
                case Global.REFRESHING_COMPLETE:// 刷新结束
                    lvContent.notifyRefreshFinished();
                    break;
                case Global.NET_EXCEPTION_CODE:// 网络异常
                    Toast.makeText(BbsNoticeListActivity.this, "网络异常，请稍后重试", 0).show();
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.notice_activity_bbs_list);
        PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

        llbtnBack = (LinearLayout) findViewById(R.id.notice_bbs_llbtnBack);
        lvContent = (RefreshListView) findViewById(R.id.notice_bbs_lvContent);
        flLoading = (FrameLayout) findViewById(R.id.notice_bbs_flLoading);

        llbtnBack.setOnClickListener(new ClickListener());

        initData();
    }

    private void initData() {
        noticeService = new NoticeService();

        dataList = NoticeInfoManager.getInstance().getBbsList();

        adapter = new BbsNoticeListAdapter(BbsNoticeListActivity.this, dataList, handler, noticeService);
        lvContent.setAdapter(adapter);
        lvContent.setOnListViewOPListener(new ListViewOPListener());
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped notice is kept in nowOPBbs so onActivityResult knows which row to
                // remove if the detail screen deletes it.
                BbsNoticeInfo bbsNi = (BbsNoticeInfo) parent.getItemAtPosition(position);

                nowOPBbs = bbsNi;

                Intent intent = new Intent(BbsNoticeListActivity.this, BbsNoticeDetailActivity.class);
                intent.putExtra("title", bbsNi.getTitle());
                intent.putExtra("content", bbsNi.getContent());
                intent.putExtra("name", bbsNi.getSenderName());
                intent.putExtra("uid", bbsNi.getSenderId());
                intent.putExtra("headImg", bbsNi.getSenderHeadNavPath());
                intent.putExtra("time", bbsNi.getNotiTime());
                intent.putExtra("notiId", bbsNi.getNotiSvrId());
                intent.putExtra("isSecret", bbsNi.isSecret());

                // onActivityResult checks only resultCode, so request code 1 is not examined
                // there.
                startActivityForResult(intent, 1);

                // The notice is marked read right after launch, and notifyDataSetChanged makes the
                // adapter hide its new flag.
                bbsNi.setRead(true);
                adapter.notifyDataSetChanged();
            }
        });

        // 开始异步加载网络数据
        nowLoadPage = 1;
        loadInfo(nowLoadPage);
    }

    private void loadInfo(final int page) {
        // A call made while a fetch is running is dropped, with no queueing.
        if (!isReading) {
            isReading = true;
            new Thread() {
                public void run() {
                    try {
                        loadOnlineData(page);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After a failure the page counter, already advanced on load more, is
                        // stepped back, so that page is requested again on the next scroll.
                        if (page > 1 && nowLoadPage == page) {
                            nowLoadPage = page - 1;
                        }
                        isReading = false;
                        handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                    }

                    // This step runs after success and after failure, so a pull-to-refresh always
                    // closes. The one-second sleep delays REFRESHING_COMPLETE by at least that
                    // long.
                    if (isRefreshing) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        isRefreshing = false;
                        handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
                    }
                };
            }.start();
        }
    }

    /**
     * Exceptions thrown here reach the catch in loadInfo, and the list is left untouched.
     */
    private void loadOnlineData(final int page) throws Exception {
        final List<BbsNoticeInfo> newNotice = noticeService.getBBSNoticeListByPage(page);

        // 数据是否已经加载到底部了
        if (noticeService.isLoadingAll()) {
            isDataLast = true;
            handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
        } else {
            isDataLast = false;
        }

        // The list changes are posted to the UI thread because the adapter's data may only change
        // there. isReading is cleared in the same step, so no new fetch can start before this page
        // is in the list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Page 1 comes from the first load or from a refresh, so its results replace the
                // old entries instead of being appended.
                if (page == 1) {
                    dataList.clear();
                }
                dataList.addAll(newNotice);

                adapter.refreshAll(dataList);
                isReading = false;
                loadingViewDisplay();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 111) {
            // remove matches by equals against the notice saved on tap, and does nothing if it is
            // no longer in the list.
            dataList.remove(nowOPBbs);

            adapter.notifyDataSetChanged();
        }
    }

    private void loadingViewDisplay() {
        // flLoading stays visible whenever the list is empty, for example after a page 1 that
        // returned nothing.
        if (dataList.size() > 0) {
            flLoading.setVisibility(View.GONE);
        } else {
            flLoading.setVisibility(View.VISIBLE);
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.notice_bbs_llbtnBack:
                    // 执行返回操作
                    finish();
                    break;
            }
        }
    }

    private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {

        @Override
        public void onRefresh() {
            // When a fetch is already running, the refresh header is closed at once instead of
            // waiting for that fetch.
            if (isReading) {
                lvContent.notifyRefreshFinished();
                return;
            }
            nowLoadPage = 1;
            isRefreshing = true;
            loadInfo(nowLoadPage);
        }

        @Override
        public void onLoading() {
            if (!isDataLast && !isReading) {
                // 执行加载更多
                lvContent.showLoadingView();

                // Example: with page 2 loaded, this requests page 3. If that fetch fails, loadInfo
                // steps the counter back to 2.
                nowLoadPage++;
                loadInfo(nowLoadPage);
            }
        }

    }
}
