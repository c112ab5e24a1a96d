/*
 * Shows a paged list of video summaries, filling it at once from the local SQLite cache and then,
 * when the network is up, reloading it from the server and writing online results back to the
 * cache. Each later load runs on a background thread started by loadInfo. The isLoading flag
 * allows one load at a time, and isReloadWaiting holds back a first-page request that arrives
 * during a load. Results reach the UI thread either as posted changeShowData calls or as numbered
 * messages to handler. A columns popup switches between all content and one second-level column,
 * which changes the loader that loadInfo picks. Results from the detail screen remove items and
 * adjust column counts.
 */
package com.bravario.worlducwechat.bravario.wechat.base.video;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnService;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnsPopupWindow;
import com.bravario.worlducwechat.bravario.wechat.base.columns.DBColumnInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.model.VideoBriefInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

import java.util.List;

public class VideoListActivity extends Activity {
    private LinearLayout llbtnBack, llBtnTitle;
    private TextView tvBtnTitle, tvNavigation;
    private ImageView ivTitle;
    private RelativeLayout rlMask;
    private RefreshListView lvVideo;
    private View topBorder;
    private ColumnsPopupWindow cPopupWindow;
    /**
     * First-level columns, each holding its child columns; replaced as a whole by online column
     * loads and read by initColumns and onActivityResult.
     */
    private SparseArray<ColumnInfo> columnInfos;
    /**
     * Set only in initData when the network is up, and used once there to choose loadOnlineAllData
     * over loadInfo.
     */
    private boolean isFirstLoading = false;
    private boolean popupIsOpen = false;
    /**
     * List shown by the adapter; loadOnlineAllData replaces it with a new list, and message 0
     * passes the current reference back to the adapter.
     */
    private List<VideoBriefInfo> vidBrInfos;
    private VideoListAdapter vliAdapter;
    /**
     * 1-based page number; a database page p starts at offset (p - 1) * 20.
     */
    private int nowLoadPage = 1;
    private boolean isLoading = false; // 是否加载中
    private VideoService videoService;
    private ColumnService columnService;
    private boolean isModeDBorOL = true; // 读取模式，true：本地数据库读取，false：在线读取
    private boolean isDataLast = false; // 是否读取到最后一页
    private boolean isRefreshing = false; // 是否进入了刷新
    private boolean isColumnIdLoad = false; // 是否根据Id加载，区分栏目加载和全部加载
    private boolean isReloadWaiting = false; // 加载中又请求了第一页,当前加载结束后重新加载
    private int nowLoadColumnId = -1; // 栏目加载时的栏目ID

    private UserInfo userInfo;

    /**
     * Set on item click, before the detail screen starts, so onActivityResult can match the
     * returned id against it.
     */
    private VideoBriefInfo nowLookVideoBriefInfo; // 当前查看视频信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_activity_list);
        PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

        userInfo = UserManager.getInstance().getMyInfo();
        videoService = new VideoService();
        columnService = new ColumnService();
        initView();
        initData();
    }

    private void initView() {
        tvNavigation = (TextView) findViewById(R.id.videolistActivity_navigation);
        lvVideo = (RefreshListView) findViewById(R.id.videolist_lvVideo);
        lvVideo.setOnListViewOPListener(new ListViewOPListener());
        ListviewOnItemClickListener onItemClickListener = new ListviewOnItemClickListener();
        lvVideo.setOnItemClickListener(onItemClickListener);
        tvBtnTitle = (TextView) findViewById(R.id.videolist_tvBtnTitle);
        llbtnBack = (LinearLayout) findViewById(R.id.videolist_llbtnBack);
        rlMask = (RelativeLayout) findViewById(R.id.videolist_rlMask);
        topBorder = findViewById(R.id.videolistActivity_topBorder);
        llBtnTitle = (LinearLayout) findViewById(R.id.videolist_llBtnTitle);
        ivTitle = (ImageView) findViewById(R.id.videolist_ivTitle);

        // 点击事件绑定
        BtnOnClickListener tocListener = new BtnOnClickListener();
        llbtnBack.setOnClickListener(tocListener);
        llBtnTitle.setOnClickListener(tocListener);
    }

    private void initData() {
        // Network state picks the read mode; with no network only the cache is used.
        if (NetUtils.isOpenNetwork(this)) { // 如果网络开启
            isModeDBorOL = false;
            isFirstLoading = true;
        } else {
            isModeDBorOL = true;
            Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
        }
        // 本地数据库获取
        SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
        // The first 20 cached rows (offset 0) are shown at once, even when an online load follows,
        // so the list has content while the request runs.
        vidBrInfos = DBVideoBriefInfoService.getAllVideoBriefInfo(db, 0, 20);
        // Only columns of type 1 are read; the same type is passed to the popup and used for the
        // online column fetch.
        columnInfos = DBColumnInfoService.getListByType(db, 1);
        DBManager.getInstance().closeSQLiteDBObject();

        vliAdapter = new VideoListAdapter(VideoListActivity.this, vidBrInfos, userInfo);
        lvVideo.setAdapter(vliAdapter);

        // Must follow the database read, because the popup is built from columnInfos; message 2
        // builds it again after online columns arrive.
        initColumns(); // 初始化栏目信息，展示弹出菜单

        if (isFirstLoading) { // 如果是首次加载，则新开线程，异步加载
            isFirstLoading = false;
            loadOnlineAllData();
        } else {
            nowLoadPage = 1;
            // Offline, page 1 in database mode only clears isLoading, so the cached rows loaded
            // above stay as the first page.
            loadInfo(nowLoadPage);
        }
    }

    /**
     * 从数据库中加载列表数据
     * 
     * @param page
     *            第几页
     */
    private void loadDBListData(final int page) {
        // Page 1 needs no query, because initData already loaded the first 20 rows.
        if (page == 1) {
            isLoading = false;
        } else {
            SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
            // Example: page 3 reads 20 rows starting at offset 40, that is, rows 41 to 60.
            final List<VideoBriefInfo> nextList = DBVideoBriefInfoService.getAllVideoBriefInfo(db, (page - 1)
                    * 20, 20);
            DBManager.getInstance().closeSQLiteDBObject();

            // An empty page means the end was passed; isLoading is cleared here because
            // changeShowData, which normally clears it, is not called.
            if (nextList.size() == 0) { // 如果已经到最后了，则不必加载
                isDataLast = true;
                isLoading = false;
                handler.sendEmptyMessage(1);
            } else {
                isDataLast = false;
                // The list change is posted so it runs on the UI thread, where the adapter's data
                // may be changed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeShowData(page, nextList);
                    }
                });
            }
        }
    }

    /**
     * 从服务器加载列表信息
     * 
     * @param page
     *            页码
     * @throws Exception
     */
    private void loadOnlineListData(final int page) throws Exception {
        final List<VideoBriefInfo> newList = videoService.getNewVideoBriefInfos(page);
        // isLoadingAll is read after the fetch, so it describes this page's request.
        if (videoService.isLoadingAll()) { // 如果已经加载到最后一页
            isDataLast = true;
            handler.sendEmptyMessage(1);
        } else {
            isDataLast = false;
        }
        // The UI update is posted before the database write, so the list appears without waiting
        // for the transaction.
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeShowData(page, newList);
            }
        });

        // 开启事务，并将数据添加到数据库中
        SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
        db.beginTransaction();
        // Page 1 replaces the whole cache with the newest first page; later pages are appended to
        // it.
        if (page == 1) {
            DBVideoBriefInfoService.deleteAll(db);
        }
        DBVideoBriefInfoService.addListByVidBrInfos(db, newList);
        db.setTransactionSuccessful();
        db.endTransaction();
        DBManager.getInstance().closeSQLiteDBObject();
    }

    /**
     * 从服务器查询选定栏目的数据
     * 
     * @throws Exception
     */
    private void loadOLColumnListData(int columnId, final int page) throws Exception {
        // Column results are only shown, not written to the cache, unlike the all-content loader.
        final List<VideoBriefInfo> newList = videoService.getVideoBriefInfosByColumnId(columnId, page);
        if (videoService.isLoadingAll()) { // 如果已经加载到最后一页
            isDataLast = true;
            handler.sendEmptyMessage(1);
        } else {
            isDataLast = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                changeShowData(page, newList);
            }
        });
    }

    /**
     * Handler消息调用的方法，在线变更数据
     * 
     * @param newListData
     *            新加载到的数据
     */
    private void changeShowData(int page, List<VideoBriefInfo> newListData) {
        // Page 1 replaces the list, so a refresh or a column switch does not append to old rows.
        if (page == 1) {
            vidBrInfos.clear();
        }
        vidBrInfos.addAll(newListData);

        vliAdapter.notifyRefresh(vidBrInfos); // 列表加载
        // Clearing isLoading here, after the list has changed, is what lets the next loadInfo call
        // start a thread.
        isLoading = false;
        if (vidBrInfos.size() > 0) {
            lvVideo.setLoadinforText("已加载全部");
        } else {
            lvVideo.setLoadinforText("该栏目下暂无视频");
        }
    }

    /**
     * 加载信息
     * 
     * @param page
     *            页数
     */
    private void loadInfo(final int page) {
        if (!isLoading) {
            isLoading = true;
            new Thread() {
                public void run() {
                    try {
                        // Column mode is checked first; it is turned on only after a network check
                        // in onTwoLevelColumnsClick.
                        if (isColumnIdLoad) { // 如果是选择栏目，则从对应栏目中加载
                            loadOLColumnListData(nowLoadColumnId, page);
                        } else {
                            if (!isModeDBorOL) {
                                loadOnlineListData(page);
                            } else {
                                loadDBListData(page);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the page counter steps back so the next scroll asks for the
                        // same page again. Example: page 4 fails, nowLoadPage returns to 3, and
                        // the next onLoading asks for 4 again. A counter already reset to 1 is
                        // left alone.
                        if (page > 1 && nowLoadPage == page) {
                            nowLoadPage = page - 1;
                        }
                        isLoading = false;
                        handler.sendEmptyMessage(3);
                    }
                    // Posted after the loader's own posts on the same handler, so it runs after
                    // changeShowData has cleared isLoading, and the deferred page-1 reload can
                    // start.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isReloadWaiting) {
                                isReloadWaiting = false;
                                nowLoadPage = 1;
                                loadInfo(nowLoadPage);
                            }
                        }
                    });
                    // After a pull-to-refresh the thread waits 2 seconds before message 4 closes
                    // the refresh header.
                    if (isRefreshing) { // 如果下拉刷新，则需要进行暂停
                        try {
                            sleep(2000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        isRefreshing = false; // 是否进入了刷新
                        handler.sendEmptyMessage(4);
                    }
                }
            }.start();
        } else if (page == 1) {
            isReloadWaiting = true;
        }
    }

    /**
     * 从在线加载栏目列表，并更新数据库
     */
    private void loadOnlineColumns() {
        // Fetches the columns, waits 2 seconds, hands them to the popup, and then rewrites the
        // cache. If the fetch throws, columnInfos keeps its previous value, and that value is what
        // the popup and cache receive.
        new Thread() {
            public void run() {
                try {
                    columnInfos = columnService.getColumnInfos(1);
                    sleep(2000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "栏目刷新成功", Toast.LENGTH_SHORT).show();
                        cPopupWindow.onRefreshingComplete(columnInfos);
                    }
                });

                SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
                db.beginTransaction();
                // Type-1 columns in the cache are deleted and rewritten, so the stored set matches
                // columnInfos exactly.
                DBColumnInfoService.deleteAllByType(db, 1);
                DBColumnInfoService.addListByColumnInfos(db, columnInfos);
                db.setTransactionSuccessful();
                db.endTransaction();
                DBManager.getInstance().closeSQLiteDBObject();
            }
        }.start();
    }

    /**
     * 在线加载，异步初始化列表
     */
    private void loadOnlineAllData() {
        // Loads page 1 of videos and the column list in sequence. Message 0 rebinds the adapter to
        // the new list, and message 2 rebuilds the popup. Both are then written to the cache in
        // one transaction. Any exception sends message 3, and the cached rows stay on screen.
        new Thread() {
            public void run() {
                try { // 获取视频列表
                    nowLoadPage = 1;
                    vidBrInfos = videoService.getNewVideoBriefInfos(nowLoadPage);
                    handler.sendEmptyMessage(0);
                    // 获取栏目ColumnInfos
                    columnInfos = columnService.getColumnInfos(1);
                    handler.sendEmptyMessage(2);
                    // 如果已经加载完毕
                    if (videoService.isLoadingAll()) {
                        isDataLast = true;
                        handler.sendEmptyMessage(1);
                    } else {
                        isDataLast = false;
                    }


                    // 开启事务，并将数据添加到数据库中
                    SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
                    db.beginTransaction();
                    DBVideoBriefInfoService.deleteAll(db);
                    DBVideoBriefInfoService.addListByVidBrInfos(db, vidBrInfos);
                    DBColumnInfoService.deleteAllByType(db, 1);
                    DBColumnInfoService.addListByColumnInfos(db, columnInfos);
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    DBManager.getInstance().closeSQLiteDBObject();

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * 初始化栏目弹出框
     */
    private void initColumns() {
        // The popup is full width (-1 is the MATCH_PARENT value) and three quarters of the screen
        // height; for example, 1920 px gives 1440 px.
        int windowsHeight = PhoneInfo.getPixelHeight();
        cPopupWindow = new ColumnsPopupWindow(this, -1, windowsHeight * 3 / 4, columnInfos, 1);
        // Dismissal undoes what the title button did on opening: it hides the mask, restores the
        // down arrow, makes the title clickable again and clears popupIsOpen.
        cPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rlMask.setVisibility(View.GONE);
                llBtnTitle.setClickable(true);
                ivTitle.setImageResource(R.drawable.global_arrow_pulldown);
                popupIsOpen = false;
            }
        });
        cPopupWindow.setOnColumnsClickListener(new ThisOnColumnsClickListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 2 is a delete. The item is removed only if its id matches the video last opened.
        // Every child column whose id matches the returned columnId has its content count and the
        // user's video count lowered by one. The popup numbers are refreshed, and the changed
        // column is saved.
        if (resultCode == 2) { // 删除内容返回数据
            int deleteVideoId = data.getIntExtra("deleteVideoId", -1);
            int columnId = data.getIntExtra("columnId", -1);

            if (deleteVideoId > 0) {
                if (deleteVideoId == nowLookVideoBriefInfo.getVideoId()) {
                    vidBrInfos.remove(nowLookVideoBriefInfo);
                    handler.sendEmptyMessage(0);
                    Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                }

                // Only second-level columns are checked; first-level entries are containers for
                // their children.
                for (int i = 0; i < columnInfos.size(); i++) {
                    ColumnInfo olCInfo = columnInfos.valueAt(i);
                    for (int j = 0; j < olCInfo.getChildrenCount(); j++) {
                        ColumnInfo columnInfo = olCInfo.getChildColumns().valueAt(j);
                        if (columnInfo.getColumnId() == columnId) {
                            columnInfo.setContentCount(columnInfo.getContentCount() - 1);
                            int num = userInfo.getUserResource().getVideoNum() - 1;
                            userInfo.getUserResource().setVideoNum(num);
                            cPopupWindow.refreshAllResNum();
                            // 修改数据库
                            DBColumnInfoService.updateByColumnInfo(DBManager.getInstance().getSQLiteDBObject(),
                                    columnInfo, 1);
                            DBManager.getInstance().closeSQLiteDBObject();
                        }
                    }
                }
            }
        } else if (resultCode == 3) { // 排序返回
            cPopupWindow.refreshListviewSort();
        } else if (resultCode == 12) { // 转移至其他栏目
            boolean isTranfer = data.getBooleanExtra("isTranfer", false);
            int tranColumnId = data.getIntExtra("columnId", -2);

            // 如果不是当前栏目，则删除当前列表中数据
            if (isTranfer && nowLoadColumnId > 0 && nowLoadColumnId != tranColumnId) {
                vidBrInfos.remove(nowLookVideoBriefInfo);
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void finish() {
        // Every finish, including the back button, reports result 11 to the caller.
        setResult(11);
        super.finish();
    }

    /**
     * 列表项单击显示明细事件
     */
    private final class ListviewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            nowLookVideoBriefInfo = (VideoBriefInfo) parent.getItemAtPosition(position); // 获取当前选择到的视频信息

            Intent intent = new Intent(VideoListActivity.this, VideoShowActivity.class);
            intent.putExtra("videoId", nowLookVideoBriefInfo.getVideoId());
            intent.putExtra("title", nowLookVideoBriefInfo.getTitle());
            intent.putExtra("commentCount", nowLookVideoBriefInfo.getCommentCount());
            intent.putExtra("picNavPath", nowLookVideoBriefInfo.getPicNavPath());
            // Request code 1; the detail screen's result codes 2, 3 and 12 are handled in
            // onActivityResult.
            startActivityForResult(intent, 1);
        }

    }

    /**
     * 按钮事件
     */
    private final class BtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.videolist_llBtnTitle: // 标题按钮
                    // While the popup is open, a tap only disables the title button; the popup's
                    // dismiss listener enables it again.
                    if (popupIsOpen) {
                        llBtnTitle.setClickable(false);
                    } else if (cPopupWindow != null) {
                        popupIsOpen = true;
                        rlMask.setVisibility(View.VISIBLE);
                        ivTitle.setImageResource(R.drawable.global_arrow_pullup);
                        cPopupWindow.showAsDropDown(topBorder);
                    }
                    break;
                case R.id.videolist_llbtnBack: // 最左上角后退按钮
                    finish();
                    break;
            }

        }
    }

    /**
     * 列表中上拉/下拉事件
     */
    private final class ListViewOPListener implements RefreshListView.OnListViewOPListener {
        @Override
        public void onRefresh() {
            // Starts again from page 1; if a load is running, loadInfo defers this request through
            // isReloadWaiting.
            nowLoadPage = 1;
            isRefreshing = true; // 设置为刷新进入
            loadInfo(nowLoadPage);
        }

        @Override
        public void onLoading() {
            // The page advances only when a load can start, so nowLoadPage stays equal to the page
            // being fetched.
            if (!isDataLast && !isLoading) { // 如果不是最后一页，则添加下页
                lvVideo.showLoadingView(); // 显示加载中视图
                nowLoadPage++; // 加载下页
                loadInfo(nowLoadPage);
            }
        }

    }

    /**
     * 选择栏目事件
     */
    private final class ThisOnColumnsClickListener implements ColumnsPopupWindow.OnColumnsClickListener {

        @Override
        public void onTwoLevelColumnsClick(int tlColumnId, int olColumnId, String tlName, String olName) { // 是二级栏目
            // Names over 12 characters are cut to their first 11 plus "..."; for example, a
            // 15-character name shows 11 characters and the ellipsis.
            String stlName = tlName;
            if (stlName.length() > 12) {
                stlName = stlName.substring(0, 11) + "...";
            }
            String solName = olName;
            if (solName.length() > 12) {
                solName = solName.substring(0, 11) + "...";
            }
            tvNavigation.setText(solName + " > " + stlName);
            // Column content is loaded only online; offline only the navigation label changes and
            // the list keeps its rows.
            if (NetUtils.isOpenNetwork(VideoListActivity.this)) { // 如果网络开启
                isModeDBorOL = false;
                isColumnIdLoad = true;
                nowLoadPage = 1;
                nowLoadColumnId = tlColumnId;
                loadInfo(nowLoadPage);
            } else {
                Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onAllContentClick() { // 是全部内容
            nowLoadColumnId = -1;
            tvNavigation.setText("全部内容");
            // Returns loadInfo to the mode in isModeDBorOL; once a column has been chosen online,
            // that mode is online.
            isColumnIdLoad = false;
            nowLoadPage = 1;
            loadInfo(nowLoadPage);
        }

        @Override
        public void onRefreshing() {
            loadOnlineColumns();
        }

    }

    /**
     * The no-argument Handler binds to the thread that creates the activity, so these cases and
     * every posted runnable run on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 列表加载
                    // The current list is passed in again, which is needed after loadOnlineAllData
                    // swaps the reference or after items are removed.
                    vliAdapter.notifyRefresh(vidBrInfos);
                    if (vidBrInfos.size() > 0) {
                        lvVideo.setLoadinforText("已加载全部");
                    } else {
                        lvVideo.setLoadinforText("该栏目下暂无视频");
                    }
                    break;
                case 1: // 如果已经加载完毕，则显示当前列表中已加载完毕
                    lvVideo.showLoadNotDataView();
                    break;
                case 3: // 网络异常
                    Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
                    break;
                case 2: // 在线加载栏目信息成功
                    // A new popup built from the fresh columnInfos replaces the earlier one.
                    initColumns(); // 初始化栏目
                    break;
                case 4: // 列表下拉刷新完毕
                    lvVideo.notifyRefreshFinished(); // 通知完成
                    break;
            }
        }
    };
}
