/*
 * Displays one drawable through an image matrix that the gestures change. Pinch and double tap go
 * through zoom, drags apply a translate, and every change ends in checkBounds, so the image stays
 * centred or edge-to-edge. fitCenter resets the matrix and sets the base scale fitScale whenever
 * the image or the view size changes, and zoom clamps against that base. Touches always feed both
 * detectors, and a confirmed single tap is reported to OnIsSingleListener.
 */
package com.bravario.worlducwechat.bravario.wechat.base;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：双指缩放、双击放大/还原、放大后拖动，单击回调OnIsSingleListener
 * <p>
 * Each new image is fitted to the view and centred. While zoomed in, canScrollHorizontally tells a
 * parent ViewPager to leave the drag to the image until its edge is reached.
 */
public class ZoomImageView extends ImageView {

	/**
	 * The limit is relative to the fitted scale: with fitScale 0.5, the matrix scale stops at 2.
	 */
	private static final float MAX_SCALE = 4f; // 相对适配大小的最大倍数
	private static final float DOUBLE_TAP_SCALE = 2f;

	private Matrix matrix;
	/**
	 * Set only by fitCenter, and it stays 1 until the view has both a size and a drawable.
	 */
	private float fitScale = 1f; // 图片适配控件时的缩放值
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnIsSingleListener onIsSingleListener;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is required; otherwise the detector ignores the rest of
				// the gesture, and taps and scrolls are never reported.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// This fires only after the double-tap timeout passes without a second tap, so a
				// double tap never closes the viewer.
				if (onIsSingleListener != null) {
					onIsSingleListener.onSingleClick();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 已放大则还原，否则以点击处为中心放大
				if (getScale() > fitScale * 1.01f) {
					// The 1% margin absorbs float rounding, so an image at its fitted size counts
					// as not zoomed.
					fitCenter();
				} else {
					// zoom still clamps the result, so from fitScale 0.5 a double tap lands at
					// 1.0.
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are the old position minus the new, hence the negation.
				// checkBounds then undoes any move past an edge, and an image smaller than the
				// view snaps back to centre.
				matrix.postTranslate(-distanceX, -distanceY);
				checkBounds();
				return true;
			}
		});
		// This has no effect yet because the view has no size; the call in onSizeChanged does the
		// first fit.
		fitCenter();
	}

	public void setOnIsSingleListener(OnIsSingleListener onIsSingleListener) {
		this.onIsSingleListener = onIsSingleListener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor may call this before the matrix exists.
		if (matrix != null) {
			fitCenter();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Any size change, rotation included, discards the current zoom.
		fitCenter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return false;
		}
		// The half-pixel tolerance ignores rounding, so a fitted image whose left edge is at -0.2
		// still lets the ViewPager take the swipe.
		return direction > 0 ? rect.right > getWidth() + 0.5f : rect.left < -0.5f;
	}

	/**
	 * 图片等比缩放到控件内并居中
	 */
	private void fitCenter() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio fits the whole image. A 1000×500 image in a 500×500 view gives 0.5,
		// showing it at 500×250 with 125 pixels above and below.
		fitScale = Math.min((float) w / dw, (float) h / dh);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((w - dw * fitScale) / 2, (h - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Only the x scale is read. No code here rotates or skews the matrix, so this equals the
		// zoom factor.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Scales about (px, py), kept between the fitted size and MAX_SCALE times it.
	 */
	private void zoom(float factor, float px, float py) {
		if (getDrawable() == null) {
			return;
		}
		float scale = getScale();
		// The clamp applies to the resulting scale. At fitScale 1 and scale 3.5, a factor of 2 is
		// capped at 4, so the applied step is 4/3.5.
		float target = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_SCALE));
		matrix.postScale(target / scale, target / scale, px, py);
		checkBounds();
	}

	/**
	 * 图片小于控件时居中，大于控件时不留空白边
	 */
	private void checkBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		float dx = 0, dy = 0;
		if (rect.width() <= w) {
			// A dimension no larger than the view is centred. A larger one is pulled back only
			// when an edge has moved inside the view and left a gap.
			dx = (w - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Maps the image's own bounds through the matrix, giving its on-screen rectangle.
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * 单击图片的回调
	 */
	public interface OnIsSingleListener {
		void onSingleClick();
	}
}
