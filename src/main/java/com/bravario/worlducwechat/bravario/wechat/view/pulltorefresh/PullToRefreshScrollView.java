/*
 * Supplies a plain ScrollView as the scrolling child that PullToRefreshBase wraps, so
 * pull-to-refresh behaviour comes from the base class and content is added to getRefreshableView()
 * rather than to this view.
 */
package com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉刷新、上拉加载的ScrollView，内容通过 getRefreshableView().addView() 添加
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        // Fill-viewport stretches the single child to at least the visible height, so short
        // content still fills the whole area.
        scrollView.setFillViewport(true);
        return scrollView;
    }
}
