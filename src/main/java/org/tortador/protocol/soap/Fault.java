/*
 * Models a SOAP fault as an Entry whose faultcode, faultstring, faultactor and detail are child
 * entries, and renders it as XML. Constructors attach it to a Body and build the children, convert
 * rebuilds a parsed entry as a Fault, and the getters read child values, giving an empty string
 * for a missing child or a null value.
 */
package org.tortador.protocol.soap;

import org.tortador.protocol.soap.util.Util;

public class Fault extends Entry {

	/**
	 * A null body gives a detached fault; otherwise the body records this as its fault.
	 */
	public Fault(Body body) {
		super(null, "SOAP-ENV:Fault");
		if (body != null) {
			body.setFault(this);
		}
	}

	public Fault(Body body, String faultcode, String faultstring,
			String description) {
		this(body, faultcode, faultstring, new Entry[] { });
		if (description != null) {
			// The detail entry created here is not kept; getDetailEntry finds it again as a child
			// of this fault, so the description can go under it.
			new Entry(this, "detail");
			new Entry(getDetailEntry(), "description", null, description);
		}
	}

	public Fault(Body body, String faultcode, String faultstring,
			Entry[] desc) {
		this(body);
		new Entry(this, "faultcode", null, faultcode);
		new Entry(this, "faultstring", null, faultstring);

		if (desc != null) {
			Entry detail = new Entry(this, "detail");
			for (int i = 0; i < desc.length; i++) {
				detail.addChild(desc[i]);
			}
		}
	}

	public String getName() {
		return getSoapEnvNSPrefix() + "Fault";
	}

	public static Fault convert(Entry entry) {
		Fault fault = new Fault((Body) entry.getParent());
		fault.setChildren(entry.getChildren());
		fault.setAttributes(entry.getAttributes());
		fault.setEntryNamespaces(entry.getEntryNamespaces());
		fault.noValue();
		return fault;
	}

	private String getEntryValue(String key) {
		Entry entry = getChild(key);
		if (entry == null) {
			return "";
		}
		if (entry.getValue() == null) {
			return "";
		}
		return entry.getValue();
	}

	public String getFaultcode() {
		return getEntryValue("faultcode");
	}

	/**
	 * An empty faultcode falls back to env and Server, which toStringBuffer renders as the
	 * envelope prefix followed by Server.
	 */
	private String getFaultcodePrefix() {
		String faultcode = getEntryValue("faultcode");
		if (faultcode.equals("")) {
			return "env";
		}
		return Util.getPrefix(faultcode);
	}

	private String getFaultcodeLocal() {
		String faultcode = getEntryValue("faultcode");
		if (faultcode.equals("")) {
			return "Server";
		}
		return Util.getLocal(faultcode);
	}

	public String getFaultstring() {
		return getEntryValue("faultstring");
	}

	public String getFaultactor() {
		return getEntryValue("faultactor");
	}

	public Entry getDetailEntry() {
		return getChild("detail");
	}

	public Entry getFaultcodeEntry() {
		return getChild("faultcode");
	}

	public Entry getFaultstringEntry() {
		return getChild("faultstring");
	}

	public Entry getFaultactorEntry() {
		return getChild("faultactor");
	}

	public String toString() {
		return toStringBuffer(null).toString();
	}

	StringBuffer toStringBuffer(StringBuffer buffer) {
		if (buffer == null) {
			buffer = new StringBuffer();
		}
		boolean rpc = false;

		// Case and surrounding spaces are ignored, so ' RPC ' also picks the rpc namespace, which
		// is added before attrToString so the opening tag is written with it.
		if (getFaultcodePrefix().trim().equalsIgnoreCase("rpc")) {
			addNamespace("rpc", Const.RPC_FAULT);
			rpc = true;
		}

		buffer.append("<" + getName() + attrToString() + ">");
		if (rpc) {
			buffer.append("<faultcode>"
					+ Util.normalize("rpc:" + getFaultcodeLocal())
					+ "</faultcode>");
		} else {
			buffer.append("<faultcode>"
					+ Util.normalize(getSoapEnvNSPrefix() + getFaultcodeLocal())
					+ "</faultcode>");
		}
		// faultstring and faultactor are always written, and are empty when the child is missing.
		buffer.append("<faultstring>" + Util.normalize(getFaultstring())
				+ "</faultstring>");
		buffer.append("<faultactor>" + Util.normalize(getFaultactor())
				+ "</faultactor>");
		Entry detail = getDetailEntry();
		if (detail != null) {
			detail.toStringBuffer(buffer);
		}
		buffer.append("</" + getName() + ">");

		return buffer;
	}
}
