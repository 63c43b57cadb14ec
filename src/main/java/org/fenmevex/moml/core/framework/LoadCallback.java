/*
 * ContainerLoader.load calls it once, with true exactly when the address loaded.
 */
package org.fenmevex.moml.core.framework;

/**
 * Told whether a screen load succeeded.
 */
interface LoadCallback {
	void onResult(boolean success);
}
