/*
 * Entry effect that tips the target up from 90 degrees about its horizontal axis while sliding it
 * 300 pixels upward into place; alpha fades in over 1.5 times mDuration.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateBottom extends BaseEffects {
	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "rotationX", 90, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "translationY", 300, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
	}

}
