package org.tortador.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML document into a MapData named after its root element: an element with child elements
 * becomes a nested node, one without them a value of its name; repeated names gather their values.
 */
public class XML2Java {

	/**
	 * The class has no fields, so one shared instance serves every caller.
	 */
	private static final XML2Java	instance	= new XML2Java();

	private XML2Java() {
	}

	public static XML2Java getInstance() {
		return instance;
	}

	/**
	 * Reads the stream in the given charset; with none, the XML's own declaration decides.
	 */
	public MapData build(InputStream in, String encoding) throws IOException {
		// A Reader makes the parser ignore the encoding named in the XML declaration. A raw stream
		// lets the declaration decide.
		InputSource source = encoding == null ? new InputSource(in) : new InputSource(new InputStreamReader(in, encoding));
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
		} catch (SAXException e) {
			// Parser failures come out as IOException, so callers handle a single checked type.
			throw new IOException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
		return build(root);
	}

	private MapData build(Element element) {
		MapData data = new MapData(element.getTagName());
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element) children.item(i);
				// Only element children count. A leaf's value is its whole text content, so
				// <a>x</a> gives a = {"x"}, and same-named siblings gather through add.
				data.add(child.getTagName(), hasElements(child) ? (Object) build(child) : child.getTextContent());
			}
		}
		return data;
	}

	/**
	 * True when any child is an element. Whitespace text between tags alone does not make a node.
	 */
	private static boolean hasElements(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
		}
		return false;
	}
}
