/*
 * Moves rows by a touch-driven drag and reports the result, leaving all data changes to the
 * listeners. Before a drag, dispatchTouchEvent watches a DOWN for the drag handle or the delete
 * icon, or schedules a long press; the list's own handling also gets the events. During a drag,
 * every event goes to onDragEvent and the list no longer handles touch itself. The drag state is a
 * bitmap snapshot of the row plus srcPos/dstPos; dispatchDraw paints the snapshot and a landing
 * line over the rows. Positions passed to the listeners count data rows only, with header views
 * subtracted.
 */
package com.bravario.worlducwechat.bravario.wechat.view.dslistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.bravario.worlducwechat.R;

/**
 * 可拖动排序的ListView。
 * 按住行内的拖动把手（id item_columns_ivGragHandle）或长按一行即开始拖动，松手时回调
 * DropListener.drop(from, to)；拖动中把行横向拖出半个宽度再松手则回调 RemoveListener.remove(which)。
 * 行内删除图标（id item_columns_ivDelete）若没有自己的点击事件，点击它也回调 remove。
 * 列表本身不改数据，由监听者修改adapter的数据并刷新。
 */
public class DragSortListView extends ListView {

    private DropListener dropListener;
    private RemoveListener removeListener;

    private final int touchSlop;
    private final Paint floatPaint = new Paint();
    private final Paint linePaint = new Paint();

    private boolean dragging = false;
    private Bitmap floatBitmap;
    /**
     * srcPos and dstPos are data positions (list position minus header count), and
     * INVALID_POSITION when no drag is running.
     */
    private int srcPos = INVALID_POSITION;
    private int dstPos = INVALID_POSITION;
    /**
     * List position (headers included) of a row whose delete icon got the DOWN; it is cleared by a
     * DOWN elsewhere or a move past the slop.
     */
    private int pendingRemovePos = INVALID_POSITION;
    private float downX, downY;
    private float floatX, floatY;
    /**
     * Distance from the row's top to the finger when the drag starts, which keeps the snapshot at
     * the same spot under the finger.
     */
    private float touchOffsetY;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            // Uses the DOWN point because no new event arrives when the timeout fires; a move past
            // the slop removes this callback before it can run.
            startDrag(pointToPosition((int) downX, (int) downY), downY);
        }
    };

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        floatPaint.setAlpha(180);
        linePaint.setColor(0xFF1E88E5);
        linePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        removeListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragging) {
            onDragEvent(ev);
            return true;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                pendingRemovePos = INVALID_POSITION;
                int pos = pointToPosition((int) x, (int) y);
                if (pos != INVALID_POSITION) {
                    // Child index is the list position minus the first visible position.
                    View item = getChildAt(pos - getFirstVisiblePosition());
                    if (isTouchOn(item, R.id.item_columns_ivGragHandle, x, y)) {
                        // The DOWN goes to the list first, so startDrag has a started gesture to
                        // cancel.
                        super.dispatchTouchEvent(ev);
                        startDrag(pos, y);
                        return true;
                    }
                    View remove = item.findViewById(R.id.item_columns_ivDelete);
                    // An icon with its own click listener handles its tap itself, and only an icon
                    // without one is mapped to remove.
                    if (remove != null && !remove.hasOnClickListeners()
                            && isTouchOn(item, R.id.item_columns_ivDelete, x, y)) {
                        pendingRemovePos = pos;
                    }
                    // The long press is also posted when the DOWN hits the delete icon; if it
                    // fires before the UP, a drag starts instead of a removal.
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    removeCallbacks(longPress);
                    pendingRemovePos = INVALID_POSITION;
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (pendingRemovePos != INVALID_POSITION
                        && pointToPosition((int) x, (int) y) == pendingRemovePos) {
                    // Header views are subtracted; e.g. with 1 header, tapping list position 3
                    // calls remove(2).
                    int which = pendingRemovePos - getHeaderViewsCount();
                    pendingRemovePos = INVALID_POSITION;
                    // The list gets a CANCEL instead of the UP, so it does not also perform an
                    // item click for this tap.
                    cancelSuperTouch(ev);
                    if (removeListener != null) {
                        removeListener.remove(which);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOn(View item, int id, float x, float y) {
        View v = item.findViewById(id);
        if (v == null || v.getVisibility() != VISIBLE) {
            return false;
        }
        // Offsets of the view inside the row are summed up to the row itself.
        int left = 0, top = 0;
        // Walks up from the icon to the row, adding each parent's offset; e.g. an icon at left 10
        // inside a container at left 200 sits at 210 within the row.
        for (View p = v; p != item && p != null; p = (View) p.getParent()) {
            left += p.getLeft();
            top += p.getTop();
        }
        float ix = x - item.getLeft();
        float iy = y - item.getTop();
        return ix >= left && ix < left + v.getWidth() && iy >= top && iy < top + v.getHeight();
    }

    /**
     * 让列表与行结束当前的按下状态
     */
    private void cancelSuperTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void startDrag(int pos, float y) {
        int dataPos = pos - getHeaderViewsCount();
        // Rejects header and footer rows; e.g. with 1 header, position 0 gives dataPos -1.
        if (pos == INVALID_POSITION || dataPos < 0 || dataPos >= getDataCount()) {
            return;
        }
        View item = getChildAt(pos - getFirstVisiblePosition());
        if (item == null) {
            return;
        }
        // A synthetic CANCEL ends the list's own tracking of the gesture (pressed row, pending
        // click or scroll) before the drag takes over.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        item.setPressed(false);
        // The snapshot is drawn later with alpha 180 out of 255, so rows beneath show through.
        floatBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(floatBitmap));
        touchOffsetY = y - item.getTop();
        floatX = 0;
        floatY = item.getTop();
        srcPos = dataPos;
        dstPos = dataPos;
        dragging = true;
        invalidate();
    }

    private int getDataCount() {
        return getAdapter() == null ? 0
                : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private void onDragEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // floatX is the horizontal distance from the DOWN; it shifts the snapshot sideways
                // and also decides removal on release.
                floatX = x - downX;
                floatY = y - touchOffsetY;
                // Near the top or bottom edge the list scrolls so far rows can be reached.
                int edge = getHeight() / 6;
                if (y < edge) {
                    smoothScrollBy(-floatBitmap.getHeight() / 3, 0);
                } else if (y > getHeight() - edge) {
                    smoothScrollBy(floatBitmap.getHeight() / 3, 0);
                }
                dstPos = findDropPosition(y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Removal needs an UP with the snapshot moved more than half the width; e.g. width
                // 1080 and floatX -600 removes. A CANCEL neither removes nor drops.
                boolean removed = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(floatX) > getWidth() / 2 && removeListener != null;
                // The positions are copied because the fields are reset before the listeners run.
                int from = srcPos;
                int to = dstPos;
                floatBitmap.recycle();
                floatBitmap = null;
                srcPos = dstPos = INVALID_POSITION;
                invalidate();
                // Removal takes priority over a move, and a drop back onto its own row reports
                // nothing.
                if (removed) {
                    removeListener.remove(from);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && from != to
                        && dropListener != null) {
                    dropListener.drop(from, to);
                }
                break;
        }
    }

    private int findDropPosition(float y) {
        int count = getDataCount();
        int pos = pointToPosition(getWidth() / 2, (int) y);
        if (pos == INVALID_POSITION) {
            // Above the first row counts as the first row, a gap between rows as the row
            // below it, below the last as the last.
            pos = getLastVisiblePosition();
            // Picks the first child whose top lies below the finger; if none does, the last
            // visible row stays.
            for (int i = 0; i < getChildCount(); i++) {
                if (y < getChildAt(i).getTop()) {
                    pos = getFirstVisiblePosition() + i;
                    break;
                }
            }
        }
        // Clamped to the data range, so a finger over a header maps to 0 and one over a footer to
        // count - 1.
        return Math.max(0, Math.min(pos - getHeaderViewsCount(), count - 1));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!dragging || floatBitmap == null) {
            return;
        }
        // A line marks where the row will land: under the target row when moving down, above
        // it when moving up.
        View target = getChildAt(dstPos + getHeaderViewsCount() - getFirstVisiblePosition());
        if (target != null && dstPos != srcPos) {
            float lineY = dstPos > srcPos ? target.getBottom() : target.getTop();
            canvas.drawLine(0, lineY, getWidth(), lineY, linePaint);
        }
        // The snapshot is drawn last, so it appears above the rows and the line.
        canvas.drawBitmap(floatBitmap, floatX, floatY, floatPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A long press still pending is dropped, so it cannot start a drag on a detached list.
        removeCallbacks(longPress);
        super.onDetachedFromWindow();
    }

    public interface DropListener {
        /**
         * 第 from 行被拖放到第 to 行
         */
        void drop(int from, int to);
    }

    public interface RemoveListener {
        /**
         * 第 which 行被删除
         */
        void remove(int which);
    }
}
