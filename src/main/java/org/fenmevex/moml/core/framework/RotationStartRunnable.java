/*
 * Animates the effect's image from 0 to effect.rotation degrees about its own center over the
 * handler's delay, holding the end angle afterwards.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * Turns the snapshot of a RotateEffect from the old orientation to the new one.
 */
final class RotationStartRunnable implements Runnable {
	private final RotateEffect effect;

	RotationStartRunnable(RotateEffect effect) {
		this.effect = effect;
	}

	@Override
	public void run() {
		// effect.rotation is a degree string, so "-90" turns the image a quarter counterclockwise;
		// text that is not a number throws NumberFormatException.
		float degrees = Float.parseFloat(effect.rotation);
		RotateAnimation turn = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(effect.owner.delay);
		turn.setFillAfter(true);
		effect.imageView.startAnimation(turn);
	}
}
