/*
 * MOMLElement for a CONTAINER made in code rather than parsed. build wraps it in a new
 * MOMLUIContainer under parent, the same view ContainerLoader makes for a parsed CONTAINER tag
 * with no registered class.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * A CONTAINER element made in code, which builds its container view.
 */
public final class ContainerXmlNode extends MOMLElement {

	public MOMLUIFrameLayout build(MOMLContext context, MOMLUIFrameLayout parent) {
		return new MOMLUIContainer(context, this, parent);
	}
}
