/*
 * Collapses a header by scrolling the layout itself, with limits taken from the measured header
 * height. All touch handling happens in dispatchTouchEvent, so the layout sees every event even
 * when a child consumes them. Once a gesture is judged vertical, each move either scrolls the
 * layout, cancelling the child's gesture the first time, or goes to the children. In the second
 * case, the children get a synthetic DOWN if they were cancelled earlier. maxY, written in
 * onMeasure, bounds every scroll through scrollTo.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 头部可折叠的纵向布局：第一个子视图为头部，其下（如标签栏+ViewPager）填满整屏。
 * 上滑时先把头部滚出屏幕，再交给当前页面滚动；下滑时当前页面滚到顶后再拉出头部。
 * 当前页面的可滚动视图由 getHelper().setCurrentScrollableContainer() 指定。
 */
public class ScrollableLayout extends LinearLayout {

    private final ScrollableHelper mHelper = new ScrollableHelper();
    private final int touchSlop;
    /**
     * Header height in pixels, which is the largest allowed scrollY; recomputed on every measure.
     */
    private int maxY = 0;

    private float downX;
    private float downY;
    private float lastY;
    /** 本次手势是否已判断为纵向拖动 */
    private boolean verticalDrag;
    /** 子视图是否正在接收本次手势 */
    private boolean childHasTouch;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View head = getChildAt(0);
        if (head != null) {
            // Measured with an unspecified height, so the header gets its natural height
            // regardless of the space available.
            measureChildWithMargins(head, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            maxY = head.getMeasuredHeight();
        }
        // The layout is one head taller than its space, so once the head has scrolled away the
        // rest still fills the screen.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including scrollBy, ends here; e.g. maxY 300 at scrollY 280 with
        // scrollBy(0, 50) lands at 300.
        super.scrollTo(x, Math.max(0, Math.min(y, maxY)));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastY = y;
                verticalDrag = false;
                // Each gesture starts with the children receiving it normally.
                childHasTouch = true;
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Once set, verticalDrag stays true for the rest of the gesture; it needs movement
                // beyond the touch slop that is more vertical than horizontal. With slop 16, a
                // move of dy 20, dx 10 qualifies, while dx 30 does not, so horizontal swipes stay
                // with the children.
                if (!verticalDrag && Math.abs(y - downY) > touchSlop
                        && Math.abs(y - downY) > Math.abs(x - downX)) {
                    verticalDrag = true;
                }
                // dy is positive when the finger moves up; lastY is updated on every move, even
                // before the drag is decided, so the first scroll uses only the latest step and
                // not the whole slop distance.
                float dy = lastY - y;
                lastY = y;
                if (verticalDrag) {
                    int scrollY = getScrollY();
                    // Up: the head scrolls away first. Down: the head comes back only once the
                    // page's own view is at its top.
                    boolean moveHead = (dy > 0 && scrollY < maxY)
                            || (dy < 0 && scrollY > 0 && mHelper.isTop());
                    if (moveHead) {
                        // The cast drops fractional pixels of each move.
                        scrollBy(0, (int) dy);
                        // The children get one CANCEL so they drop their pressed or scrolling
                        // state; after that they get no events while the header moves.
                        if (childHasTouch) {
                            childHasTouch = false;
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                        return true;
                    }
                    if (!childHasTouch) {
                        // The head is done; the page's view takes the rest of the drag as a
                        // fresh gesture.
                        childHasTouch = true;
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        super.dispatchTouchEvent(down);
                        down.recycle();
                    }
                }
                return super.dispatchTouchEvent(ev);
            default:
                // While the children are cancelled, the remaining events, such as UP, are
                // swallowed, so they never see an UP for a gesture they were told was cancelled.
                if (!childHasTouch) {
                    return true;
                }
                return super.dispatchTouchEvent(ev);
        }
    }
}
