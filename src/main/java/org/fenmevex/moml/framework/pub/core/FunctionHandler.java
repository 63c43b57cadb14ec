package org.fenmevex.moml.framework.pub.core;

/**
 * A component whose functions can be called by name.
 */
public interface FunctionHandler {
	boolean callObjectFunction(String function, FunctionHandler$Return result, Object[] params);
}
