/*
 * Resolves dotted id paths to element views by depth-first search over the Android view tree. The
 * first segment is anchored at the root, at the caller's document container, or (unless localOnly)
 * anywhere under the root. Each later segment is searched anywhere below the previous match, not
 * only among its direct children.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Finds the element that a dotted id path names, such as "root.main" or "main.sub".
 */
public final class FrameResolver {
	private FrameResolver() {
	}

	/**
	 * "root" starts at the root container. Any other first id is looked for in the caller's
	 * document and, unless localOnly, then in the whole tree; each further id is looked for below
	 * the one before. Null when an id can't be found.
	 */
	public static MOMLUIFrameLayout resolve(CallContext callContext, String path, boolean localOnly) {
		MOMLUIFrameLayout caller = callContext.getParent();
		if (caller == null || path == null || path.length() == 0) {
			// No caller, or an empty path, resolves to the caller itself.
			return caller;
		}
		MOMLUIFrameLayout root = caller.getMomlContext().getViewHost().getRootContainer();
		// Example: "main.sub" gives {"main", "sub"}; "main" is found first, then the first "sub"
		// anywhere beneath it.
		String[] ids = path.split("\\.");
		MOMLUIFrameLayout node;
		if (ids[0].equals("root")) {
			node = root;
		} else {
			MOMLUIFrameLayout document = ContainerUtils.findDocumentContainer(caller);
			node = document == null ? null : find(document, ids[0]);
			if (node == null && !localOnly) {
				node = find(root, ids[0]);
			}
		}
		for (int i = 1; i < ids.length && node != null; i++) {
			node = find(node, ids[i]);
		}
		return node;
	}

	public static MOMLUIFrameLayout find(View view, String id) {
		// The view itself is checked before its children, so a search for the start element's own
		// id returns it; with duplicate ids, the first match in child order wins.
		if (view instanceof MOMLUIFrameLayout && id.equals(((MOMLUIFrameLayout) view).id)) {
			return (MOMLUIFrameLayout) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				MOMLUIFrameLayout found = find(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
