/*
 * Single-value enum; AlignTypes.names holds its MOML spelling at the same ordinal.
 */
package org.fenmevex.moml.core.framework;

/**
 * How a container places its children: RELATIVE places each by its layout inside the container.
 */
public enum AlignType {
	RELATIVE
}
