/*
 * Supplies the methods the JSON-RPC tests call: instance and static ones, one that throws
 * ArithmeticException when b is zero, and one returning a bean whose list mixes a string, a number
 * and a boolean.
 */
package org.tortador.protocol.json.service;

import java.util.Arrays;
import java.util.List;

/**
 * A JSON-RPC service of the web app, called as "Calculator.&lt;method&gt;".
 */
public class Calculator {

	public int add(int a, int b) {
		return a + b;
	}

	public static int square(int a) {
		return a * a;
	}

	public int divide(int a, int b) {
		return a / b;
	}

	public Item item(String name) {
		return new Item(name);
	}

	public static class Item {
		private String	name;

		Item(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public List getTags() {
			return Arrays.asList(new Object[] { "a", Double.valueOf(1.5), Boolean.TRUE });
		}
	}
}
