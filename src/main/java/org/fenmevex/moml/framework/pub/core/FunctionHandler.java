/*
 * callObjectFunction returns whether the function name was handled and leaves any output in
 * result.value, a mutable string holder.
 */
package org.fenmevex.moml.framework.pub.core;

/**
 * A component whose functions can be called by name.
 */
public interface FunctionHandler {
	boolean callObjectFunction(String function, Return result, Object[] params);

	/**
	 * The result of a FunctionHandler call.
	 */
	final class Return {
		public String value;
	}
}
