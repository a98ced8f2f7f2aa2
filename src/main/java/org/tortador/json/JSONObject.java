package org.tortador.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A JSON object: names in the order they came, each with a String, Integer (Long when larger),
 * Double, Boolean, JSONObject, JSONArray or null.
 */
public class JSONObject {

	/**
	 * Package-visible so JSONObjectWrapper can walk the entries. Insertion order is kept for
	 * output.
	 */
	Map	map	= new LinkedHashMap();

	public JSONObject() {
	}

	/**
	 * Reads JSON text holding one object; an unchecked exception when it can't.
	 */
	public JSONObject(String text) {
		Reader in = new Reader(text);
		// Leading blanks are skipped. The text must start with an object, not an array or a bare
		// value.
		if (in.next() != '{') {
			throw in.error();
		}
		in.object(this);
		// Anything but blanks after the closing brace is an error; next returns 0 only past the
		// end.
		if (in.next() != 0) {
			throw in.error();
		}
	}

	public String getString(String name) {
		// Numbers and booleans come back as their text. A missing name, or one holding null,
		// throws.
		return value(name).toString();
	}

	public JSONArray getJSONArray(String name) {
		// A name holding anything but an array fails the cast.
		return (JSONArray) value(name);
	}

	private Object value(String name) {
		Object value = map.get(name);
		// A name stored with a null value reads the same as a missing one.
		if (value == null) {
			throw new NoSuchElementException("JSONObject[" + name + "] not found.");
		}
		return value;
	}

	/**
	 * A String array, such as a request parameter's values, is put as a JSONArray.
	 */
	public void put(String name, Object value) {
		if (value instanceof String[]) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < ((String[]) value).length; i++) {
				array.put(((String[]) value)[i]);
			}
			value = array;
		}
		map.put(name, value);
	}

	public String toString() {
		StringBuffer json = new StringBuffer("{");
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			json.append(write(entry.getKey())).append(':').append(write(entry.getValue()));
			if (i.hasNext()) {
				json.append(',');
			}
		}
		return json.append('}').toString();
	}

	/**
	 * A value as JSON text: numbers, booleans, null, objects and arrays as they are, all else as a
	 * quoted, escaped string.
	 */
	static String write(Object value) {
		if (value == null || value instanceof Number || value instanceof Boolean || value instanceof JSONObject
				|| value instanceof JSONArray) {
			// Numbers print through toString, so a Double prints as, for example, 1.5 or 1.0E10.
			return String.valueOf(value);
		}
		String text = value.toString();
		StringBuffer json = new StringBuffer("\"");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < ' ') {
				json.append(String.format("\\u%04x", Integer.valueOf(c)));
			} else {
				json.append(c);
			}
		}
		return json.append('"').toString();
	}

	private static class Reader {

		private String	text;
		/**
		 * Index of the next unread character. It may sit one past the end after next has returned
		 * 0.
		 */
		private int		pos;

		Reader(String text) {
			this.text = text;
		}

		/**
		 * The next character that is not blank, 0 past the end.
		 */
		char next() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
			char c = pos < text.length() ? text.charAt(pos) : 0;
			// Advances even past the end, so skip can always step back by exactly one.
			pos++;
			return c;
		}

		boolean skip(char c) {
			if (next() == c) {
				return true;
			}
			// Steps back over the character next consumed, leaving it for the caller to read.
			pos--;
			return false;
		}

		IllegalArgumentException error() {
			return new IllegalArgumentException("Unreadable JSON at character " + pos);
		}

		Object value() {
			char c = next();
			if (c == '"') {
				return string();
			}
			if (c == '{') {
				return object(new JSONObject());
			}
			if (c == '[') {
				JSONArray array = new JSONArray();
				// An empty array "[]" is read without looking for a value.
				if (!skip(']')) {
					do {
						array.put(value());
					} while (skip(','));
					if (next() != ']') {
						throw error();
					}
				}
				return array;
			}
			// Start of a bare word, including the character next has already consumed.
			int start = pos - 1;
			// A bare word runs up to a separator, a blank or the end of the text.
			while (pos < text.length() && ",:]} \t\r\n".indexOf(text.charAt(pos)) < 0) {
				pos++;
			}
			// At the end of the text, pos is past the end and substring would throw. The empty
			// word falls through to the error instead.
			String word = c == 0 ? "" : text.substring(start, pos);
			if ("true".equals(word) || "false".equals(word)) {
				return Boolean.valueOf(word);
			} else if ("null".equals(word)) {
				return null;
			} else if (word.matches("-?(0|[1-9]\\d*)")) {
				long n = Long.parseLong(word);
				// Whole numbers that fit an int become Integer, others Long; 3000000000 gives a
				// Long. Digits beyond long range make parseLong throw.
				return n == (int) n ? (Object) Integer.valueOf((int) n) : Long.valueOf(n);
			} else if (word.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) {
				return Double.valueOf(word);
			}
			throw error();
		}

		/**
		 * Reads the names of an object whose '{' is read.
		 */
		JSONObject object(JSONObject object) {
			// An empty object "{}" returns at once.
			if (skip('}')) {
				return object;
			}
			do {
				if (next() != '"') {
					throw error();
				}
				String name = string();
				if (next() != ':') {
					throw error();
				}
				// A repeated name keeps the position where it first appeared but takes the later
				// value.
				object.put(name, value());
			} while (skip(','));
			if (next() != '}') {
				throw error();
			}
			return object;
		}

		/**
		 * Reads a string whose opening quote is read.
		 */
		String string() {
			StringBuffer value = new StringBuffer();
			// Running out of text before the closing quote throws through take.
			for (char c = take(); c != '"'; c = take()) {
				if (c == '\\') {
					c = take();
					if (c == 'u') {
						c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
						pos += 4;
					} else if ("bfnrt".indexOf(c) >= 0) {
						// Any other escaped character, such as a quote, backslash or "/", stands
						// for itself.
						c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
					}
				}
				value.append(c);
			}
			return value.toString();
		}

		private char take() {
			if (pos >= text.length()) {
				throw error();
			}
			return text.charAt(pos++);
		}
	}
}
