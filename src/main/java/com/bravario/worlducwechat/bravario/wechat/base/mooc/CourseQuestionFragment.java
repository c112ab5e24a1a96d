/*
 * Shows a paged list of course questions, fetching each page from MoocService on a worker thread
 * and applying the rows on the main thread through handler. initData binds the adapter to
 * dataLists and requests page 1 if nothing has loaded yet. The list's onLoading callback raises
 * nowLoadedPage and requests the next page, but only while no read is running and the service has
 * not reported that every page is loaded. isReading keeps requests from overlapping; it is cleared
 * after rows are applied, or in the worker's catch block when the fetch throws. The handler hides
 * the load bar once all pages are in, and on a failed fetch it steps the page counter back and
 * shows a toast.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocUser;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.LoadingListView;
import com.bravario.worlducwechat.bravario.wechat.view.ScrollAbleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @公开课详情页问题
 */
public class CourseQuestionFragment extends ScrollAbleFragment {

    /**
     * Its OnListViewOPListener.onLoading callback is what requests each page after the first.
     */
    private LoadingListView lvContent;
    /**
     * True from the moment loadInfo starts a worker until the results are applied or the fetch
     * throws; while it is true, loadInfo and onLoading do nothing.
     */
    private boolean isReading = false;// 读取状态
    /**
     * Page most recently requested, starting at 1. onLoading raises it and the handler lowers it
     * again when that page fails.
     */
    private int nowLoadedPage = 1;
    private ListAdapter adapter;
    private MoocService dataServer;
    /**
     * Owned by this fragment, so a new instance starts with an empty list.
     */
    private List<MoocUser> dataLists;
    /**
     * Set when page 1 is applied. If onCreateView runs again on the same instance, initData then
     * skips the reload and only hides the loading animation.
     */
    private boolean isLoaded;
    private ListAniImageView flLoading;//加载中

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.mooc_fragment_course_questionnote, container, false);
        lvContent = (LoadingListView) view
                .findViewById(R.id.mooc_index_lvContent);
        flLoading = (ListAniImageView) view.findViewById(R.id.flLoading);
        lvContent.setOnListViewOPListener(new ListViewOPListener());
        // Must run after lvContent and flLoading are looked up, because initData sets the adapter
        // and changes their visibility.
        initData();
        return view;
    }

    private void initData() {
        dataServer = new MoocService();
        // Created once per fragment instance; later calls keep the existing rows.
        if (dataLists == null)
            dataLists = new ArrayList<MoocUser>();
        // The adapter gets the same list object, so the clear and addAll in loadOnlineData change
        // what it shows once onDataChange is called.
        adapter = new ListAdapter(getActivity(), dataLists,
                R.layout.mooc_item_course_question_note);
        lvContent.setAdapter(adapter);
        // Reloads from page 1 unless page 1 already arrived here.
        if (!isLoaded) {
            lvContent.setVisibility(View.VISIBLE);
            nowLoadedPage = 1;
            loadInfo(nowLoadedPage);
        } else {//加载完毕时，且不是第一次加载
            flLoading.setVisibility(View.GONE);
        }
    }

    /**
     * @param page 页码
     */
    private void loadInfo(final int page) {
        // A call made while a fetch is running is dropped, not queued, so the page it asked for is
        // not fetched.
        if (!isReading) {// 不是读取过程
            isReading = true;
            new Thread() {
                public void run() {
                    try {
                        loadOnlineData(page);
                    } catch (Exception e) {
                        e.printStackTrace();
                        isReading = false;
                        // arg1 carries the failed page so the handler can check whether
                        // nowLoadedPage still points at it.
                        handler.obtainMessage(Global.NET_EXCEPTION_CODE, page, 0).sendToTarget();
                    }
                }
            }.start();
        }
    }

    /**
     * Runs on the worker thread. Only the network call and the isLoadingAll check happen here;
     * every list and view change is posted to handler so it runs on the main thread.
     */
    private void loadOnlineData(final int page) throws Exception {
        final List<MoocUser> newDatas = dataServer
                .getQuestion(page, MoocCourseActivity.infoId);
        // Both this message and the Runnable below go into the same handler queue, so the load bar
        // is hidden before the rows are appended.
        if (dataServer.isLoadingAll()) {
            handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Page 1 replaces the list. If 20 rows are shown and page 1 returns 10, only those
                // 10 remain; any other page appends to the rows already there.
                if (page == 1) {
                    lvContent.setVisibility(View.VISIBLE);
                    isLoaded = true;
                    flLoading.setVisibility(View.GONE);
                    dataLists.clear();
                }
                // A null result adds nothing, but the list is still refreshed and isReading is
                // still cleared, so a later scroll can try again.
                if (newDatas != null)
                    dataLists.addAll(newDatas);
                adapter.onDataChange(dataLists);
                isReading = false;
            }
        });
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.LOADING_ALL_COMPLETE:
                    lvContent.hiddenLoadBar();
                    break;
                case Global.NET_EXCEPTION_CODE:// 请求失败
                    // Only pages above 1 are stepped back, and only when no later page has been
                    // requested since. If page 3 fails while nowLoadedPage is 3, the counter drops
                    // to 2. A failure on page 1 leaves the counter at 1.
                    if (msg.arg1 > 1 && msg.arg1 == nowLoadedPage)
                        nowLoadedPage--;
                    ToastTool.showToast("问题加载失败，请稍后重试",
                            getActivity());
                    break;
            }
        }
    };

    /**
     * The question list is the view this fragment exposes as its scrollable content.
     */
    @Override
    public View getScrollableView() {
        return lvContent;
    }


    /* 问题列表加载监听 */
    private final class ListViewOPListener implements
            LoadingListView.OnListViewOPListener {

        @Override
        public void onLoading() {
            // No page is requested once the service reports that all pages are loaded, or while a
            // read is in flight.
            if (!dataServer.isLoadingAll() && !isReading) {
                lvContent.showLoadingView();// 显示加载进度圈
                // Incremented before loading; on failure it is stepped back, so the next scroll
                // requests the same page again.
                nowLoadedPage++;
                loadInfo(nowLoadedPage);
            }
        }
    }

    /**
     * Binds one MoocUser to a row: avatar, name, time, description and support count.
     */
    private class ListAdapter extends CommonAdapter<MoocUser> {
        public ListAdapter(Context context, List<MoocUser> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, MoocUser data) {
            ImageView ivHeadImg = holder.getView(R.id.mooc_item_ivHeadImg);
            TextView tvName = holder.getView(R.id.mooc_item_tvName);
            tvName.setText(data.getUserName());
            UserInfo.setNetHead(data.getHeadImg(), ivHeadImg);

            // Sets up a click on the name that uses this row's user ID.
            GlobalSet.setIntoIndex(tvName, mContext, data.getUserID());//可点击进入用户主页

            // Calls chain on the holder. The right-hand text wraps the support count in full-width
            // parentheses, so a support of 5 shows as 顶（5）.
            holder.setText(R.id.mooc_item_tvTime,
                    TimeTool.parseDateTimeLongToTimeNotSS(data.getTime()))
                    .setText(R.id.mooc_item_tvContent, data.getSimpleDes())
                    .setText(R.id.mooc_item_tvRight,
                            "顶（" + data.getSupport() + "）");
        }
    }
}
