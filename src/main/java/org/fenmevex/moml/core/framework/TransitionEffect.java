/*
 * OrientationHandler calls startRotation from apply and finishTransition from refresh.
 */
package org.fenmevex.moml.core.framework;

/**
 * An orientation change effect: started when the display turns, finished once the root has been
 * laid out for the new size.
 */
interface TransitionEffect {
	void startRotation(int rotation);

	void finishTransition();
}
