/*
 * RoundImageView set to clip to a rounded rectangle instead of a circle.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角矩形图片（圆角8dp），绘制方式同 {@link RoundImageView}
 */
public class RoundedImageView extends RoundImageView {

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting a non-negative radius selects the rounded-rectangle branch in onDraw; 8dp at
        // density 3 gives 24px.
        cornerRadius = 8 * context.getResources().getDisplayMetrics().density;
    }
}
