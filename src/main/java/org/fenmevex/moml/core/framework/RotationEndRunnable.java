/*
 * Clears the handler's running flag first, then stops the image's animation, hides the background
 * layout and removes the rotation container from the handler's container, all read from effect.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

/**
 * Ends a RotateEffect: hides the overlay and takes the rotation container away.
 */
final class RotationEndRunnable implements Runnable {
	private final RotateEffect effect;

	RotationEndRunnable(RotateEffect effect) {
		this.effect = effect;
	}

	@Override
	public void run() {
		effect.owner.running = false;
		// Drops the fill-after turn that RotationStartRunnable left, so the reused image is not
		// shown rotated the next time.
		effect.imageView.clearAnimation();
		effect.backgroundLayout.setVisibility(View.INVISIBLE);
		effect.owner.getContainer().removeView(effect.rotationContainer);
	}
}
