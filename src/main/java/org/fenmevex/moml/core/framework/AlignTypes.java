/*
 * Maps AlignType ordinals to their attribute spellings: names[RELATIVE.ordinal()] is "relative".
 */
package org.fenmevex.moml.core.framework;

/**
 * The names of the align types in MOML, by AlignType ordinal.
 */
public final class AlignTypes {
	public static final String[] names = {"relative"};

	private AlignTypes() {
	}
}
