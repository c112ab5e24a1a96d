/*
 * Lists question/answer entries in a pull-to-refresh view, fetched page by page through
 * MoocService with a second argument of 1. Each page is fetched on a background thread and merged
 * into the static dataLists on the Handler's thread. onCreateView finds the views and calls
 * initData, which wires the adapter and listeners and starts page 1. ListViewOPListener then
 * drives refresh (page 1, which replaces the list) and load-more (the next page). isReading lets
 * only one load run at a time, nowLoadedPage tracks the last requested page, and a tapped entry's
 * detail result can update its count or remove it.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocQuestionAnswer;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.BravarioFaceView;

import java.util.ArrayList;
import java.util.List;

public class AskAnswerAnswerFragment extends Fragment {

    /**
     * Set only by onRefresh; after loading, the worker thread reads it to decide whether to hold
     * the refresh header for a second and then send REFRESHING_COMPLETE.
     */
    private boolean isRefreshing = false;

    /**
     * Blocks overlapping loads: loadInfo sets it before starting a thread, and it is cleared
     * either in the posted runnable after a page is merged or in the worker's catch block on
     * failure.
     */
    private boolean isReading = false;
    private int nowLoadedPage = 1;
    private RefreshListView lvContent;
    private CourseListAdapter adapter;
    /**
     * Static, so the items outlive this fragment instance and a recreated fragment starts with
     * them; the list is created in initData when still null.
     */
    public static List<MoocQuestionAnswer> dataLists;
    private MoocService cwService;
    /**
     * Built as a field, so it is bound to the thread that creates the fragment; these message
     * cases and the runnables posted by loadOnlineData run there, keeping view and list changes
     * off the worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.REFRESHING_COMPLETE:
                    lvContent.notifyRefreshFinished();
                    break;
                case Global.LOADING_ALL_COMPLETE:
                    lvContent.hiddenLoadBar();
                    break;
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("网络连接异常", getActivity());

                    lvContent.hiddenLoadBar();

                    // The failure face appears only when nothing is listed, so a failed load-more
                    // leaves the existing items visible.
                    if (dataLists.size() < 1) {
                        faceView.setVisibility(View.VISIBLE);
                        faceView.setFailed();
                        faceView.setMsg("载入失败，请刷新尝试...");
                    }

                    break;
            }
        }
    };
    private BravarioFaceView faceView;
    /**
     * The entry last tapped, kept so onActivityResult knows which item the detail screen's result
     * applies to.
     */
    private MoocQuestionAnswer nowOpDetail;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mooc_fragment_list,
                container, false);
        lvContent = (RefreshListView) view.findViewById(R.id.lvContent);
        faceView = (BravarioFaceView) view.findViewById(R.id.faceView);
        initData();
        return view;
    }

    private void initData() {
        cwService = new MoocService();

        adapter = new CourseListAdapter(getActivity(),
                dataLists, R.layout.mooc_item_myaskanswer);
        lvContent.setAdapter(adapter);
        lvContent.setOnListViewOPListener(new ListViewOPListener());
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 点击列表
                nowOpDetail = (MoocQuestionAnswer) parent
                        .getItemAtPosition(position);
                Intent intent = new Intent(getActivity(),
                        MoocMyAskAnswerDetailActivity.class);
                intent.putExtra("infoId", nowOpDetail.getQuestionID());
                intent.putExtra("answerCount", nowOpDetail.getAnswerCount());
                intent.putExtra("isAsk", false);
                startActivityForResult(intent, 1);
            }
        });

        // A non-null list here means items survived from an earlier instance, so they are shown at
        // once instead of the placeholder face.
        if (dataLists == null) {
            dataLists = new ArrayList<MoocQuestionAnswer>();
        } else {
            faceView.setVisibility(View.GONE);
        }

        // 载入网络
        nowLoadedPage = 1;
        loadInfo(nowLoadedPage);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 111 marks a changed entry, and the answer count falls back to the current
        // one if the extra is missing. A count of 0 drops the entry; List.remove does nothing if a
        // refresh has already replaced it. Any other count updates the entry in place.
        if (resultCode == 111) {
            int answerCount = data.getIntExtra("answerCount", nowOpDetail.getAnswerCount());
            if (answerCount == 0) {
                dataLists.remove(nowOpDetail);
            } else {
                nowOpDetail.setAnswerCount(answerCount);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void loadInfo(final int page) {

        // 判断是否正在读取
        if (!isReading) {
            isReading = true;
        } else {
            return;
        }

        // 在线载入
        new Thread() {
            @Override
            public void run() {
                try {
                    loadOnlineData(page);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rolls the counter back so the next load-more retries the failed page: a
                    // failed page 3 sets nowLoadedPage to 2. The equality check skips this if the
                    // counter has moved since, for example when a refresh has reset it to 1.
                    if (page > 1 && nowLoadedPage == page) {
                        nowLoadedPage = page - 1;
                    }
                    isReading = false;
                    handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                }

                // Reached after success or failure; the one-second pause keeps the refresh header
                // up briefly before REFRESHING_COMPLETE closes it.
                if (isRefreshing) {
                    // 刷新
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
     * Runs on the worker thread: the blocking service call happens here, and only the list merge
     * is posted to the Handler.
     */
    private void loadOnlineData(final int page) throws Exception {
        final List<MoocQuestionAnswer> tmpDatas =
                cwService.getQuestionOrAnswerList(page, 1);

        // Queued before the merge runnable, so the load bar is hidden once the service reports
        // that no pages remain.
        if (cwService.isLoadingAll()) {
            handler.sendEmptyMessage(Global.LOADING_ALL_COMPLETE);
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                // Page 1 replaces the list and later pages append; a null page leaves the list
                // unchanged but still refreshes the adapter and clears isReading.
                if (page == 1) {
                    // 第一页说明是刷新，清除
                    faceView.setVisibility(View.GONE);
                    dataLists.clear();
                }

                if (tmpDatas != null) {
                    dataLists.addAll(tmpDatas);
                }

                adapter.onDataChange(dataLists);
                isReading = false;
            }

        });
    }


    private final class ListViewOPListener implements
            RefreshListView.OnListViewOPListener {

        @Override
        public void onRefresh() {

            // 刷新列表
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

            // 判断不是最后一页且不在读取
            if (!cwService.isLoadingAll() && !isReading) {
                lvContent.showLoadingView();
                nowLoadedPage++;
                loadInfo(nowLoadedPage);
            }

        }

    }


    private class CourseListAdapter extends CommonAdapter<MoocQuestionAnswer> {

        public CourseListAdapter(Context context, List<MoocQuestionAnswer> data,
                                 int layoutId) {
            super(context, data, layoutId);

        }

        @Override
        public void convert(ViewHolder holder, MoocQuestionAnswer data) {

            // The info line joins two counts: answerCount 3 and support 5 give 回答  (3)  顶  (5).
            holder.setText(R.id.mooc_item_tvSubject, data.getCourseName())
                    .setText(R.id.mooc_item_tvTitle, data.getSimpleDes())
                    .setText(R.id.mooc_item_tvInfo, "回答  (" + data.getAnswerCount() + ")  "
                            + "顶  (" + data.getSupport() + ")");
        }
    }
}
