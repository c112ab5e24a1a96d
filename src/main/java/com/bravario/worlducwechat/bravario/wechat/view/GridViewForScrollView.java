/*
 * Lets a grid sit inside a ScrollView by measuring its height to fit every row, while the outer
 * scroll view does the scrolling. Only the height spec is replaced; the width spec passes through
 * unchanged.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌套在ScrollView中使用的网格，高度完全展开，由外层ScrollView负责滚动
 */
public class GridViewForScrollView extends GridView {

    public GridViewForScrollView(Context context) {
        super(context);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size the spec can carry makes every row measure, so the view
        // is as tall as all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits; an unshifted value would spill into the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
