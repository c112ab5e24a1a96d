/*
 * Drives zoom and pan for an ImageView by switching it to the MATRIX scale type and combining two
 * matrices. A base matrix fits the drawable centred in the view, and a supplementary matrix holds
 * the user's pinch, drag and double-tap changes. Every touch goes first to a ScaleGestureDetector
 * and then to a GestureDetector. After each change, checkAndDisplayMatrix clamps the image to the
 * view edges and pushes base followed by supplementary to the view. update must be called after
 * the drawable or the size changes, because it rebuilds the base and discards the user's zoom.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

/**
 * PhotoView的手势处理：图片先按FIT_CENTER摆放，用户的缩放和平移叠加在上面，
 * 缩放范围1～3倍，平移不会把图片拖出控件。单击回调OnViewTapListener。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnViewTapListener {
		/** 单击图片控件，x、y为点击位置 */
		void onViewTap(View view, float x, float y);
	}

	/**
	 * The limits apply to the supplementary matrix only, so 1.0 means the fitted size set by the
	 * base matrix.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();// 适应控件的初始摆放
	private final Matrix mSuppMatrix = new Matrix();// 用户的缩放和平移
	/**
	 * Reused buffer holding base followed by supplementary; callers get this same instance, so its
	 * contents change on the next getDrawMatrix call.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Scratch array for reading matrix entries in getScale.
	 */
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// 超出范围时把系数压回边界
						if (scale * factor > MAX_SCALE) {
							// Example: at scale 2.5, a factor of 1.4 would give 3.5, so it becomes
							// 3.0 / 2.5 = 1.2 and the result lands exactly on 3.
							factor = MAX_SCALE / scale;
						} else if (scale * factor < MIN_SCALE) {
							factor = MIN_SCALE / scale;
						}
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndDisplayMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// Drags are ignored while a pinch is in progress, so two-finger moves only
						// zoom.
						if (mScaleDetector.isInProgress()) {
							return false;
						}
						// dx and dy are the distance scrolled since the last event and are
						// positive when the finger moves left or up, which is why they are
						// negated.
						mSuppMatrix.postTranslate(-dx, -dy);
						checkAndDisplayMatrix();
						// 未放大或已拖到左右边缘时，让ViewPager接管滑动翻页
						RectF rect = getDisplayRect();
						ViewParent parent = mImageView.getParent();
						// At scale 1 the parent may always intercept. At scale 2, with the image's
						// left edge at 0 and the finger moving right (dx < 0), the parent may
						// intercept and turn the page; otherwise the parent is kept from
						// intercepting.
						if (parent != null && rect != null) {
							boolean atEdge = getScale() <= MIN_SCALE
									|| (dx < 0 && rect.left >= 0)
									|| (dx > 0 && rect.right <= mImageView.getWidth());
							parent.requestDisallowInterceptTouchEvent(!atEdge);
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// 双击在原始大小和放大之间切换
						float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
						// Below 2x, a double tap animates to 2x around the tap point; at 2x or
						// more, it animates back to 1x.
						mImageView.post(new AnimatedZoomRunnable(getScale(), target, e.getX(), e.getY()));
						return true;
					}
				});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a drawable the event is not consumed, so it goes on to the view's other
		// handlers.
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			// At the start of each gesture, the parent may take over the touch only when the image
			// is not zoomed.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		// Events are always consumed while there is a drawable, so the view's own click handling
		// never runs; taps arrive through OnViewTapListener instead.
		return true;
	}

	/** 图片或控件大小变化后重新按FIT_CENTER摆放，并清除用户缩放 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth();
		int viewHeight = mImageView.getHeight();
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		// With no drawable, a zero-size view, or a drawable without an intrinsic size, the base
		// stays identity and the image is drawn unscaled at the origin.
		if (d != null && viewWidth > 0 && viewHeight > 0
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// Example: a 2000x1000 image in a 1000x1600 view is scaled by 0.5 to 1000x500 and
			// moved down (1600 - 500) / 2 = 550 px to centre it.
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// Only the x scale is read; every zoom here is uniform, so it also stands for y.
		return mValues[Matrix.MSCALE_X];
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// Order matters: the base is applied first and the user's zoom and pan second, in view
		// coordinates, so gesture focus points can be used directly.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// Mapping through the draw matrix gives the drawable's current on-screen bounds in view
		// coordinates.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(rect);
		return rect;
	}

	/** 限制平移：图片比控件小时居中，比控件大时不留空白 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		int viewWidth = mImageView.getWidth();
		int viewHeight = mImageView.getHeight();
		float deltaX = 0, deltaY = 0;
		// Both axes follow the same rules. Example: a 500 px tall image in a 1600 px view with its
		// top at 300 gets deltaY = (1600 - 500) / 2 - 300 = 250, which recentres it at top 550.
		if (rect.height() <= viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			// When the image is taller than the view, only a gap is closed: the top is pulled up
			// to 0, or the bottom is brought down to the view's bottom edge.
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		// The correction goes into the supplementary matrix, so it persists and later gestures
		// start from the clamped position.
		mSuppMatrix.postTranslate(deltaX, deltaY);
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/** 双击缩放动画，每帧通过SDK16.postOnAnimation推进，约200毫秒 */
	private class AnimatedZoomRunnable implements Runnable {
		private final float mFocalX, mFocalY, mZoomStart, mZoomEnd;
		private final long mStartTime = System.currentTimeMillis();
		private final AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();

		AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
			mFocalX = focalX;
			mFocalY = focalY;
			mZoomStart = currentZoom;
			mZoomEnd = targetZoom;
		}

		@Override
		public void run() {
			// t runs from 0 to 1 over 200 ms and is capped, so the last frame lands exactly on the
			// target.
			float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / 200f);
			float scale = mZoomStart + (mZoomEnd - mZoomStart) * mInterpolator.getInterpolation(t);
			// Scales relative to the current zoom, so the per-frame factors multiply out to the
			// target; the clamp only translates and does not change the scale.
			float factor = scale / getScale();
			mSuppMatrix.postScale(factor, factor, mFocalX, mFocalY);
			checkAndDisplayMatrix();
			if (t < 1f) {
				// Re-posts itself each frame until t reaches 1.
				SDK16.postOnAnimation(mImageView, this);
			}
		}
	}
}
