package org.tortador.util;

import java.util.Iterator;

import org.tortador.data.MapData;
import org.tortador.io.OutputResolver;
import org.tortador.json.JSONObject;

/**
 * Writes a data tree as a JSON object: a name with one value as a string, with several as an array
 * of strings, a nested node as an object. The node's own name is not written.
 */
public class ConvertorToJSON implements Convertor {

	private OutputResolver	out;

	public ConvertorToJSON(OutputResolver out) {
		this.out = out;
	}

	public void convert(MapData data) {
		// The whole object is written in a single call.
		out.write(toJSON(data).toString());
	}

	private static JSONObject toJSON(MapData data) {
		JSONObject json = new JSONObject();
		for (Iterator names = data.getNames().iterator(); names.hasNext();) {
			String name = (String) names.next();
			Object value = data.get(name);
			if (value instanceof MapData) {
				json.put(name, toJSON((MapData) value));
			} else {
				String[] values = (String[]) value;
				// ["a"] becomes "a" and ["a","b"] stays an array. An empty array also stays an
				// array.
				json.put(name, values.length == 1 ? (Object) values[0] : values);
			}
		}
		return json;
	}
}
