/*
 * Draws three circles in a row and, while running, fully lights one at a time, moving to the next
 * every 300 ms through a Runnable that reposts itself. The running flag, which starts true,
 * decides whether attaching to a window starts the cycle and whether each frame schedules the
 * next. Stopping clears the flag and draws all three lit.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 帧动画小图标：三格依次点亮。
 * 用作加载图标时一创建就在动；用作语音图标时由 startAnimation()/stopAnimation() 控制，
 * 停止时三格全亮。
 */
public class ListAniImageView extends View {

    private static final long FRAME_TIME = 300;
    private static final int COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running = true;
    private int frame = 0;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // The frame wraps 0, 1, 2, then back to 0.
            frame = (frame + 1) % COUNT;
            invalidate();
            if (running) {
                postDelayed(this, FRAME_TIME);
            }
        }
    };

    public ListAniImageView(Context context) {
        this(context, null);
    }

    public ListAniImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // Removing pending callbacks first stops repeated calls from stacking several frame loops,
        // each of which would advance the frame.
        removeCallbacks(nextFrame);
        running = true;
        frame = 0;
        invalidate();
        postDelayed(nextFrame, FRAME_TIME);
    }

    /**
     * 停止动画，三格全亮
     */
    public void stopAnimation() {
        running = false;
        // Clearing the flag alone would still let one already-queued frame run, so the callback is
        // removed as well.
        removeCallbacks(nextFrame);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending frames are dropped on detach, but running keeps its value, so reattaching
        // restarts the cycle unless stopAnimation was called.
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 24 dp square; resolveSize keeps that unless the parent's spec is EXACTLY or a
        // smaller AT_MOST.
        int size = (int) (getResources().getDisplayMetrics().density * 24 + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each circle sits centered in a slot a third of the width wide. The radius is the smaller
        // of a third of that slot and half the height: w = 72, h = 72 gives min(8, 36) = 8.
        float r = Math.min(w / (COUNT * 3f), h / 2f);
        float cy = getPaddingTop() + h / 2f;
        float step = w / (float) COUNT;
        for (int i = 0; i < COUNT; i++) {
            // While running only the current cell is fully lit, the others are faded.
            paint.setAlpha(!running || i == frame ? 255 : 80);
            canvas.drawCircle(getPaddingLeft() + step * (i + 0.5f), cy, r, paint);
        }
    }
}
