package com.valvatia.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses, creates and writes {@link IXml} elements.
 */
public final class XmlUtil {
	private XmlUtil() {
	}

	private static DocumentBuilder newDocumentBuilder() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * @return the document element of the parsed text
	 * @throws IOException when the text is not well-formed XML
	 */
	public static IXml parseXml(String xml) throws IOException {
		return parseXml(new StringReader(xml));
	}

	/**
	 * @return the document element of the parsed document
	 * @throws IOException when the document cannot be read or is not well-formed XML
	 */
	public static IXml parseXml(Reader reader) throws IOException {
		try {
			return new XmlElement(newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement());
		} catch (SAXException ex) {
			throw new IOException(ex);
		}
	}

	/**
	 * @return a new element that belongs to no document tree yet
	 */
	public static IXml create(String name, String prefix, String namespaceURI) {
		Document doc = newDocumentBuilder().newDocument();
		return new XmlElement(doc.createElementNS(namespaceURI, XmlElement.qualify(prefix, name)));
	}

	/**
	 * Writes the document that holds <code>xml</code> to <code>file</code>, indented anew: the white space between
	 * elements is dropped first.
	 */
	public static void writeXml(IXml xml, File file) throws IOException {
		Document doc = ((XmlElement) xml).element.getOwnerDocument();
		doc.normalize();
		try {
			NodeList space = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//text()[normalize-space()=''][../*]",
					doc, XPathConstants.NODESET);
			for (int i = 0; i < space.getLength(); i++) {
				space.item(i).getParentNode().removeChild(space.item(i));
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(doc), new StreamResult(file));
		} catch (TransformerException | XPathExpressionException ex) {
			throw new IOException(ex);
		}
	}
}
