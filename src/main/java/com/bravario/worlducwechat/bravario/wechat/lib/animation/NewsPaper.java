/*
 * Entry effect that spins the target three full turns down to 0 degrees while growing it from a
 * tenth to full size; the fade-in runs 1.5 times mDuration, so it outlasts the spin.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class NewsPaper extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "rotation", 1080, 720, 360, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 / 2),
				ObjectAnimator.ofFloat(target, "scaleX", 0.1f, 0.5f, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleY", 0.1f, 0.5f, 1).setDuration(mDuration));
	}

}
