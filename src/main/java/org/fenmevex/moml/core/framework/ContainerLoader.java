/*
 * Turns a "url:" command into a screen. The address is resolved against a base and then the
 * resource manager's path rules, and the target container is found. The document is SAX-parsed
 * with a per-thread parser into MOMLElement trees, and show() clears the container and builds one
 * view per element, collecting FUNCTION items into a fresh FunctionTable. Successful loads are
 * pushed to the ActionHistoryManager with the container's full id, base and command, which is what
 * back() replays. Callers call release() after load so the thread's cached parser is dropped.
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Carries out a command in a target container: "url:address" fetches that MOML screen, parses
 * it and builds its elements in place of the container's content.
 */
public final class ContainerLoader {
	/**
	 * One parser per thread, since a SAXParser instance must not be used by two threads at once;
	 * it stays until release() runs on that thread.
	 */
	private static final ThreadLocal<SAXParser> parsers = new ThreadLocal<SAXParser>();

	private final MOMLContext context;
	private final CallContext callContext;
	private final String target;

	public ContainerLoader(MOMLContext context, CallContext callContext) {
		this(context, callContext, null);
	}

	/**
	 * target is a container path as FrameResolver reads it; null means the caller's document
	 * container.
	 */
	public ContainerLoader(MOMLContext context, CallContext callContext, String target) {
		this.context = context;
		this.callContext = callContext;
		this.target = target;
	}

	/**
	 * Drops the calling thread's parser.
	 */
	public static void release() {
		parsers.remove();
	}

	public ResourceNode resolve(String base, String url) {
		// The address is first resolved against base, then mapped by the resource manager to the
		// path it is read from.
		return new ResourceNode(context.getResFileManager().calculateResPath(MOMLMisc.resolveUrl(base, url)));
	}

	public String load(String base, String cmd) {
		return load(base, cmd, null);
	}

	/**
	 * Returns the address loaded, or "" when the command failed; callback, when given, is told
	 * either way.
	 */
	public String load(String base, String cmd, LoadCallback callback) {
		String result = "";
		// Only commands starting with "url:" do anything; others, and null, fall through to a
		// failed result. Example: "url:main.xml" resolves "main.xml".
		if (cmd != null && cmd.startsWith("url:")) {
			String url = resolve(base, cmd.substring(4)).getPath();
			// With no explicit target, the caller's document container is used; an explicit path
			// may match outside the caller's document.
			MOMLUIFrameLayout container = target == null ? ContainerUtils.findDocumentContainer(callContext.getParent())
					: FrameResolver.resolve(callContext, target, false);
			// The document is parsed only when the target is a container; a missing target or a
			// plain element leaves elements null, and the load fails without touching the screen.
			ArrayList elements = container instanceof MOMLUIContainer ? parse(url) : null;
			if (elements != null) {
				// The push comes after the build and only on success, so the history holds only
				// screens that were actually shown.
				show((MOMLUIContainer) container, elements);
				context.getActionHistoryManager().push(((MOMLUIContainer) container).getFullId(), base, cmd);
				result = url;
			}
		}
		if (callback != null) {
			// Success means exactly a non-empty address; the callback runs on the caller's thread
			// before load returns.
			callback.onResult(result.length() > 0);
		}
		return result;
	}

	private ArrayList parse(String url) {
		InputStream is = context.getResFileManager().getResource(url);
		if (is == null) {
			return null;
		}
		try {
			SAXParser parser = parsers.get();
			// Built lazily on a thread's first parse; namespace awareness is set on the factory
			// before the parser is made.
			if (parser == null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				parser = factory.newSAXParser();
				parsers.set(parser);
			}
			MOMLSaxHandler handler = new MOMLSaxHandler();
			handler.setSourceFile(url);
			parser.parse(is, handler);
			// Any parse error, including a malformed document, returns null, so load() leaves the
			// container as it was.
			return handler.getRootElements();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Replaces the container's content with the document's elements; its FUNCTION items go to the
	 * container's new function table.
	 */
	private void show(MOMLUIContainer container, ArrayList elements) {
		// The old content is closed before the first new view is added; if a build then throws,
		// the exception leaves load() with the container partly built.
		container.close();
		// FUNCTION items from every depth of the document end up in this one table.
		FunctionTable functions = new FunctionTable(context);
		for (int i = 0; i < elements.size(); i++) {
			build((MOMLElement) elements.get(i), container, functions);
		}
		container.setFunctions(functions);
	}

	private void build(MOMLElement element, MOMLUIFrameLayout parent, FunctionTable functions) {
		// FUNCTION items produce no view, and their children are not visited.
		if ("FUNCTION".equals(element.getName())) {
			functions.add(new FunctionElement(element));
			return;
		}
		MOMLUIFrameLayout view = create(element, parent);
		// Each view is added before its children are built, so a child's parent is already in the
		// tree.
		parent.addView(view);
		ArrayList<MOMLElement> children = element.getElements();
		for (int i = 0; i < children.size(); i++) {
			build(children.get(i), view, functions);
		}
	}

	private MOMLUIFrameLayout create(MOMLElement element, MOMLUIFrameLayout parent) {
		String tag = element.getName();
		// A class registered with the UI manager for the tag wins over the built-in CONTAINER and
		// GLCONTROL cases. It needs a public (MOMLContext, MOMLElement, MOMLUIFrameLayout)
		// constructor, or building the screen fails with IllegalStateException.
		Class elementClass = context.getUIManager().getElementClass(tag);
		if (elementClass != null) {
			try {
				return (MOMLUIFrameLayout) elementClass.getConstructor(MOMLContext.class, MOMLElement.class, MOMLUIFrameLayout.class)
						.newInstance(context, element, parent);
			} catch (Exception e) {
				throw new IllegalStateException("can't build " + tag, e);
			}
		}
		if ("CONTAINER".equals(tag)) {
			return new MOMLUIContainer(context, element, parent);
		}
		if ("GLCONTROL".equals(tag)) {
			return new MOMLUIGLControl(context, element, parent);
		}
		// Any other tag becomes a plain frame layout, so unknown elements still appear as views.
		return new MOMLUIFrameLayout(context, element, parent);
	}
}
