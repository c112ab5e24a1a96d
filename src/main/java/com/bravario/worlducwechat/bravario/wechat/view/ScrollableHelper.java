/*
 * Holds a reference to the current page's container, which the owner swaps when the page changes.
 * ScrollableLayout asks isTop() on each vertical move to decide whether a downward drag may pull
 * its head back into view.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.view.View;

/**
 * 记录 {@link ScrollableLayout} 当前页面中可滚动的视图，判断它是否已滚到顶部
 */
public class ScrollableHelper {

    private ScrollableContainer mCurrentScrollableContainer;

    /**
     * 提供可滚动视图的页面（见 {@link ScrollAbleFragment}）
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        this.mCurrentScrollableContainer = scrollableContainer;
    }

    /**
     * 当前页面的可滚动视图是否在顶部；没有可滚动视图时视为在顶部
     */
    public boolean isTop() {
        View view = mCurrentScrollableContainer == null ? null
                : mCurrentScrollableContainer.getScrollableView();
        // canScrollVertically(-1) being false means the view cannot scroll further up, so it is at
        // its top.
        return view == null || !view.canScrollVertically(-1);
    }
}
