/*
 * Default TransitionEffect: startRotation only marks the owner's switch as pending, and
 * finishTransition resets the owner's state and then clears both its pending and running flags.
 */
package org.fenmevex.moml.core.framework;

/**
 * The plain switch: no effect; the finish records the new orientation.
 */
class BaseTransition implements TransitionEffect {
	private final OrientationHandler owner;

	BaseTransition(OrientationHandler owner) {
		this.owner = owner;
	}

	@Override
	public void startRotation(int rotation) {
		owner.pending = true;
	}

	@Override
	public void finishTransition() {
		owner.resetState();
		owner.pending = false;
		owner.running = false;
	}
}
