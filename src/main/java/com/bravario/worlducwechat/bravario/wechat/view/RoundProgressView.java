/*
 * Draws a progress ring with the percentage in its centre. The setters are synchronized and call
 * postInvalidate, so a background thread can update the view. onDraw is synchronized on the same
 * monitor, so it always reads progress and max as a pair.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，中间显示百分比
 */
public class RoundProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float ringWidth;
    /**
     * max stays positive because setMax ignores values of 0 or less, so the divisions in onDraw
     * never divide by zero.
     */
    private int max = 100;
    private int progress = 0;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringWidth = 4 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public synchronized void setMax(int max) {
        if (max > 0) {
            this.max = max;
            postInvalidate();
        }
    }

    /**
     * 设置进度，可在非UI线程调用
     */
    public synchronized void setProgress(int progress) {
        // Clamped to 0..max; e.g. with max 100, setProgress(130) stores 100 and setProgress(-5)
        // stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size 50dp in both directions, which resolveSize replaces or caps according to
        // the parent's spec.
        int size = (int) (getResources().getDisplayMetrics().density * 50 + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the circle's path, so the radius is reduced by half the ring
        // width to keep the ring inside the view; e.g. 100px square with ringWidth 8 gives radius
        // 50 - 4 = 46.
        float radius = Math.min(cx, cy) - ringWidth / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The same paint draws the translucent full track first, then the progress arc over it.
        ringPaint.setColor(0x55FFFFFF);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        ringPaint.setColor(0xFF1E88E5);
        // The sweep starts at -90° (top) and goes clockwise; progress 25 of 100 sweeps 90°.
        canvas.drawArc(oval, -90, 360f * progress / max, false, ringPaint);
        // The cast truncates, so 2 of 3 shows 66%, not 67%.
        String text = (int) (100f * progress / max) + "%";
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down just enough to centre the glyphs vertically on cy.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
