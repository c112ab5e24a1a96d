/*
 * Splits PullToRefreshBase's single refresh callback into separate header and footer listeners,
 * choosing by the current refresh mode. The view registers itself as that callback in its
 * constructor, and both completion methods end the refresh the same way.
 */
package com.bravario.worlducwechat.bravario.wechat.base.fk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshBase;

/**
 * 包住布局中子视图（如GridView）的下拉刷新、上拉加载容器，
 * 下拉回调 OnHeaderRefreshListener，上拉回调 OnFooterRefreshListener
 */
public class PullToRefreshView extends PullToRefreshBase<View> implements PullToRefreshBase.OnRefreshListener {

    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterRefreshListener footerRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this self-registration neither listener would ever be called.
        setOnRefreshListener(this);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // The content is the child declared in the layout.
        return null;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerRefreshListener = listener;
    }

    @Override
    public void onRefresh() {
        // Pull-down mode goes to the header listener and any other mode goes to the footer
        // listener; a listener that was never set is skipped.
        if (getRefreshMode() == MODE_PULL_DOWN_TO_REFRESH) {
            if (headerRefreshListener != null) {
                headerRefreshListener.onHeaderRefresh(this);
            }
        } else if (footerRefreshListener != null) {
            footerRefreshListener.onFooterRefresh(this);
        }
    }

    /**
     * 下拉刷新完毕
     */
    public void onHeaderRefreshComplete() {
        // Header and footer completion share onRefreshComplete, so either one may end the current
        // refresh.
        onRefreshComplete();
    }

    /**
     * 上拉加载完毕
     */
    public void onFooterRefreshComplete() {
        onRefreshComplete();
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
