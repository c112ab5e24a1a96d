/*
 * Plays a dialog's entrance animation. start first puts the pivot at the view's centre, then lets
 * the subclass add animators to the shared AnimatorSet, then plays it. Subclasses read mDuration
 * when they build their animators, so setDuration has to come before start.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.animation;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

/**
 * Base of the dialog entrance effects. Each subclass fills the AnimatorSet in setupAnimation;
 * start resets the pivot to the view's centre and plays the set.
 */
public abstract class BaseEffects {

	private static final int DURATION = 700;

	/**
	 * Defaults to 700 ms. setDuration returns this, so it can be chained.
	 */
	protected long mDuration = DURATION;

	/**
	 * One set is created per effect object and reused, so each start calls setupAnimation again on
	 * the same set.
	 */
	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View target);

	public void start(View target) {
		// Must run before setupAnimation, so animators built there rotate and scale about the
		// centre.
		reset(target);
		setupAnimation(target);
		mAnimatorSet.start();
	}

	/**
	 * 以控件中心为旋转、缩放的中心点
	 */
	public void reset(View target) {
		// Uses the measured size, so the view needs to be measured first; before that both are 0
		// and the pivot sits at the top-left. A width of 300 puts the pivot at 150.
		ViewHelper.setPivotX(target, target.getMeasuredWidth() / 2.0f);
		ViewHelper.setPivotY(target, target.getMeasuredHeight() / 2.0f);
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public long getDuration() {
		return mDuration;
	}

	public BaseEffects setDuration(long duration) {
		this.mDuration = duration;
		return this;
	}
}
