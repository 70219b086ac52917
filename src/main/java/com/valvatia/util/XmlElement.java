/*
 * Wraps a namespace-aware DOM element and maps the element operations onto DOM calls. Child
 * lookups walk sibling nodes, skip everything that is not an element, and wrap each element found
 * in a new wrapper, so one DOM element may have several wrappers. Appending and inserting first
 * adopt an element from another document, which lets elements from separately parsed or created
 * documents be combined in one tree.
 */
package com.valvatia.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.xml.XMLConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An {@link IXml} backed by a namespace-aware DOM element.
 */
class XmlElement implements IXml {
	/**
	 * Other classes of the package cast to XmlElement and read this field, so every IXml passed to
	 * them must be this class.
	 */
	final Element element;

	XmlElement(Element element) {
		this.element = element;
	}

	/**
	 * Prefix "po" and name "order" give "po:order"; a null prefix leaves the name unqualified.
	 */
	static String qualify(String prefix, String name) {
		return prefix == null ? name : prefix + ":" + name;
	}

	/**
	 * Returns the first element at or after node among its siblings, or null when none is left.
	 */
	private static IXml nextElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return node == null ? null : new XmlElement((Element) node);
	}

	/**
	 * Takes in an element of another document, so that it can be attached here.
	 */
	private Element adopt(IXml child) {
		Element e = ((XmlElement) child).element;
		// DOM refuses to attach a node owned by another document; adoptNode also detaches it from
		// any parent it had there.
		if (e.getOwnerDocument() != element.getOwnerDocument()) {
			element.getOwnerDocument().adoptNode(e);
		}
		return e;
	}

	public IXml findElement(String name) {
		// Matches the local name only, so a child in any namespace qualifies.
		List<IXml> children = getChildren(name);
		return children.isEmpty() ? null : children.get(0);
	}

	public IXml getFirstChildElement() {
		return nextElement(element.getFirstChild());
	}

	public IXml getNextSiblingElement() {
		return nextElement(element.getNextSibling());
	}

	public List<IXml> getChildren() {
		return getChildren(null);
	}

	public List<IXml> getChildren(String name) {
		List<IXml> children = new ArrayList<IXml>();
		// The list is filled before it is returned, so callers can move or remove children while
		// walking it.
		for (IXml child = getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
			if (name == null || name.equals(((XmlElement) child).element.getLocalName())) {
				children.add(child);
			}
		}
		return children;
	}

	public List<IXml> getChildren(String name, String namespaceURI) {
		List<IXml> children = getChildren(name);
		Iterator<IXml> i = children.iterator();
		while (i.hasNext()) {
			// Objects.equals lets a null namespaceURI select the children in no namespace.
			if (!Objects.equals(namespaceURI, i.next().getNamespaceURI())) {
				i.remove();
			}
		}
		return children;
	}

	public String getText() {
		// Concatenates the text of all descendants, not only the direct text children.
		return element.getTextContent();
	}

	public String getText(String name) {
		IXml child = findElement(name);
		return child == null ? null : child.getText();
	}

	public void setText(String text) {
		element.setTextContent(text);
	}

	public String getAttribute(String name) {
		// DOM getAttribute returns an empty string for an absent attribute, so hasAttribute is
		// needed to return null instead.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public void setAttribute(String name, String value) {
		element.setAttribute(name, value);
	}

	public void setAttribute(String localName, String prefix, String namespaceURI, String value) {
		element.setAttributeNS(namespaceURI, qualify(prefix, localName), value);
	}

	public void declareNamespace(String prefix, String namespaceURI) {
		// DOM accepts an xmlns: attribute only in the XMLNS namespace; any other URI fails with
		// NAMESPACE_ERR.
		element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, namespaceURI);
	}

	public IXml addChildElement(String name, String prefix, String namespaceURI) {
		// The element is created in this element's document, so the adopt step does nothing for
		// it.
		return addChildElement(new XmlElement(element.getOwnerDocument().createElementNS(namespaceURI, qualify(prefix, name))));
	}

	public IXml addChildElement(IXml child) {
		element.appendChild(adopt(child));
		return child;
	}

	public void insertBefore(IXml child, IXml ref) {
		// A null reference node makes DOM insertBefore append at the end.
		element.insertBefore(adopt(child), ref == null ? null : ((XmlElement) ref).element);
	}

	public void removeChildElement(IXml child) {
		element.removeChild(((XmlElement) child).element);
	}

	public IXml cloneElement() {
		// The copy is owned by the same document but has no parent until it is added.
		return new XmlElement((Element) element.cloneNode(true));
	}

	public String getNamespaceURI() {
		return element.getNamespaceURI();
	}

	public String getNamespacePrefix() {
		return element.getPrefix();
	}
}
