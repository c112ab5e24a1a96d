/*
 * Custom view that keeps the selected index and a pixel offset, draws the rows around them and
 * moves them from touch input. A GestureDetector sends drags straight to doScroll. Flings and the
 * final snap run on a Scroller that scrollTask polls on the UI thread, and it feeds that movement
 * back into doScroll. justify picks the nearest row and animates the remaining offset away, while
 * startScrolling and finishScrolling pair up so each gesture reports one start and one finish.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.wheelselector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动或快速滑动选择WheelAdapter中的一项，松手后停在最近的一项上
 * <p>
 * Item i is drawn at the centre line plus (i - currentItem) item heights plus scrollingOffset.
 * Scrolling moves the offset; each whole item height crossed changes the current item, which is
 * reported to the OnWheelChangedListeners as it happens. OnWheelScrollListeners hear when a drag
 * or fling starts and when the wheel has settled.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Row height is 2.2 text heights: with 18sp text at a scaled density of 3, text is 54px and a
	 * row 118px.
	 */
	private int itemHeight;
	/**
	 * Pixel shift of all rows, positive moving them down; after each doScroll it lies within one
	 * row height, and within half a row at either end.
	 */
	private int scrollingOffset;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller y seen on the previous poll; reset to 0 before each fling or snap, since both start
	 * the Scroller at y 0.
	 */
	private int lastScrollY;
	private boolean isScrollingPerformed;
	/**
	 * Marks a running snap, so doScroll's end clamp does not cancel it and scrollTask zeroes the
	 * offset when it ends.
	 */
	private boolean isJustifying;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFCCCCCC);
		itemHeight = (int) (paint.getTextSize() * 2.2f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// 按下时停止正在进行的滚动
				scroller.forceFinished(true);
				// Drops a pending poll so a cancelled animation cannot move the wheel again.
				removeCallbacks(scrollTask);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous y minus the current one, so a finger moving down 10px
				// gives delta +10 and the rows follow it down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				isJustifying = false;
				lastScrollY = 0;
				// Starts at y 0 with reversed velocity and no bounds; doScroll enforces the ends.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				post(scrollTask);
				return true;
			}
		});
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置数据，并回到第一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		removeCallbacks(scrollTask);
		scrollingOffset = 0;
		// currentItem is set directly, so change listeners are not told about the reset.
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，超出范围的值被忽略
	 */
	public void setCurrentItem(int index) {
		// Selecting the current index again notifies no one; listeners run synchronously before
		// the redraw.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String item = adapter.getItem(i);
				if (item != null) {
					maxWidth = Math.max(maxWidth, (int) paint.measureText(item));
				}
			}
		}
		int width = maxWidth + (int) paint.getTextSize() * 2 + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float center = getHeight() / 2f;
		// 选中区域的上下分隔线
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textCenter = (fm.ascent + fm.descent) / 2;
		// Draws one extra row beyond each visible half, so rows sliding in at the edges are
		// already painted: 5 visible rows draw indices current-3 to current+3.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			String text = i >= 0 && i < adapter.getItemsCount() ? adapter.getItem(i) : null;
			if (text == null) {
				continue;
			}
			float y = center + (i - currentItem) * itemHeight + scrollingOffset;
			// 离中心越远越淡
			float distance = Math.min(1f, Math.abs(y - center) / center);
			paint.setColor(Math.abs(y - center) < itemHeight / 2f ? 0xFF00A2FF : 0xFF333333);
			// Fades with distance but keeps at least 20% opacity: a row halfway to the edge gets
			// alpha 127.
			paint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance)));
			// Ascent is negative, so subtracting the ascent-descent midpoint centres the glyphs on
			// y.
			canvas.drawText(text, getWidth() / 2f, y - textCenter, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops an enclosing scrolling parent from taking over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// A lift that did not start a fling settles the wheel on the nearest item.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * 移动delta像素；每越过一项的高度当前项就变化一次，到两端时停止
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		// Integer division truncates toward zero: with 100px rows, an offset of 250 moves two rows
		// and leaves 50.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = adapter.getItemsCount();
		boolean atEnd = false;
		if (pos < 0) {
			// Moves only as far as row 0: from row 1 with offset 250, count is 1 and 150px remain,
			// which the clamp below cuts to 50.
			count = currentItem;
			pos = 0;
			atEnd = true;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
			atEnd = true;
		}
		int offset = scrollingOffset - count * itemHeight;
		setCurrentItem(pos);
		// At either end the wheel may be pulled at most half an item past the last entry.
		if (atEnd) {
			offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
			// A fling hitting an end stops here; scrollTask then snaps the wheel.
			if (!isJustifying) {
				scroller.forceFinished(true);
			}
		}
		scrollingOffset = offset;
		invalidate();
	}

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			boolean running = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (running && !scroller.isFinished()) {
				post(this);
			} else if (isJustifying) {
				// Snap done: the offset is zeroed exactly and scrolling is reported finished.
				isJustifying = false;
				scrollingOffset = 0;
				invalidate();
				finishScrolling();
			} else {
				// A fling has ended, so settle on the nearest row.
				justify();
			}
		}
	};

	/**
	 * 滚动到最近的一项
	 */
	private void justify() {
		int target = 0;
		// With 100px rows and offset 70, target is 100 and dy -30; scrollTask then feeds +30 into
		// doScroll, which moves one row back and leaves offset 0.
		if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			target = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
			target = -itemHeight;
		}
		int dy = scrollingOffset - target;
		if (dy == 0) {
			finishScrolling();
			return;
		}
		isJustifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, dy, JUSTIFY_DURATION);
		post(scrollTask);
	}

	private void startScrolling() {
		// Repeated drag events call this; the flag keeps the start event to one per gesture.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
