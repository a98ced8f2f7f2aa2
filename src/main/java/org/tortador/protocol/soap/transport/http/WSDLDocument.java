package org.tortador.protocol.soap.transport.http;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Const;
import org.tortador.protocol.soap.Encodable;
import org.tortador.protocol.soap.SoapArray;
import org.tortador.protocol.soap.SoapConfig;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.encoding.xsdArray;
import org.tortador.protocol.soap.util.Util;

/**
 * The WSDL 1.1 document of a service class, with an rpc/encoded SOAP binding; toString gives it.
 * Its target namespace, and the namespace of each operation's soap:body, is serviceUri/serviceName,
 * whose last part names the class to SoapParser.
 */
public class WSDLDocument implements Encodable {

	/**
	 * Indentation of each complexType, placing it inside the schema element that toString writes.
	 */
	private static final String	INDENT		= "\t\t\t";

	private String				serviceName;
	private String				url;
	private String				serviceUri;
	private String				encoding	= DEFAULT_ENCODING;
	/** complexType name -> its XSD definition */
	private LinkedHashMap		types		= new LinkedHashMap();
	private StringBuffer		messages	= new StringBuffer();
	private StringBuffer		operations	= new StringBuffer();
	private StringBuffer		bindings	= new StringBuffer();

	public WSDLDocument(String serviceName, String url, String serviceUri) {
		this.serviceName = serviceName;
		this.url = url;
		this.serviceUri = serviceUri;
	}

	public void setEncoding(String e) {
		encoding = e;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * Adds the messages, port type operation and binding operation of a method; its parameters are
	 * named arg0, arg1, ... and a null resultName gives a response without part.
	 */
	public void addMethod(String methodName, String serviceName, Class[] parameterTypes, String resultName,
			Class resultType) throws SoapException {
		// Normalized once, so the message, portType and binding names all match. "add" gives
		// "addRequest" and "addResponse".
		String name = Util.normalize(methodName);
		messages.append("\t<message name=\"" + name + "Request\">\n");
		for (int i = 0; i < parameterTypes.length; i++) {
			// Resolving each parameter type also registers any complexType it needs in types.
			messages.append("\t\t<part name=\"arg" + i + "\" type=\"" + getSoapType(parameterTypes[i]) + "\"/>\n");
		}
		messages.append("\t</message>\n\t<message name=\"" + name + "Response\">\n");
		if (resultName != null) {
			messages.append("\t\t<part name=\"" + Util.normalize(resultName) + "\" type=\"" + getSoapType(resultType)
					+ "\"/>\n");
		}
		messages.append("\t</message>\n");

		operations.append("\t\t<operation name=\"" + name + "\">\n\t\t\t<input message=\"tns:" + name
				+ "Request\"/>\n\t\t\t<output message=\"tns:" + name + "Response\"/>\n\t\t</operation>\n");

		// Uses the serviceName argument; toString's target namespace uses the field, so the two
		// match only when both names are equal.
		String body = "<soap:body use=\"encoded\" namespace=\"" + Util.normalize(serviceUri + "/" + serviceName)
				+ "\" encodingStyle=\"" + Const.ENV_ENCODING + "\"/>";
		bindings.append("\t\t<operation name=\"" + name + "\">\n\t\t\t<soap:operation soapAction=\"\"/>\n\t\t\t<input>"
				+ body + "</input>\n\t\t\t<output>" + body + "</output>\n\t\t</operation>\n");
	}

	/**
	 * The qualified type of a Java class: xsd:… for a simple type, else tns:… of a complexType
	 * this document then defines.
	 */
	public String getSoapType(Class c) throws SoapException {
		SoapConfig sc = SoapConfig.getInstance();
		String ns = sc.searchEncClassNS(c);
		AbstractEncoding enc = sc.getEncInstance(sc.getEncClass(ns, c));
		// Simple types from the XSD namespace are never added to types.
		if (ns.equals(Const.XSD_DEFAULT)) {
			return "xsd:" + enc.getSoapType();
		}
		String name;
		if (c == SoapArray.class) {
			// SoapArray always maps to this one name, and each call rewrites its entry.
			name = "ArrayOfanyType";
			types.put(name, ((xsdArray) enc).getXSDdefArray(INDENT, this));
		} else if (enc instanceof xsdArray) {
			// The name is "ArrayOf" repeated depth times before the leaf's local name; depth 2
			// gives "ArrayOfArrayOf" plus that name.
			String leaf = getSoapType(Util.baseType(c));
			int depth = Util.arrayDepth(c);
			name = Util.getLocal(leaf);
			for (int i = 0; i < depth; i++) {
				name = "ArrayOf" + name;
			}
			types.put(name, ((xsdArray) enc).getXSDdefArray(INDENT, this, name, leaf, depth));
		} else {
			name = enc.getSoapType();
			// Each bean type is defined only once per name.
			if (!types.containsKey(name)) {
				// taken before the definition is made, so a bean holding its own type ends
				types.put(name, "");
				types.put(name, enc.getXSDdef(INDENT, "tns", this));
			}
		}
		return "tns:" + name;
	}

	public String toString() {
		String tns = Util.normalize(serviceUri + "/" + serviceName);
		String name = Util.normalize(serviceName);
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
		buf.append("<definitions name=\"" + name + "\" targetNamespace=\"" + tns + "\" xmlns:tns=\"" + tns
				+ "\" xmlns:xsd=\"" + Const.XSD_DEFAULT + "\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
				+ " xmlns:SOAP-ENC=\"" + Const.ENV_ENCODING + "\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
				+ " xmlns=\"http://schemas.xmlsoap.org/wsdl/\">\n");
		// No types element is written when no complex type was used.
		if (!types.isEmpty()) {
			buf.append("\t<types>\n\t\t<schema targetNamespace=\"" + tns + "\" xmlns=\"" + Const.XSD_DEFAULT + "\">\n");
			// Definitions come out in the order their types were first registered.
			for (Iterator it = types.values().iterator(); it.hasNext();) {
				buf.append(it.next());
			}
			buf.append("\t\t</schema>\n\t</types>\n");
		}
		buf.append(messages);
		buf.append("\t<portType name=\"" + name + "PortType\">\n" + operations + "\t</portType>\n");
		buf.append("\t<binding name=\"" + name + "Binding\" type=\"tns:" + name + "PortType\">\n"
				+ "\t\t<soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n" + bindings
				+ "\t</binding>\n");
		buf.append("\t<service name=\"" + name + "Service\">\n\t\t<port name=\"" + name + "Port\" binding=\"tns:" + name
				+ "Binding\">\n\t\t\t<soap:address location=\"" + Util.normalize(url) + "\"/>\n\t\t</port>\n\t</service>\n");
		buf.append("</definitions>\n");
		return buf.toString();
	}
}
