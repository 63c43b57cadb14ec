/*
 * Groups a document's FUNCTION items by their "name" attribute. Several items with one name form
 * one FunctionSet, which runs them in the order they were added. find returns null for names that
 * are not in the table.
 */
package org.fenmevex.moml.core.framework;

import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * The functions of one document by name.
 */
public final class FunctionTable {
	private final MOMLContext context;
	private final HashMap<String, FunctionSet> functions = new HashMap<String, FunctionSet>();

	FunctionTable(MOMLContext context) {
		this.context = context;
	}

	void add(FunctionElement item) {
		String name = item.getAttrValue("name");
		FunctionSet set = functions.get(name);
		if (set == null) {
			set = new FunctionSet(context);
			functions.put(name, set);
		}
		set.add(item);
	}

	public FunctionSet find(String name) {
		return functions.get(name);
	}
}
