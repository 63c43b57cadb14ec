/*
 * Reacts only to the end of a RotateTransition animation, posting RotateAnimationEndRunnable to a
 * new Handler on the current thread's looper so that the finish runs after the current animation
 * callback has returned.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * Finishes a RotateTransition once its animation has ended, after the animation's own frame.
 */
final class RotateAnimationListener implements Animation.AnimationListener {
	final RotateTransition owner;

	RotateAnimationListener(RotateTransition owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		new Handler().post(new RotateAnimationEndRunnable(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
