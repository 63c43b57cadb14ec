/*
 * Ties a ResourceNode and its MOMLContext to a parent holder, forming a chain of holders; all
 * three references are fixed at construction and no accessor is offered.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * A resource of a context, such as a theme, by its resolved address.
 */
public final class ResourceHolder {
	private final ResourceHolder parent;
	private final ResourceNode node;
	private final MOMLContext context;

	public ResourceHolder(ResourceHolder parent, ResourceNode node, MOMLContext context) {
		this.parent = parent;
		this.node = node;
		this.context = context;
	}
}
