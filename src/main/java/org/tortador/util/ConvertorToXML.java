package org.tortador.util;

import java.util.Iterator;

import org.tortador.data.MapData;
import org.tortador.io.OutputResolver;

/**
 * Writes a data tree as XML: the node's name is the root element, each value of a name its own
 * element, a nested node an element holding its names.
 */
public class ConvertorToXML implements Convertor {

	private OutputResolver	out;
	private String			encoding;

	public ConvertorToXML(OutputResolver out, String encoding) {
		this.out = out;
		this.encoding = encoding;
	}

	public void convert(MapData data) {
		// With no encoding, the declaration has no encoding attribute.
		out.write(encoding == null ? "<?xml version=\"1.0\"?>" : "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
		write(data.getName(), data);
	}

	private void write(String name, MapData data) {
		out.write("<" + name + ">");
		for (Iterator names = data.getNames().iterator(); names.hasNext();) {
			String child = (String) names.next();
			Object value = data.get(child);
			if (value instanceof MapData) {
				write(child, (MapData) value);
			} else {
				String[] values = (String[]) value;
				for (int i = 0; i < values.length; i++) {
					// Several values give repeated sibling elements. For example, tag [a, b]
					// becomes <tag>a</tag><tag>b</tag>.
					out.write("<" + child + ">" + escape(values[i]) + "</" + child + ">");
				}
			}
		}
		out.write("</" + name + ">");
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		// '&' is replaced first so that the entities added after it are not escaped again: "<"
		// becomes "&lt;", not "&amp;lt;". Element names are not escaped.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
