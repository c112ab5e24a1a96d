/*
 * Clips whatever the image view normally draws to a circle or a rounded rectangle by drawing into
 * offscreen layers. A mask shape is drawn opaque into the first layer; a second layer, composited
 * with SRC_IN, receives the normal image drawing. Restoring both layers keeps only the image
 * pixels that lie over the mask. cornerRadius picks the shape, and subclasses set it before
 * drawing.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆形图片（如头像）：按自身 scaleType 绘制图片，再裁成内切圆
 */
public class RoundImageView extends AppCompatImageView {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Not anti-aliased because the edge smoothness comes from maskPaint; its transfer mode is set
     * in the constructor.
     */
    private final Paint srcInPaint = new Paint();
    private final RectF bounds = new RectF();
    /**
     * 圆角半径（像素）；小于0表示裁成圆形
     */
    protected float cornerRadius = -1;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A view with no area has nothing to clip, so no layers are created.
        if (w == 0 || h == 0) {
            return;
        }
        bounds.set(0, 0, w, h);
        // The shape is drawn first, then the image is composed into it with SRC_IN, so only the
        // pixels inside the shape remain.
        int count = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        if (cornerRadius < 0) {
            // The circle's radius is half the shorter side, so a 120×80 view gets a circle of
            // radius 40 centred at (60, 40).
            canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, maskPaint);
        } else {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, maskPaint);
        }
        // This inner layer's save count is not kept, because restoreToCount(count) pops it
        // together with the mask layer; it is composited with SRC_IN onto the mask when restored.
        canvas.saveLayer(bounds, srcInPaint, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
