/*
 * A LinearLayout that slides sideways by changing its own left margin. reset creates layout params
 * whose width is a fraction of the screen width, and translationTo and translationBy then shift
 * the view by rewriting that margin.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 *布局左右平移（通过左边距）
 * 
 */
public class TranslationView extends LinearLayout {
	/**
	 * Null until one of the reset methods runs, so the translation methods need a reset first.
	 */
	private LayoutParams params;
	/**
	 * Running offset used only by translationBy; neither translationTo nor reset changes it.
	 */
	private int trWidth;

	public TranslationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public TranslationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public TranslationView(Context context) {
		super(context);

		init(context);
	}

	private void init(Context context) {
		
	}

	/**
	 * 移动到给定位置
	 */
	public void translationTo(int tran) {
		params.setMargins(tran, 0, 0, 0);
		setLayoutParams(params);
	}

	/**
	 * 在当前滑动位置前提下增加trans的滑动量
	 */
	public void translationBy(int tran) {
		// The offset accumulates from earlier calls. For example, translationBy(20) twice gives a
		// margin of 40, even if translationTo(100) was called in between.
		trWidth += tran;
		params.setMargins(trWidth, 0, 0, 0);
		setLayoutParams(params);
	}

	/**
	 * 重置为屏幕宽度的一半(咱默认)
	 */
	public void reset() {
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
		int width = metric.widthPixels / 2;

		// The new params carry no margin, so the view returns to the left edge.
		params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
	}

	public void reset(int proportion) {
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
		// A proportion of 3 on a 1080-pixel-wide screen gives 360; a proportion of 0 throws
		// ArithmeticException.
		int width = metric.widthPixels / proportion;

		params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
	}
}
