/*
 * Pairs a string value with a separate presence flag; the constructor sets both, and nothing
 * changes them later.
 */
package org.tortador.protocol;

public class Param {

	private boolean hasValue = false;
	private String value = null;
	
	public Param(String value, boolean hasValue) {
		this.value = value;
		this.hasValue = hasValue;
	}
	
	public boolean hasValue() {
		return this.hasValue;
	}
	
	public String getValue() {
		return this.value;
	}
}
