package org.tortador.xml;

import java.util.ArrayList;
import java.util.List;

import org.tortador.event.Event;

/**
 * An XML element as SimpleSAXParser hands it to a listener: its name, its trimmed text and its child
 * elements. As a listener's pattern, a tag stands for the elements of its name.
 */
public class SimpleTag implements Event {

	private String			tagName;
	private StringBuffer	value	= new StringBuffer();
	private List			childs	= new ArrayList();

	public SimpleTag(SimpleTag parent, String tagName) {
		this.tagName = tagName;
		if (parent != null) {
			// Children register themselves at construction, so they are kept in document order.
			parent.childs.add(this);
		}
	}

	public String getTagName() {
		return tagName;
	}

	public String getValue() {
		// Text is joined across every characters call, including whitespace between child
		// elements, and trimmed only when read.
		return value.toString().trim();
	}

	void appendValue(char[] ch, int start, int length) {
		value.append(ch, start, length);
	}

	public int getChildTagCnt() {
		return childs.size();
	}

	public SimpleTag getChildTag(int index) {
		return (SimpleTag) childs.get(index);
	}

	public SimpleTag[] getChilds() {
		// A new array is made on each call.
		return (SimpleTag[]) childs.toArray(new SimpleTag[childs.size()]);
	}
}
