/*
 * Maps each dialog entrance effect to its BaseEffects subclass; getAnimator builds an instance
 * reflectively through that class's no-argument constructor.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.animation;

/**
 * 对话框的进入动画类型，getAnimator每次返回一个新的动画实例
 */
public enum Effectstype {

	Fadein(Fadein.class),
	Slit(Slit.class),
	Fall(Fall.class),
	SideFall(SideFall.class),
	NewsPaper(NewsPaper.class),
	RotateBottom(RotateBottom.class),
	RotateLeft(RotateLeft.class),
	Shake(Shake.class);

	private final Class<? extends BaseEffects> effectsClazz;

	Effectstype(Class<? extends BaseEffects> mclass) {
		effectsClazz = mclass;
	}

	public BaseEffects getAnimator() {
		try {
			// Any reflective failure, such as a missing public no-argument constructor, surfaces
			// as an Error.
			return effectsClazz.newInstance();
		} catch (Exception e) {
			throw new Error("Can not init animatorClazz instance");
		}
	}
}
