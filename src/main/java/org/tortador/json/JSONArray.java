package org.tortador.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array: values of the kinds a JSONObject holds, in order.
 */
public class JSONArray {

	private List	list	= new ArrayList();

	public int length() {
		return list.size();
	}

	public Object get(int index) {
		return list.get(index);
	}

	public void put(Object value) {
		list.add(value);
	}

	public String toString() {
		StringBuffer json = new StringBuffer("[");
		for (int i = 0; i < list.size(); i++) {
			// Each element goes through JSONObject.write, so strings are quoted and escaped and
			// null prints as null.
			json.append(i > 0 ? "," : "").append(JSONObject.write(list.get(i)));
		}
		return json.append(']').toString();
	}
}
