/*
 * Shows a pull-to-refresh grid of visitors for the user whose id arrives in the "uid" intent
 * extra, 40 per page. onCreate wires the views and starts GetDataTask, which fetches page 1 off
 * the UI thread and replaces the shared fkinfos list. A pull-down reruns GetDataTask, and a
 * pull-up runs GetLoadData, which appends the next page. Both tasks share page, count and fkinfos
 * with the activity. The adapter reads fkinfos directly, so the list is only changed in
 * onPostExecute and each change is followed by notifyDataSetChanged.
 */
package com.bravario.worlducwechat.bravario.wechat.base.otherindex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.fk.FkinfoService;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.FkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友用户查看访客列表
 *
 */
public class OtherFkActivity extends Activity {

    private OtherFkAdapter adapter;
    public static int for_page_count;
    /**
     * These two static totals are never assigned in this class; whatever they hold when a load
     * completes is written into the header texts.
     */
    public static String record_count;//用户总浏览量
    public static String todaycount;//用户当日浏览量
    private String uid;//用户id
    private FkinfoService fkservice;//访客服务接口
    private List<FkInfo> fkinfos;//用户访客详情列表
    private TextView tv_record_count;//用户总浏览量文本
    private TextView tv_todaycount;//用户当日浏览量文本
    private FrameLayout pageDynamic_flLoading;//加载中提示布局
    private Handler mHandler = new Handler();//用于延迟执行UI操作
    private PullToRefreshGridView mPullRefreshGridView;//访客刷新显示控件
    private GridView mGridView;//刷新控件绑定的gridview
    private int page;//当前页码
    private int count;//每页数据条数
    private ImageView otherfk_back_img;//返回按键

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fk_other_activity);
        PhoneInfo.setStatusBarColor(this,getResources().getColor(R.color.titleWhite));
        tv_record_count = (TextView) findViewById(R.id.tv_record_count);
        tv_todaycount = (TextView) findViewById(R.id.tv_todaycount);
        pageDynamic_flLoading = (FrameLayout) findViewById(R.id.pageDynamic_flLoading);
        otherfk_back_img = (ImageView) findViewById(R.id.otherfk_back_img);
        otherfk_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        uid = getIntent().getStringExtra("uid");
        // Paging starts at page 1 with 40 items a page, so the five-page cap in onPullUpToRefresh
        // limits the grid to 200 visitors.
        page = 1;
        count = 40;
        // This same list instance is handed to the adapter below, so the tasks must change its
        // contents and must not reassign the field.
        fkinfos = new ArrayList<FkInfo>();
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        new GetDataTask().execute(uid);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // page is raised before the fetch because GetLoadData reads this field; on
                        // failure GetLoadData lowers it again.
                        page += 1;
                        // 最多加载5页
                        if (page <= 5) {

                            new GetLoadData().execute();

                        } else {
                            // Past the cap no request is made, but onRefreshComplete must still be
                            // called or the grid stays in its refreshing state.
                            mPullRefreshGridView.onRefreshComplete();
                        }

                    }

                });
        adapter = new OtherFkAdapter(OtherFkActivity.this, fkinfos, R.layout.fk_item_image);
        mGridView.setAdapter(adapter);

        // Initial load; the loading overlay stays visible until this load or a later pull-down
        // succeeds.
        new GetDataTask().execute(uid);

    }

    //访客刷新异步操作
    private class GetDataTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Filled on the background thread and read only in onPostExecute on the UI thread.
         */
        List<FkInfo> refreshinfos;

        @Override
        protected Boolean doInBackground(String... params) {
            fkservice = new FkinfoService();
            try {
                // Resetting page here means a pull-down after several pull-ups restarts paging
                // from page 1.
                page = 1;
                refreshinfos = fkservice.getfordata(count, params[0], page);
                // A null result from the service is treated the same as an exception, so both show
                // the network-error toast.
                if (refreshinfos == null) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Replaces rather than appends, so a refresh drops every page that earlier
                // pull-ups added.
                fkinfos.clear();
                fkinfos.addAll(refreshinfos);
                adapter.notifyDataSetChanged();
                mPullRefreshGridView.onRefreshComplete();
                tv_record_count.setText("总浏览量：" + record_count);
                tv_todaycount.setText("今日浏览量：" + todaycount);
                // The overlay is hidden only on success; a failed first load leaves it showing
                // along with the toast.
                pageDynamic_flLoading.setVisibility(View.GONE);
            } else {
                mPullRefreshGridView.onRefreshComplete();
                Toast.makeText(OtherFkActivity.this,
                        "网络环境异常", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }

    }

    //访客加载更多异步操作
    private class GetLoadData extends AsyncTask<Void, Void, List<FkInfo>> {
        List<FkInfo> loadinfos;

        @Override
        protected List<FkInfo> doInBackground(Void... params) {
            fkservice = new FkinfoService();
            try {
                // Uses the page already incremented by onPullUpToRefresh, for example 2 on the
                // first pull-up.
                loadinfos = fkservice.getfordata(count, uid, page);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return loadinfos;
        }

        @Override
        protected void onPostExecute(List<FkInfo> result) {
            // A null here covers both an exception in doInBackground and the service returning
            // null.
            if (result != null) {
                fkinfos.addAll(loadinfos);
                adapter.notifyDataSetChanged();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Selects the item 50 places before the end: after page 2 there are 80
                        // items, so position 30 is selected.
                        mGridView.setSelection(fkinfos
                                .size() - 50);
                    }
                }, 10);
                mPullRefreshGridView.onRefreshComplete();
                tv_record_count.setText("总浏览量：" + record_count);
                tv_todaycount.setText("今日浏览量：" + todaycount);
            } else {
                // Undoing the increment makes the next pull-up request the same failed page again
                // instead of skipping it.
                page -= 1;
                mPullRefreshGridView.onRefreshComplete();
                Toast.makeText(OtherFkActivity.this,
                        "网络环境异常", Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

    }
}
