/*
 * Callback that host code installs to intercept element events ahead of the element's script.
 */
package org.fenmevex.moml.framework.pub.core;

/**
 * Offered the events of elements before their scripts run. Returns true to take the event, so
 * that the script does not run.
 */
public interface MOMLUIObjectHandler {
	/**
	 * object is the element, event the event attribute's name such as onDoubleClick, and script
	 * that attribute's text.
	 */
	boolean onEvent(MOMLUIObject object, String event, String script);
}
