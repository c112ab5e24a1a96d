/*
 * Searches courses by keyword and shows the results in a paged list with pull-to-refresh. An IME
 * search action calls searchData, which resets the paging state and calls loadInfo. loadInfo runs
 * loadOnlineData on a new thread; that fetches one page from the service and posts a runnable to
 * the main thread, which merges the page into dataLists and updates the loading views. The result
 * list, service, page number and keyword are static, so they outlive a single activity instance,
 * and searchSeq lets a newer search discard an older load's results. Tapping a row opens
 * MoocCourseActivity with that course's ID.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ClearEditText;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MoocSearchActivity extends Activity {

    private LinearLayout llbtnBack;
    private ClearEditText etSearch;
    private RefreshListView lvContent;
    private ListAniImageView flLoading;
    private TextView tvLoadingInfo;

    /**
     * Static, so it is shared by every instance; initData treats null as the first entry and
     * otherwise keeps the earlier results on screen.
     */
    public static List<MoocCourseInfo> dataLists;
    private static MoocService cwService;
    private CommonAdapter<MoocCourseInfo> adapter;
    /**
     * Set by onRefresh on the main thread, then read and cleared on the loader thread once the
     * load attempt ends.
     */
    private boolean isRefreshing = false;
    private MoocCourseInfo nowOpETD;
    private boolean isReading = false;
    /**
     * Last page requested, counting from 1; onLoading raises it before loading, and a failed load
     * rolls it back.
     */
    private static int nowLoadedPage = 1;
    private static String key;
    /**
     * Raised by each new search; each load captures the value at its start, and its results or
     * failure are applied only if the value is still the same. Declared volatile because the
     * loader thread reads it.
     */
    private volatile int searchSeq = 0;


    /**
     * Created as a field during activity construction, so its messages and posted runnables are
     * handled on the main thread even when sent from the loader thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("网络连接异常", MoocSearchActivity.this);
                    lvContent.hiddenLoadBar();
                    // If nothing has loaded yet, the spinner is replaced by the no-data text so
                    // the screen is not left empty.
                    if (dataLists.size() <= 0) {
                        flLoading.setVisibility(View.GONE);
                        tvLoadingInfo.setVisibility(View.VISIBLE);
                        tvLoadingInfo.setText("暂无数据");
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mooc_activity_search);
        // 设置状态栏背景颜色
        PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleBlue));
        initView();
        initData();
    }


    private void initView() {
        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        flLoading = (ListAniImageView) findViewById(R.id.flLoading);
        tvLoadingInfo = (TextView) findViewById(R.id.tvLoadingInfo);
        lvContent = (RefreshListView) findViewById(R.id.mooc_index_lvContent);
        etSearch = (ClearEditText) findViewById(R.id.mooc_index_etSearch);

        // 实现监听接口
        lvContent.setOnListViewOPListener(new ListViewOPListener());
        // 设置item单击事件监听器
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped course is kept in nowOpETD, and its ID is the only value passed to
                // the course screen.
                nowOpETD = (MoocCourseInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(MoocSearchActivity.this, MoocCourseActivity.class);
                intent.putExtra("infoId", nowOpETD.getID());
                startActivityForResult(intent, 1);
            }
        });

        // 声明监听器
        ClickListener clickListener = new ClickListener();
        llbtnBack.setOnClickListener(clickListener);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves the
                // event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchData(v.getText().toString());
                }
                return false;
            }
        });
    }


    private void initData() {
        // Created once and kept in a static field, so later instances reuse the same service.
        if (cwService == null) {
            cwService = new MoocService();
        }
        // 创建adpter
        adapter = new CourseListAdapter(MoocSearchActivity.this, dataLists,
                R.layout.mooc_item_index_hotcourse);
        // 设置为ListView填充adpter
        lvContent.setAdapter(adapter);
        // 首次进入时提示输入关键字
        if (dataLists == null) {
            // First entry: the list is created here, after the adapter was built with the old null
            // value, and the user is asked for a keyword instead of seeing a spinner.
            nowLoadedPage = 1;
            dataLists = new ArrayList<MoocCourseInfo>();
            flLoading.setVisibility(View.GONE);
            tvLoadingInfo.setVisibility(View.VISIBLE);
            tvLoadingInfo.setText("输入关键字搜索数据");
        } else {
            // Returning with results from an earlier instance, so they stay visible without a new
            // fetch.
            flLoading.setVisibility(View.GONE);
        }
    }

    private void searchData(String text) {
        // When StringUtil.emptyObject reports the text as empty, nothing happens and the current
        // results stay.
        if (!StringUtil.emptyObject(text)) {
            dataLists.clear();
            adapter.notifyDataSetChanged();
            flLoading.setVisibility(View.VISIBLE);
            tvLoadingInfo.setVisibility(View.GONE);
            lvContent.setSelection(0);
            nowLoadedPage = 1;
            key = text;
            // Raising the sequence makes any load still running drop its results when they arrive.
            searchSeq++;
            // Cleared so that loadInfo does not drop this search because an older load is still
            // marked as running.
            isReading = false;
            loadInfo(nowLoadedPage);
            InputMethodManager imm = (InputMethodManager) getSystemService(MoocSearchActivity.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(lvContent.getWindowToken(), 0);//隐藏键盘
            }
        }
    }

    /**
     * Starts at most one load at a time. isReading is cleared by the main-thread runnable posted
     * from loadOnlineData once results are applied, in the catch below if the fetch throws, or by
     * a new search. A page or refresh request made while a load is running is dropped, not
     * queued; a new search starts at once and the older load's results are discarded.
     */
    private void loadInfo(final int page) {
        if (!isReading) {
            isReading = true;
            // Captured before the thread starts so the thread can tell whether a newer search has
            // replaced it.
            final int seq = searchSeq;
            new Thread() {
                public void run() {
                    try {
                        loadOnlineData(page, seq);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure changes the shared state only if this load is still current;
                        // otherwise the newer search owns isReading and the page number.
                        if (seq == searchSeq) {
                            // Undoes onLoading's increment: if page 3 fails, nowLoadedPage goes
                            // back to 2, so the next scroll to the end asks for page 3 again. A
                            // failed page 1 leaves the counter at 1.
                            if (page > 1 && nowLoadedPage == page) {
                                nowLoadedPage = page - 1;
                            }
                            isReading = false;
                            handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                        }
                    }
                    // After a refresh, whether it succeeded or failed, the indicator is closed
                    // after a one-second pause; the posted results may or may not have been
                    // applied by then.
                    if (isRefreshing) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        isRefreshing = false;
                        handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
                    }

                }
            }.start();
        }
    }


    private void loadOnlineData(final int page, final int seq) throws Exception {
        // Runs on the loader thread and reads the static key at call time; an exception here goes
        // to the catch in loadInfo.
        final List<MoocCourseInfo> newDatas = cwService.searchCourse(page, key);
        // End-of-data is signalled as soon as the service reports it, before this page's results
        // are posted.
        if (cwService.isLoadingAll()) {
            handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // A newer search started while this page was loading, so its results are dropped
                // and isReading is left to the newer load.
                if (seq != searchSeq) {
                    return;
                }
                // Page 1, from either a search or a refresh, replaces the list instead of
                // appending to it.
                if (page == 1) {
                    dataLists.clear();
                }
                if (newDatas != null) {
                    dataLists.addAll(newDatas);
                }
                if (dataLists.size() <= 0) {
                    flLoading.setVisibility(View.GONE);
                    tvLoadingInfo.setVisibility(View.VISIBLE);
                    tvLoadingInfo.setText("暂无数据");
                } else {
                    flLoading.setVisibility(View.GONE);
                    tvLoadingInfo.setVisibility(View.GONE);
                }
                adapter.onDataChange(dataLists);
                // Released only after the page is in the list, so onLoading cannot request the
                // next page before this one is shown.
                isReading = false;
            }
        });

    }


    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llbtnBack:
                    finish();
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * 监听listview.
     */
    private final class ListViewOPListener implements
            RefreshListView.OnListViewOPListener {

        @Override
        public void onRefresh() {
            // A load is already running, so the pull indicator is closed at once and this refresh
            // is dropped.
            if (isReading) {
                lvContent.notifyRefreshFinished();
                return;
            }
            // Restarting at page 1 makes loadOnlineData clear the list, so the refreshed results
            // replace the old ones.
            nowLoadedPage = 1;
            isRefreshing = true;
            loadInfo(nowLoadedPage);
        }

        @Override
        public void onLoading() {
            // No more pages are requested after the service reports that everything is loaded, and
            // none while a load is running.
            if (!cwService.isLoadingAll() && !isReading) {
                lvContent.showLoadingView();
                nowLoadedPage++;
                loadInfo(nowLoadedPage);
            }
        }

    }

    /**
     * 列表适配器
     */
    private class CourseListAdapter extends CommonAdapter<MoocCourseInfo> {

        public CourseListAdapter(Context context, List<MoocCourseInfo> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, MoocCourseInfo data) {
            // The learner count is shown with the suffix "人学习" added after the number.
            holder.setText(R.id.mooc_item_tvTitle, data.getCourseName())
                    .setText(R.id.mooc_item_tvNum, data.getStudyCount() + "人学习");
            ImageView ivImg = (ImageView) holder.getView(R.id.mooc_item_ivImg);
            GlobalSet.showLogoImg(data.getCoursePic(), ivImg);
            setStartShow(holder, data.getStarNum());
        }

        /**
         * Hides all five star views first, so no star shown by an earlier call on the same views
         * stays visible, then shows the first starNum of them.
         */
        private void setStartShow(ViewHolder holder, int starNum) {
            ImageView mooc_item_ivStar1 = (ImageView) holder.getView(R.id.mooc_item_ivStar1);
            ImageView mooc_item_ivStar2 = (ImageView) holder.getView(R.id.mooc_item_ivStar2);
            ImageView mooc_item_ivStar3 = (ImageView) holder.getView(R.id.mooc_item_ivStar3);
            ImageView mooc_item_ivStar4 = (ImageView) holder.getView(R.id.mooc_item_ivStar4);
            ImageView mooc_item_ivStar5 = (ImageView) holder.getView(R.id.mooc_item_ivStar5);
            mooc_item_ivStar1.setVisibility(View.GONE);
            mooc_item_ivStar2.setVisibility(View.GONE);
            mooc_item_ivStar3.setVisibility(View.GONE);
            mooc_item_ivStar4.setVisibility(View.GONE);
            mooc_item_ivStar5.setVisibility(View.GONE);
            // For example, starNum 3 shows stars 1 to 3 and leaves 4 and 5 hidden; 0, a negative
            // value or anything above 5 leaves every star hidden.
            switch (starNum) {
                case 1:
                    mooc_item_ivStar1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mooc_item_ivStar1.setVisibility(View.VISIBLE);
                    mooc_item_ivStar2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mooc_item_ivStar1.setVisibility(View.VISIBLE);
                    mooc_item_ivStar2.setVisibility(View.VISIBLE);
                    mooc_item_ivStar3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mooc_item_ivStar1.setVisibility(View.VISIBLE);
                    mooc_item_ivStar2.setVisibility(View.VISIBLE);
                    mooc_item_ivStar3.setVisibility(View.VISIBLE);
                    mooc_item_ivStar4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    mooc_item_ivStar1.setVisibility(View.VISIBLE);
                    mooc_item_ivStar2.setVisibility(View.VISIBLE);
                    mooc_item_ivStar3.setVisibility(View.VISIBLE);
                    mooc_item_ivStar4.setVisibility(View.VISIBLE);
                    mooc_item_ivStar5.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

    }

}
