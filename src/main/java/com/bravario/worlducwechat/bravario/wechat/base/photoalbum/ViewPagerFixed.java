/*
 * ViewPager that catches IllegalArgumentException from its own touch handling, logs it and reports
 * the event as not handled, so paging carries on instead of crashing.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 与可缩放的PhotoView一起使用的ViewPager：多指缩放时ViewPager会抛出
 * "pointerIndex out of range"，这里吞掉该异常
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context) {
		super(context);
	}

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		// After the catch, returning false means that event neither pages nor is intercepted.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
