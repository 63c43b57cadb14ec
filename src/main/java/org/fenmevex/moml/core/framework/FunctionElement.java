/*
 * Copies a parsed FUNCTION element into a standalone element with the same tag name, every
 * attribute, and the source's relative path, with line and column set to 0. FunctionTable then
 * groups these items by their "name" attribute.
 */
package org.fenmevex.moml.core.framework;

import java.util.Iterator;
import java.util.Map;

import org.fenmevex.moml.framework.core.MOMLElement;

/**
 * A FUNCTION item of a screen: its "name", the command "cmd" and the "target" container it runs
 * in.
 */
public final class FunctionElement extends MOMLElement {

	FunctionElement(MOMLElement source) {
		setName(source.getName());
		Iterator it = source.getAttributes().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> attr = (Map.Entry<String, String>) it.next();
			addAttr(attr.getKey(), attr.getValue());
		}
		setSrcFileInfo(source.getRelativePath(), 0, 0);
	}
}
