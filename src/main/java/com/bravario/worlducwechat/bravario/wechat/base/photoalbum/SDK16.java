/*
 * Wraps View.postOnAnimation, which needs API 16, to run a Runnable on the next animation frame.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * API 16 的 View.postOnAnimation 封装
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
