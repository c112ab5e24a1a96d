/*
 * Entry effect that shrinks the target from double size through 1.5 to normal while fading it in
 * over 1.5 times mDuration, e.g. 1050 for 700.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.animation;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects {

	@Override
	protected void setupAnimation(View target) {
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(target, "scaleX", 2, 1.5f, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "scaleY", 2, 1.5f, 1).setDuration(mDuration),
				ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
	}

}
