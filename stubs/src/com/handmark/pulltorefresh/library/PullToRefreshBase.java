// Stand-in for Android-PullToRefresh's PullToRefreshBase, written for this project: only the
// members the app calls. A vertical layout around the refreshable view: pulling down while it shows
// its start fires onPullDownToRefresh, pulling up once it has reached its end fires
// onPullUpToRefresh; a plain text line above or below tells the state until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The view moves half as far as the finger. */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    /** 1 while pulling down from the start, -1 while pulling up from the end, else 0. */
    private int pulling;
    private float distance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        header = indicator(context);
        footer = indicator(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    private static TextView indicator(Context context) {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first item (or nothing). */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last item (or nothing). */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Ends the refresh started by a pull; the next pull can start another. */
    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) && pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!track(ev)) {
            return super.onTouchEvent(ev);
        }
        if (pulling == 0) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The distance is only compared with the threshold. The library scrolls the layout
                // by this amount, but here nothing moves and only the text line changes.
                distance = (ev.getY() - downY) * pulling / FRICTION;
                TextView shown = pulling > 0 ? header : footer;
                shown.setText(distance >= threshold ? "松开刷新" : pulling > 0 ? "下拉刷新" : "上拉加载更多");
                shown.setVisibility(VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                int direction = pulling;
                pulling = 0;
                if (distance >= threshold) {
                    startRefresh(direction);
                } else {
                    onRefreshComplete();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = 0;
                onRefreshComplete();
                break;
        }
        return true;
    }

    /** Notes where a gesture starts and whether it has become a pull; false when pulls are off. */
    private boolean track(MotionEvent ev) {
        if (refreshing || listener == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
            distance = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && isReadyForPullStart()) {
                pulling = 1;
            } else if (dy < -touchSlop && isReadyForPullEnd()) {
                pulling = -1;
            }
        }
        return true;
    }

    private void startRefresh(int direction) {
        refreshing = true;
        if (direction > 0) {
            header.setText("正在刷新…");
            header.setVisibility(VISIBLE);
            listener.onPullDownToRefresh(this);
        } else {
            footer.setText("正在加载…");
            footer.setVisibility(VISIBLE);
            listener.onPullUpToRefresh(this);
        }
    }
}
