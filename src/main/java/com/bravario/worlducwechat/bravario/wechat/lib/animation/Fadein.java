/*
 * Dialog entrance effect that fills the animator set inherited from BaseEffects with a single
 * fade, timed by the inherited mDuration.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fadein extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
		// Only alpha is animated, from transparent to opaque over mDuration.
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration));
	}

}
