/*
 * Shakes the target sideways, all within one mDuration.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Shake extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
		// The 14 translationX values are spaced evenly in time, alternating near-zero offsets with
		// 25-pixel swings left and right before ending at 0.
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(target, "translationX", 0, 0.1f, -25, 0.26f, 25, 0.42f, -25, 0.58f, 25, 0.74f, -25, 0.9f, 1, 0)
						.setDuration(mDuration));
	}
}
