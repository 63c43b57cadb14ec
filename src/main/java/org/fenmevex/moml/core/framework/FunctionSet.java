/*
 * Ordered list of FUNCTION items that share one name. run passes each item and its "cmd" attribute
 * to the context's function manager in the order they were added, which is document order as
 * ContainerLoader builds them.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * The items of one function, run in order.
 */
public final class FunctionSet {
	private final MOMLContext context;
	private final ArrayList<FunctionElement> items = new ArrayList<FunctionElement>();

	FunctionSet(MOMLContext context) {
		this.context = context;
	}

	void add(FunctionElement item) {
		items.add(item);
	}

	/**
	 * Returns the result of the last item.
	 */
	public String run(CallContext callContext) {
		String result = "";
		// An empty set returns ""; each item's result overwrites the one before, so only the last
		// item's result is returned.
		for (int i = 0; i < items.size(); i++) {
			FunctionElement item = items.get(i);
			result = context.funcManager.functionItemExecute(callContext, item, item.getAttrValue("cmd"));
		}
		return result;
	}
}
