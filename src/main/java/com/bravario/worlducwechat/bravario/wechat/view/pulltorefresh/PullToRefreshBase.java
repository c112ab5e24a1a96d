/*
 * A vertical layout that puts a header bar, a refreshable child and a footer bar in a column and
 * lets the user pull past the child's top or bottom edge to start a refresh. The bars hide behind
 * negative margins, and a vertical drag scrolls this layout itself so that one of them comes into
 * view. onInterceptTouchEvent decides when a drag begins and onTouchEvent follows it, moving the
 * state from reset through pulling and release-to-refresh to refreshing. Once refreshing, touches
 * are ignored and the bar stays shown until the caller invokes onRefreshComplete, which scrolls
 * back to 0.
 */
package com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：头部栏、可刷新的视图、底部栏纵向排列。
 * 可刷新的视图到顶时下拉、到底时上拉，拉过头部栏高度后松手即进入刷新，回调 OnRefreshListener，
 * 由 getRefreshMode() 区分是下拉（MODE_PULL_DOWN_TO_REFRESH）还是上拉，结束后调用 onRefreshComplete()。
 * 子类由 createRefreshableView 提供可刷新的视图；返回null时使用布局文件中的子视图。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Values returned by getRefreshMode, chosen from the direction of the drag that started the
     * refresh.
     */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
    public static final int MODE_PULL_UP_TO_REFRESH = 2;

    /**
     * Only STATE_REFRESHING blocks touch handling; updateBars maps the other states to bar texts.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * The scroll is the finger distance divided by this, so a 240 px drag moves the content by 120
     * px.
     */
    private static final float FRICTION = 2.0f;

    protected T refreshableView;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private TextView tvHeader;
    private TextView tvFooter;
    private ProgressBar pbHeader;
    private ProgressBar pbFooter;
    /**
     * 60 dp in pixels; it is the bars' height, the pull distance needed to refresh and the basis
     * for the progress bar size.
     */
    private final int barHeight;
    private final int touchSlop;

    private int state = STATE_RESET;
    /**
     * Keeps the last direction after a refresh ends, which is why getRefreshMode can report the
     * most recent refresh.
     */
    private int currentMode = MODE_PULL_DOWN_TO_REFRESH;
    private boolean isBeingDragged = false;
    /**
     * initialY is the drag origin for the scroll distance; lastX and lastY feed the slop test
     * before a drag starts.
     */
    private float initialY, lastX, lastY;
    /**
     * Kept so that a new smooth scroll can cancel one still running.
     */
    private ValueAnimator scrollAnimator;

    private OnRefreshListener onRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The + 0.5f rounds to the nearest pixel: density 1.5 gives 90.5, truncated to 90.
        barHeight = (int) (context.getResources().getDisplayMetrics().density * 60 + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = createBar(context);
        // The indices follow createBar's order: progress bar at 0, text at 1.
        tvHeader = (TextView) headerLayout.getChildAt(1);
        pbHeader = (ProgressBar) headerLayout.getChildAt(0);
        footerLayout = createBar(context);
        tvFooter = (TextView) footerLayout.getChildAt(1);
        pbFooter = (ProgressBar) footerLayout.getChildAt(0);

        // The bars sit outside the visible area behind negative margins; scrolling this layout
        // reveals them.
        LayoutParams lpHeader = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        lpHeader.topMargin = -barHeight;
        addView(headerLayout, lpHeader);
        refreshableView = createRefreshableView(context, attrs);
        if (refreshableView != null) {
            // Height 0 with weight 1 makes the child fill all space between the two bars.
            addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        LayoutParams lpFooter = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        lpFooter.bottomMargin = -barHeight;
        addView(footerLayout, lpFooter);
        // Sets the initial "pull" texts and hides both progress bars.
        updateBars();
    }

    private LinearLayout createBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        ProgressBar pb = new ProgressBar(context);
        // The progress bar is half the bar height, e.g. 60 px for a 120 px bar, with half of that
        // (30 px) as a gap before the text.
        int size = barHeight / 2;
        LayoutParams lpPb = new LayoutParams(size, size);
        lpPb.rightMargin = size / 2;
        bar.addView(pb, lpPb);
        TextView tv = new TextView(context);
        tv.setTextColor(0xFF888888);
        tv.setTextSize(14);
        bar.addView(tv);
        return bar;
    }

    /**
     * 创建可刷新的视图；返回null时使用布局文件中声明的子视图
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    @SuppressWarnings("unchecked")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (refreshableView == null) {
            // Children from XML come after the footer; the first of them becomes the refreshable
            // view and the footer is moved back to the end.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerLayout && child != footerLayout) {
                    // Only the first non-bar child is taken; the cast to T is unchecked, so a
                    // wrong view type fails only where it is used as T.
                    refreshableView = (T) child;
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    lp.height = 0;
                    lp.weight = 1f;
                    break;
                }
            }
            removeView(footerLayout);
            LayoutParams lpFooter = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
            lpFooter.bottomMargin = -barHeight;
            addView(footerLayout, lpFooter);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * 当前（或最近一次）刷新的方式：1 下拉，2 上拉
     */
    public final int getRefreshMode() {
        return currentMode;
    }

    /**
     * 刷新结束，收起头部栏或底部栏
     */
    public final void onRefreshComplete() {
        // A second call, or a call when no refresh is under way, does nothing and starts no
        // animation.
        if (state != STATE_RESET) {
            state = STATE_RESET;
            updateBars();
            smoothScrollTo(0);
        }
    }

    private boolean isReadyForPullDown() {
        // The child cannot scroll further up, i.e. it shows its top; without a child no pull is
        // ever possible.
        return refreshableView != null && !refreshableView.canScrollVertically(-1);
    }

    private boolean isReadyForPullUp() {
        return refreshableView != null && !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the whole gesture to the child while a refresh runs.
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                lastX = ev.getX();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY moves only on down or when a drag starts, so dy is the total movement
                // since the finger went down.
                float dy = ev.getY() - lastY;
                float dx = ev.getX() - lastX;
                // A drag needs more than the touch slop and must be more vertical than horizontal,
                // so sideways swipes stay with the child.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && isReadyForPullDown()) {
                        currentMode = MODE_PULL_DOWN_TO_REFRESH;
                        isBeingDragged = true;
                    } else if (dy < 0 && isReadyForPullUp()) {
                        currentMode = MODE_PULL_UP_TO_REFRESH;
                        isBeingDragged = true;
                    }
                    if (isBeingDragged) {
                        // Resetting the origin to the current point makes the scroll start from 0
                        // rather than jumping by the slop already travelled.
                        initialY = lastY = ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        // Returning true makes the following events of this gesture go to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a drag begun over an empty part of this layout reaches here.
                initialY = lastY = ev.getY();
                lastX = ev.getX();
                // True keeps this layout receiving the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    // Reuses the intercept logic to detect a drag start; once it sets
                    // isBeingDragged, the next moves scroll.
                    onInterceptTouchEvent(ev);
                    return true;
                }
                lastY = ev.getY();
                // Pulling down gives a negative value: a 300 px drag down yields -150, and a
                // negative scrollY shows the header above.
                int distance = Math.round((initialY - lastY) / FRICTION);
                if (currentMode == MODE_PULL_DOWN_TO_REFRESH) {
                    // Clamping stops a pull-down that is reversed past its start from scrolling
                    // the other way and revealing the footer, and likewise for pull-up.
                    distance = Math.min(distance, 0);
                } else {
                    distance = Math.max(distance, 0);
                }
                scrollTo(0, distance);
                // With a 120 px bar, a 240 px drag gives a distance of 120 and reaches the release
                // state.
                int newState = Math.abs(distance) >= barHeight ? STATE_RELEASE_TO_REFRESH
                        : STATE_PULLING;
                // Texts are rewritten only when the state changes, not on every move.
                if (newState != state) {
                    state = newState;
                    updateBars();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        state = STATE_REFRESHING;
                        updateBars();
                        // Scrolls to exactly one bar height so that the active bar stays fully
                        // shown during the refresh.
                        smoothScrollTo(currentMode == MODE_PULL_DOWN_TO_REFRESH ? -barHeight : barHeight);
                        if (onRefreshListener != null) {
                            // The state is already refreshing here, so a listener that calls
                            // onRefreshComplete at once resets it, and its scroll to 0 cancels
                            // this animation.
                            onRefreshListener.onRefresh();
                        }
                    } else {
                        // Released short of the threshold: the bar snaps back and no refresh
                        // happens.
                        state = STATE_RESET;
                        updateBars();
                        smoothScrollTo(0);
                    }
                }
                return true;
        }
        return false;
    }

    private void updateBars() {
        // Both bars always get the same state's text; the scroll position decides which one is
        // visible.
        boolean refreshing = state == STATE_REFRESHING;
        pbHeader.setVisibility(refreshing ? VISIBLE : GONE);
        pbFooter.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) {
            tvHeader.setText("正在刷新...");
            tvFooter.setText("正在加载...");
        } else if (state == STATE_RELEASE_TO_REFRESH) {
            tvHeader.setText("松开刷新");
            tvFooter.setText("松开加载更多");
        } else {
            tvHeader.setText("下拉刷新");
            tvFooter.setText("上拉加载更多");
        }
    }

    private void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        // Animates from the current scroll position over 200 ms, so a scroll-back starts from
        // wherever the drag left off.
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(200);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
