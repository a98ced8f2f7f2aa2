/*
 * Header element of an envelope: it registers itself with the envelope it is given, setValue only
 * clears hasValue, and getNamespaces merges the envelope's map with its own, with its own prefixes
 * winning on a clash because they are added last.
 */
package org.tortador.protocol.soap;

import java.util.HashMap;

public class Header extends Entry {

	private Envelope env;

	public Header(Envelope env) {
		super(null, "SOAP-ENV:Header");
		this.env = env;
		if (env != null) {
			env.setHeader(this);
		}
	}

	public void setEnvelope(Envelope env) {
		this.env = env;
	}

	public Envelope getEnvelope() {
		return env;
	}

	public String getName() {
		return getSoapEnvNSPrefix() + "Header";
	}

	/**
	 * overrides the setValue of Entry and prevents a header from setting a
	 * value.
	 */
	public void setValue(String value) {
		hasValue = false;
	}

	public HashMap getNamespaces() {
		HashMap ns = new HashMap();
		if (env != null) {
			ns.putAll(env.getNamespaces());
		}
		ns.putAll(super.getNamespaces());
		return ns;
	}

}
