/*
 * Keeps a stack of open elements while the JDK's SAX parser runs: each start pushes a tag linked
 * to its parent, text goes to the innermost open tag, and each end pops that tag and runs the
 * matching handlers in the order they were added. A child's handlers therefore run before its
 * parent's, and the listeners stay registered for every later parse call.
 */
package org.tortador.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.tortador.event.Handler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML stream with the JDK's SAX parser and, when an element ends, hands it with its child
 * elements and trimmed text to every listener whose tag matches it.
 */
public class SimpleSAXParser {

	/**
	 * Each entry is an Object[] of the pattern tag and its handler; matching uses only the tag's
	 * name.
	 */
	private List	listeners	= new ArrayList();

	public void addListener(SimpleTag tag, Handler handler) {
		listeners.add(new Object[] { tag, handler });
	}

	public void parse(InputStream in) {
		if (in == null) {
			throw new IllegalArgumentException("No XML to parse.");
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, new TagHandler());
		} catch (SAXException e) {
			// Malformed XML surfaces as IllegalArgumentException, while read and setup failures
			// surface as IllegalStateException.
			throw new IllegalArgumentException(e.getMessage(), e);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	class TagHandler extends DefaultHandler {
		private LinkedList	open	= new LinkedList();

		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			SimpleTag parent = open.isEmpty() ? null : (SimpleTag) open.getLast();
			open.add(new SimpleTag(parent, qName));
		}

		/**
		 * Whitespace between child elements is kept here; getValue removes it only at the ends.
		 */
		public void characters(char[] ch, int start, int length) {
			if (!open.isEmpty()) {
				((SimpleTag) open.getLast()).appendValue(ch, start, length);
			}
		}

		public void endElement(String uri, String localName, String qName) {
			SimpleTag tag = (SimpleTag) open.removeLast();
			for (int i = 0; i < listeners.size(); i++) {
				Object[] listener = (Object[]) listeners.get(i);
				if (((SimpleTag) listener[0]).getTagName().equals(tag.getTagName())) {
					((Handler) listener[1]).action(tag);
				}
			}
		}
	}
}
