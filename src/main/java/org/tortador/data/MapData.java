package org.tortador.data;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.tortador.io.OutputResolver;
import org.tortador.util.Convertible;
import org.tortador.util.Convertor;
import org.tortador.util.ConvertorToXML;

/**
 * A named node of the data tree: names in the order they came, each holding its values as a String
 * array, or a nested MapData for an element with children.
 */
public class MapData implements Convertible {

	private String	name;
	/**
	 * LinkedHashMap keeps names in the order first put. Putting a name again replaces its value
	 * but keeps its place.
	 */
	private Map		values	= new LinkedHashMap();

	public MapData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Set getNames() {
		return values.keySet();
	}

	/**
	 * A String array, or a MapData, or null for an unknown name.
	 */
	public Object get(String name) {
		return values.get(name);
	}

	/**
	 * Sets a name to a String (one value), a String array or a MapData.
	 */
	public void put(String name, Object value) {
		// A lone String is stored as a one-element array, so put("a", "x") reads back as {"x"},
		// the same way a repeated value does.
		values.put(name, value instanceof String ? new String[] { (String) value } : value);
	}

	/**
	 * Merges a map of the same kind of values, such as request parameters. With replace false a
	 * name keeps its values and the new ones follow them, and nested nodes merge.
	 */
	public void putAll(Map map, boolean replace) {
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String key = (String) entry.getKey();
			Object old = values.get(key);
			// With replace, or for a new name, the incoming value overwrites. Otherwise add
			// appends values or merges nodes.
			if (replace || old == null) {
				put(key, entry.getValue());
			} else {
				add(key, entry.getValue());
			}
		}
	}

	/**
	 * Adds a value to a name: values follow the ones already there, nested nodes merge.
	 */
	public void add(String name, Object value) {
		Object old = values.get(name);
		// Two nodes merge name by name without replacing, so the values of a repeated child
		// element pile up in one node.
		if (old instanceof MapData && value instanceof MapData) {
			((MapData) old).putAll(((MapData) value).values, false);
		} else if (old instanceof String[]) {
			// Appends after the old values: old {"a"} plus "b" gives {"a", "b"}.
			String[] more = value instanceof String ? new String[] { (String) value } : (String[]) value;
			String[] all = new String[((String[]) old).length + more.length];
			System.arraycopy(old, 0, all, 0, ((String[]) old).length);
			System.arraycopy(more, 0, all, ((String[]) old).length, more.length);
			values.put(name, all);
		} else {
			// With no old value, or an old node meeting a non-node value, the new value simply
			// replaces the old.
			put(name, value);
		}
	}

	public void accept(Convertor convertor) {
		convertor.convert(this);
	}

	public String toString() {
		StringWriter xml = new StringWriter();
		// Writes the tree as XML text into an in-memory buffer.
		accept(new ConvertorToXML(new OutputResolver(new PrintWriter(xml)), null));
		return xml.toString();
	}
}
