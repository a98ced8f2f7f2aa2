package org.tortador.protocol;

public class Param {

	private boolean hasValue = false;
	private String value = null;
	
	public Param(String name, boolean hasValue) {
		// The name passed in is stored as the value; getValue returns it.
		this.value = name;
		this.hasValue = hasValue;
	}
	
	public boolean hasValue() {
		return this.hasValue;
	}
	
	public String getValue() {
		return this.value;
	}
}
