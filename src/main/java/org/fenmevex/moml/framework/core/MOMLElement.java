/*
 * A parsed MOML node. Attributes keep their insertion order in a LinkedHashMap and children keep
 * document order. The parent link and source position are set on their own: addElement does not
 * set the child's parent, so the reader has to call setParentElement as well.
 */
package org.fenmevex.moml.framework.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One element of a MOML document: its tag name, attributes, children and where it was read from.
 */
public class MOMLElement {
	private String name;
	private final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	private final ArrayList<MOMLElement> elements = new ArrayList<MOMLElement>();
	private MOMLElement parentElement;
	private String srcFile;
	private int srcLine;
	private int srcColumn;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * addAttr and setAttrValue both call put, so repeating a name replaces its value but keeps its
	 * original place in the order.
	 */
	public void addAttr(String name, String value) {
		attributes.put(name, value);
	}

	public String getAttrValue(String name) {
		return attributes.get(name);
	}

	public void setAttrValue(String name, String value) {
		attributes.put(name, value);
	}

	public LinkedHashMap<String, String> getAttributes() {
		return attributes;
	}

	public MOMLElement getParentElement() {
		return parentElement;
	}

	public void setParentElement(MOMLElement parentElement) {
		this.parentElement = parentElement;
	}

	public void addElement(MOMLElement element) {
		elements.add(element);
	}

	public ArrayList<MOMLElement> getElements() {
		return elements;
	}

	public void setSrcFileInfo(String file, int line, int column) {
		srcFile = file;
		srcLine = line;
		srcColumn = column;
	}

	/**
	 * The folder of the document this element was read from, with its final '/', against which
	 * the element's addresses are resolved: "https://host/app/main.xml" gives "https://host/app/".
	 */
	public String getRelativePath() {
		if (srcFile == null) {
			// An element with no source of its own takes the folder of its nearest ancestor that
			// has one; with no source anywhere up the chain, the result is "".
			return parentElement == null ? "" : parentElement.getRelativePath();
		}
		// A name with no '/' gives lastIndexOf -1, so substring(0, 0) returns "".
		return srcFile.substring(0, srcFile.lastIndexOf('/') + 1);
	}
}
