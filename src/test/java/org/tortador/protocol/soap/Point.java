/*
 * A plain bean of an int, a string and a string array, each with a getter and setter pair, for the
 * SOAP encoding tests.
 */
package org.tortador.protocol.soap;

/**
 * A bean the SOAP tests send.
 */
public class Point {

	private int		x;
	private String	label;
	private String[]	tags;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}
}
