package org.fenmevex.moml.framework.pub.core;

/**
 * The result of a FunctionHandler call.
 */
public final class FunctionHandler$Return {
	public String value;
}
