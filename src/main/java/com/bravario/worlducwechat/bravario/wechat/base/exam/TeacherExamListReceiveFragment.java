/*
 * Shows the paged list of exams the teacher has received and fills a RefreshListView one page at a
 * time from ExamService. Each load runs on a plain background thread. The isReading flag lets only
 * one load run at a time. Results come back through handler, which replaces or appends dataLists,
 * updates the count label and tells the adapter. Pull-to-refresh and detail-screen result code 4
 * both restart at page 1, and scrolling to the end asks for the page after nowLoadedPage. setTvNum
 * must supply the count label before any load finishes, because initData and every successful load
 * both write to it.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamExamDetail;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师 - 考试listFragment
 *
 */
public class TeacherExamListReceiveFragment extends Fragment {

    /**
     * Created in initData when still null; a list kept from an earlier view is reused, and after
     * each load the adapter gets the list through onDataChange.
     */
    public List<ExamExamDetail> dataLists;
    private ReceiveExamListAdapter adapter;

    private TextView tvNum;
    private RefreshListView lvContent;
    /**
     * isRefreshing marks a pull-to-refresh, so the loading thread ends the refresh animation;
     * isReading allows one load at a time and is cleared only when a load ends, by success or by
     * failure.
     */
    private boolean isRefreshing = false;
    private boolean isReading = false;
    private BravarioFaceView faceView;

    /**
     * The row last tapped, stored when its detail screen is opened.
     */
    private ExamExamDetail nowOpDetail;

    // 消息传送句柄
    private Handler handler = new Handler() {
        // Does the UI side of worker-thread outcomes; on a network failure the error face appears
        // only when no rows are loaded, so a failed next-page load leaves the rows already on
        // screen.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("网络连接异常", getActivity());
                    lvContent.hiddenLoadBar();
                    if (dataLists.size() < 1) {
                        faceView.setVisibility(View.VISIBLE);
                        faceView.setFailed();
                        faceView.setMsg("载入失败，请刷新尝试...");
                    }
                    break;
                case Global.REFRESHING_COMPLETE:
                    lvContent.notifyRefreshFinished();
                    break;
                case Global.LOADING_ALL_COMPLETE:
                    lvContent.hiddenLoadBar();
                    break;
            }

        }
    };
    private ExamService cwService;
    /**
     * Static, so every instance shares the total last reported by the service and it outlives view
     * recreation; initData shows it before the new load returns.
     */
    private static int allCount;
    // 当前需要加载的页数
    private int nowLoadedPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exam_fragment_list, container,
                false);
        lvContent = (RefreshListView) view
                .findViewById(R.id.exam_list_lvContent);
        faceView = (BravarioFaceView) view.findViewById(R.id.faceView);
        initData();
        return view;
    }

    private void initData() {
        cwService = new ExamService();
        adapter = new ReceiveExamListAdapter(getActivity(), dataLists,
                R.layout.exam_item_student_exam_list);
        lvContent.setAdapter(adapter);

        lvContent.setOnListViewOPListener(new ListViewOPListener());

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 去除HeaderView的影响
                nowOpDetail = (ExamExamDetail) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(),
                        ExamExamDetailActivity.class);
                intent.putExtra("infoId", nowOpDetail.getId());
                startActivityForResult(intent, 1);
            }
        });

        // A list kept from an earlier view means rows already exist, so the empty face is hidden
        // and the stored total shown at once; a reload from page 1 still follows.
        if (dataLists == null) {
            dataLists = new ArrayList<ExamExamDetail>();
        } else {
            faceView.setVisibility(View.GONE);
            tvNum.setText("我收到的（" + allCount + "）");
        }
        nowLoadedPage = 1;
        loadInfo(nowLoadedPage);
    }

    public void setTvNum(TextView tv) {
        tvNum = tv;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4 from the detail screen reloads from page 1 and replaces the list; other
        // results leave the list as it is.
        if (resultCode == 4) {
            nowLoadedPage = 1;
            loadInfo(nowLoadedPage);
        }
    }

    /**
     * 载入服务器上的更多数据
     */
    private void loadInfo(final int page) {
        // A call made while another load runs is dropped, not queued, so a refresh during a
        // next-page load starts no second thread.
        if (isReading) {
            return;
        }
        isReading = true;
        new Thread() {
            public void run() {
                try {
                    loadOnlineData(page);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cleared here because on success it is cleared only inside the posted
                    // runnable, which is never posted after an exception.
                    isReading = false;
                    handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                }
                // After a pull-to-refresh, waits one second and then ends the refresh animation,
                // whether the load succeeded or failed.
                if (isRefreshing) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    isRefreshing = false;
                    handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
                }

            }
        }.start();
    }

    /**
     * 获取网络资讯
     */
    private void loadOnlineData(final int page) throws Exception {
        final List<ExamExamDetail> newDatas = cwService
                .getMyRcvExamTimeline(page);
        if (newDatas == null) throw new Exception("load refused"); // flag other than 1: a failed load
        // When the service reports that everything is loaded, the load bar is hidden at once; the
        // new rows are still appended below.
        if (cwService.isLoadingAll()) {
            handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
        }
        allCount = cwService.getAllCount();
        // List changes, the label and isReading are updated in the runnable posted to handler
        // rather than on this worker thread; page 1 replaces the list and any other page appends,
        // and nowLoadedPage moves to a page only once its rows are in.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (page == 1) {
                    faceView.setVisibility(View.GONE);
                    dataLists.clear();
                }
                dataLists.addAll(newDatas);
                nowLoadedPage = page;
                tvNum.setText("我收到的（" + allCount + "）");
                adapter.onDataChange(dataLists);
                isReading = false;
            }
        });
    }

    private final class ListViewOPListener implements
            RefreshListView.OnListViewOPListener {

        @Override
        public void onRefresh() {
            // Refresh always targets page 1, so a successful result clears the list and replaces
            // it.
            nowLoadedPage = 1;
            isRefreshing = true;
            loadInfo(nowLoadedPage);
        }

        @Override
        public void onLoading() {
            // No further page is requested once the service says all pages are loaded, or while a
            // load is still running.
            if (!cwService.isLoadingAll() && !isReading) {
                lvContent.showLoadingView();
                // The page number advances only once the requested page has arrived, so a failed
                // load requests the same page again.
                loadInfo(nowLoadedPage + 1);
            }
        }

    }
}
