/*
 * Entry effect that drops the target from double size to normal while untilting it from 25 degrees
 * and sliding it 80 pixels left into place; alpha fades in over 1.5 times mDuration, e.g. 750 for
 * 500.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class SideFall extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "scaleX", 2, 1.5f, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleY", 2, 1.5f, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "rotation", 25, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "translationX", 80, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
	}

}
