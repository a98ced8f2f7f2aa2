package org.tortador.json;

import java.util.Iterator;
import java.util.Map;

import org.tortador.data.MapData;

/**
 * A JSON object as a data tree named "root": a string, number or boolean gives one value, an array
 * its elements' values, an object a nested node; null gives none.
 */
public class JSONObjectWrapper extends MapData {

	public JSONObjectWrapper(JSONObject json) {
		// The root is always named "root", whatever the JSON holds.
		super("root");
		read(this, json);
	}

	private static void read(MapData node, JSONObject json) {
		for (Iterator i = json.map.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			add(node, (String) entry.getKey(), entry.getValue());
		}
	}

	private static void add(MapData node, String name, Object value) {
		// Array elements are added under the same name, so [1,2] gives two values. Nested arrays
		// flatten into them.
		if (value instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) value).length(); i++) {
				add(node, name, ((JSONArray) value).get(i));
			}
		} else if (value instanceof JSONObject) {
			MapData child = new MapData(name);
			read(child, (JSONObject) value);
			// An object becomes a child node. A second object under the same name merges into it
			// through add.
			node.add(name, child);
		} else if (value != null) {
			// Numbers and booleans become their text, so 1.5 gives "1.5". A null value adds
			// nothing.
			node.add(name, value.toString());
		}
	}
}
