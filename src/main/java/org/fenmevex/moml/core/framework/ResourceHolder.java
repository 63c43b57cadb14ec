package org.fenmevex.moml.core.framework;

import java.io.InputStream;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * A resource of a context, opened on demand through its resource manager.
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

	public ResourceNode getNode() {
		return node;
	}

	public InputStream open() {
		return context.getResFileManager().getResource(node.getPath());
	}
}
