/*
 * Shows a list's status as three centred children stacked top to bottom: a loading animation, a
 * drawn sad face and a message line. Each state method switches which icon is visible and makes
 * the whole view visible. The animation is started only when loading is shown and stopped whenever
 * the view leaves that state. setFailed leaves the text unchanged, so the "loading" message stays
 * until setMsg or setFailedWithMsg replaces it.
 */
package com.bravario.worlducwechat.bravario.wechat.view.faceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;

/**
 * 列表的状态提示视图：加载中（动画+“正在加载...”），或失败/无数据（哭脸+提示语）
 */
public class BravarioFaceView extends LinearLayout {

    private ListAniImageView ivLoading;
    private SadFace ivFailed;
    private TextView tvMsg;

    public BravarioFaceView(Context context) {
        this(context, null);
    }

    public BravarioFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 64dp rounded to pixels; the animation gets 64×32dp and the face 64×64dp.
        int size = (int) (context.getResources().getDisplayMetrics().density * 64 + 0.5f);
        ivLoading = new ListAniImageView(context);
        addView(ivLoading, new LayoutParams(size, size / 2));
        ivFailed = new SadFace(context);
        addView(ivFailed, new LayoutParams(size, size));
        tvMsg = new TextView(context);
        tvMsg.setTextColor(0xFF888888);
        tvMsg.setTextSize(15);
        tvMsg.setGravity(Gravity.CENTER);
        // A top padding of a quarter of the icon size spaces the text from the icon above it.
        tvMsg.setPadding(0, size / 4, 0, 0);
        addView(tvMsg, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A new view starts in the loading state with its animation running.
        setloading();
    }

    /**
     * 显示加载中
     */
    public void setloading() {
        setVisibility(VISIBLE);
        ivFailed.setVisibility(GONE);
        ivLoading.setVisibility(VISIBLE);
        ivLoading.startAnimation();
        tvMsg.setText("正在加载...");
    }

    /**
     * 显示失败（或无数据）的哭脸，提示语由 setMsg 设置
     */
    public void setFailed() {
        setVisibility(VISIBLE);
        // The animation is stopped before it is hidden, so it does not keep running while gone.
        ivLoading.stopAnimation();
        ivLoading.setVisibility(GONE);
        ivFailed.setVisibility(VISIBLE);
    }

    public void setFailedWithMsg(String msg) {
        setFailed();
        setMsg(msg);
    }

    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }

    public void hiddenView() {
        ivLoading.stopAnimation();
        // Only the whole view is hidden; setloading or setFailed makes it visible again.
        setVisibility(GONE);
    }

    /**
     * 画出的哭脸图标
     */
    private static class SadFace extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mouth = new RectF();

        SadFace(Context context) {
            super(context);
            paint.setColor(0xFFBBBBBB);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // All sizes scale with the shorter side; e.g. a 160px square gives stroke 10 and r 70.
            float size = Math.min(getWidth(), getHeight());
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float stroke = size / 16;
            // Subtracting the stroke keeps the outline inside the view.
            float r = size / 2 - stroke;
            paint.setStrokeWidth(stroke);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.FILL);
            // The eyes sit r/2.5 to each side and r/4 above centre, with the stroke width as
            // radius; with r 70 that is ±28px, 17.5px up, radius 10.
            canvas.drawCircle(cx - r / 2.5f, cy - r / 4, stroke, paint);
            canvas.drawCircle(cx + r / 2.5f, cy - r / 4, stroke, paint);
            paint.setStyle(Paint.Style.STROKE);
            // The mouth is the upper half of an oval below the eyes, so it curves downwards.
            mouth.set(cx - r / 2, cy + r / 4, cx + r / 2, cy + r);
            // Android angles run clockwise from 3 o'clock, so 200° to 340° is the arc's top part.
            canvas.drawArc(mouth, 200, 140, false, paint);
        }
    }
}
