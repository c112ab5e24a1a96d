/*
 * Shows the courses published by one user in a pull-to-refresh list that loads one page at a time.
 * The user's id, name, English name and head image come from the launching Intent. Each load runs
 * on a new worker thread that calls getUserPubCourse, then posts the merge into courseList back to
 * the UI thread through handler; refresh-done, all-loaded and network-error signals travel through
 * the same handler. The isReading flag is shared by the worker thread and the list callbacks, so
 * only one load runs at a time, while nowLoadedPage records the last page asked for. Tapping a row
 * opens MoocCourseActivity for that course.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 作者发布的课程列表
 */
public class MoocAuthorListActivity extends Activity {
    public static List<MoocCourseInfo> dataLists;//数据列表，定义为静态变量
    private final List<MoocCourseInfo> courseList = new ArrayList<MoocCourseInfo>();//本页面的数据列表
    private MoocService cwService;
    /**
     * isReading is set by loadInfo and cleared either in the posted UI runnable after a page is
     * merged or in the worker's catch block. isRefreshing is set only by onRefresh and cleared by
     * the worker after its one-second delay.
     */
    private boolean isRefreshing = false, isReading = false;//分别是 刷新数据标志和正在读取标志
    /**
     * Highest page requested so far, starting at 1; onLoading advances it before a load, and a
     * failed load of a later page moves it back one.
     */
    private int nowLoadedPage = 1;//当前已经读取页面
    private RefreshListView lvContent;//列表数据
    private CourseListAdapter adapter;//列表adapter
    /**
     * Last course the user tapped; set just before MoocCourseActivity is started for it.
     */
    private MoocCourseInfo nowOpETD;//当前操作实体
    private BravarioFaceView faceView;//表情显示
    private LinearLayout llbtnBack;//返回
    private ImageView ivHeadImg;//头像
    private TextView tvName,//名字
            tvEName;//英文名字

    /**
     * Author id read from the Intent extra "uid", 0 when absent, and passed to every
     * getUserPubCourse call.
     */
    private int uid;

    /**
     * 接受数据
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.REFRESHING_COMPLETE:
                    lvContent.notifyRefreshFinished();
                    break;
                case Global.LOADING_ALL_COMPLETE:
                    lvContent.hiddenLoadBar();
                    break;
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("网络连接异常", MoocAuthorListActivity.this);
                    lvContent.hiddenLoadBar();
                    // The failure face is shown only when nothing has loaded yet; a failed later
                    // page leaves the loaded rows in place and only shows the toast.
                    if (courseList.size() < 1) {//如果第一次读取就失败
                        faceView.setVisibility(View.VISIBLE);
                        faceView.setFailed();
                        faceView.setMsg("载入失败，请刷新尝试...");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    @TargetApi(19)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings are applied before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.mooc_activity_author);
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        lvContent = (RefreshListView) findViewById(R.id.mooc_index_lvContent);
        faceView = (BravarioFaceView) this.findViewById(R.id.faceView);
        llbtnBack = (LinearLayout) this.findViewById(R.id.llbtnBack);
        ivHeadImg = (ImageView) findViewById(R.id.mooc_index_ivHeadImg);
        tvName = (TextView) findViewById(R.id.mooc_index_tvName);
        tvEName = (TextView) findViewById(R.id.mooc_index_tvEName);

        llbtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

        uid = getIntent().getIntExtra("uid", 0);
        tvName.setText(getIntent().getStringExtra("name"));
        // The Intent's head image, name and English name are shown at once, before any course data
        // is fetched.
        UserInfo.setNetHead(getIntent().getStringExtra("headImg"), ivHeadImg);
        GlobalSet.setIntoIndex(tvName, this, uid);
        String eName = getIntent().getStringExtra("eName");
        // A missing English name hides the view entirely rather than leaving an empty line.
        if (eName != null){
            tvEName.setText(eName);
        }else{
            tvEName.setVisibility(View.GONE);
        }

        cwService = new MoocService();

        // The adapter is built with this screen's own list, which is filled through onDataChange
        // in loadOnlineData.
        adapter = new CourseListAdapter(this, courseList, R.layout.mooc_item_index_hotcourse);
        lvContent.setAdapter(adapter);
        lvContent.setOnListViewOPListener(new ListViewOPListener());
        lvContent.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                nowOpETD = (MoocCourseInfo) parent.getItemAtPosition(position);
                Intent i = new Intent(MoocAuthorListActivity.this,
                        MoocCourseActivity.class);
                i.putExtra("infoId", nowOpETD.getID());
                // The chosen course's ID is passed under "infoId", and the screen is started with
                // request code 1.
                startActivityForResult(i, 1);
            }
        });

        // The load bar is hidden until a scroll-triggered load shows it again in onLoading.
        lvContent.hiddenLoadBar();
        // Each screen keeps its own list; the static field points at the most recent one.
        dataLists = courseList;
        nowLoadedPage = 1;
        loadInfo(nowLoadedPage);
    }

    /**
     * 加载信息
     */
    private void loadInfo(final int page) { //page 只读取单页
        // Only one request runs at a time; a call made while another is reading is dropped.
        if (isReading)
            return;
        isReading = true;

        // A new thread per load keeps the blocking network call off the UI thread; all view
        // changes go back through handler.
        new Thread() {
            @Override
            public void run() {
                try {
                    loadOnlineData(page);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a later page is rolled back, and only while the counter still names it:
                    // if page 3 fails with nowLoadedPage at 3, it becomes 2, so the next scroll
                    // requests 3 again. Page 1 is never rolled back.
                    if (page > 1 && nowLoadedPage == page) {
                        nowLoadedPage = page - 1;
                    }
                    isReading = false;
                    handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                }
                // This also runs after a failed load, so a pull-to-refresh indicator is always
                // closed. The one-second sleep keeps it visible at least that long after the fetch
                // returns.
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

    /**
     * 加载Mooc在线中数据
     */
    private void loadOnlineData(final int page) throws Exception {

        // Blocking call on the worker thread; any exception it throws goes up to the catch in
        // loadInfo, and nothing is posted to the UI.
        final List<MoocCourseInfo> newDatas = cwService.getUserPubCourse(uid, page);

        // Checked after the fetch, so the load bar is hidden as soon as the service says this page
        // was the last.
        if (cwService.isLoadingAll()) {
            handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
        }

        handler.post(new Runnable() {

            @Override
            public void run() {

                // Page 1 is either the first load or a refresh, so the old rows are replaced
                // rather than appended to, and any failure face from an earlier attempt is hidden.
                if (page == 1) {//加载首页[可能是刷新了]
                    faceView.setVisibility(View.GONE);
                    courseList.clear();
                }
                // A null result adds nothing, but the adapter is still notified and isReading is
                // still cleared, so loading can continue.
                if (newDatas != null)
                    courseList.addAll(newDatas);
                adapter.onDataChange(courseList);
                // isReading is cleared only after the rows are merged on the UI thread, so a new
                // load cannot start while a previous page is still pending.
                isReading = false;
            }
        });
    }

    /**
     * Listview滑动监听
     */
    private final class ListViewOPListener implements
            RefreshListView.OnListViewOPListener {

        @Override
        public void onRefresh() {
            // A refresh pulled during a running load is dropped, and its indicator is closed at
            // once so it does not spin forever.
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

            // A scroll to the bottom starts a load only while the service still reports more pages
            // and no other load is running.
            if (!cwService.isLoadingAll() && !isReading) {
                lvContent.showLoadingView();
                // The page counter is advanced before the load and is rolled back on failure,
                // so a failed page is requested again on the next scroll.
                nowLoadedPage++;
                loadInfo(nowLoadedPage);
            }

        }
    }

    /**
     * 课程适配器
     */
    private class CourseListAdapter extends CommonAdapter<MoocCourseInfo> {

        public CourseListAdapter(Context context, List<MoocCourseInfo> data,
                                 int layoutId) {
            super(context, data, layoutId);
        }

        /**
         * 填充单元格信息
         */
        @Override
        public void convert(ViewHolder holder, MoocCourseInfo data) {
            holder.setText(R.id.mooc_item_tvTitle, data.getCourseName())
                    .setText(R.id.mooc_item_tvNum, data.getStudyCount() + "人学习");

            ImageView ivImg = (ImageView) holder.getView(R.id.mooc_item_ivImg);
            GlobalSet.showLogoImg(data.getCoursePic(), ivImg);

            setStartShow(holder, data.getStarNum());
        }

        /**
         * 设置星级图片显示
         */
        private void setStartShow(ViewHolder holder, int starNum) {
            // Every star is hidden first, then the first starNum are shown, so each row's stars
            // depend only on this course. For example, starNum 3 shows stars 1 to 3 and hides 4
            // and 5, while 0, negative values or anything above 5 show no stars.
            ImageView mooc_item_ivStar1 = (ImageView) holder
                    .getView(R.id.mooc_item_ivStar1);
            ImageView mooc_item_ivStar2 = (ImageView) holder
                    .getView(R.id.mooc_item_ivStar2);
            ImageView mooc_item_ivStar3 = (ImageView) holder
                    .getView(R.id.mooc_item_ivStar3);
            ImageView mooc_item_ivStar4 = (ImageView) holder
                    .getView(R.id.mooc_item_ivStar4);
            ImageView mooc_item_ivStar5 = (ImageView) holder
                    .getView(R.id.mooc_item_ivStar5);

            mooc_item_ivStar1.setVisibility(View.GONE);
            mooc_item_ivStar2.setVisibility(View.GONE);
            mooc_item_ivStar3.setVisibility(View.GONE);
            mooc_item_ivStar4.setVisibility(View.GONE);
            mooc_item_ivStar5.setVisibility(View.GONE);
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
