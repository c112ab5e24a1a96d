// Stand-in for Android-PullToRefresh's PullToRefreshGridView, written for this project: only the
// members the app calls. Wraps a GridView built from the same XML attributes (numColumns etc.).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView grid = new GridView(context, attrs);
        // The id in the attributes names this layout, not the grid inside it.
        grid.setId(View.NO_ID);
        return grid;
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView grid = getRefreshableView();
        Adapter adapter = grid.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = grid.getChildAt(0);
        return grid.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= grid.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView grid = getRefreshableView();
        Adapter adapter = grid.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View last = grid.getChildAt(grid.getChildCount() - 1);
        return grid.getLastVisiblePosition() == adapter.getCount() - 1 && last != null
                && last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
    }
}
