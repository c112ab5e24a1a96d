/*
 * Adds a footer bar to a ListView and asks a listener for more items whenever the visible rows
 * come near the end. The footer is inflated once in the constructor. Only showLoadingView adds it,
 * as a non-selectable view, and hiddenLoadBar takes it off again. Nothing is inflated in the
 * layout editor, so the footer fields stay null there.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;

/**
 * 只能上拉加载更多的ListView（无下拉刷新），底部栏同 {@link RefreshListView}
 */
public class LoadingListView extends ListView implements AbsListView.OnScrollListener {

    private static final int PRESET_COUNT = 5;// 接近底部时就开始加载

    private View bottomView;
    private LinearLayout llLoadPB;
    private TextView tvLoadInfo;
    private OnListViewOPListener opListener;

    public LoadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            bottomView = LayoutInflater.from(context).inflate(
                    R.layout.global_listview_footerview_load, null);
            llLoadPB = (LinearLayout) bottomView.findViewById(R.id.footerview_llLoadPB);
            tvLoadInfo = (TextView) bottomView.findViewById(R.id.footerview_tvLoadInfo);
            // The text is set up front, but showLoadingView hides it while the progress indicator
            // shows.
            tvLoadInfo.setText("已加载所有内容");
            setOnScrollListener(this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Like RefreshListView this fires on every scroll callback near the end, so the listener
        // must ignore calls while a page is loading.
        if (totalItemCount > 1
                && firstVisibleItem + visibleItemCount > totalItemCount - PRESET_COUNT - 1) {
            // Fires once the end of the visible rows passes totalItemCount - 6. With 20 items,
            // showing rows 10 to 14 gives 15 > 14, so loading starts about five rows before the
            // end.
            if (opListener != null) {
                opListener.onLoading();
            }
        }
    }

    /**
     * 隐藏底部的加载栏
     */
    public void hiddenLoadBar() {
        removeFooterView(bottomView);
    }

    // 显示正在加载
    public void showLoadingView() {
        if (getFooterViewsCount() == 0) {
            // Passing false makes the footer unselectable; the count check keeps it from being
            // added twice.
            addFooterView(bottomView, null, false);
        }
        llLoadPB.setVisibility(View.VISIBLE);
        tvLoadInfo.setVisibility(View.INVISIBLE);
    }

    public void setOnListViewOPListener(OnListViewOPListener opListener) {
        this.opListener = opListener;
    }

    public interface OnListViewOPListener {
        /**
         * 加载更多
         */
        void onLoading();
    }
}
