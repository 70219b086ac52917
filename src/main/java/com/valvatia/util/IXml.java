package com.valvatia.util;

import java.util.List;

/**
 * One XML element. Child lists are copies, so they stay valid while their elements are moved.
 */
public interface IXml {
	/**
	 * @return the first child element of that local name, or null
	 */
	IXml findElement(String name);

	IXml getFirstChildElement();

	IXml getNextSiblingElement();

	List<IXml> getChildren();

	List<IXml> getChildren(String name);

	List<IXml> getChildren(String name, String namespaceURI);

	String getText();

	/**
	 * @return the text of the first child element of that name, or null when there is none
	 */
	String getText(String name);

	void setText(String text);

	/**
	 * @return the attribute's value, or null when it is absent
	 */
	String getAttribute(String name);

	void setAttribute(String name, String value);

	void setAttribute(String localName, String prefix, String namespaceURI, String value);

	void declareNamespace(String prefix, String namespaceURI);

	/**
	 * Creates a child element and appends it.
	 */
	IXml addChildElement(String name, String prefix, String namespaceURI);

	/**
	 * Appends the element, moving it when it is attached elsewhere.
	 */
	IXml addChildElement(IXml child);

	/**
	 * Inserts the child before <code>ref</code>, or appends it when <code>ref</code> is null.
	 */
	void insertBefore(IXml child, IXml ref);

	void removeChildElement(IXml child);

	/**
	 * @return a deep, detached copy
	 */
	IXml cloneElement();

	String getNamespaceURI();

	String getNamespacePrefix();
}
