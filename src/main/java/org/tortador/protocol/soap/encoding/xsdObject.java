/*
 * Maps xsd:anyType to java.lang.Object using only the element's text. Decoding returns that text
 * as a String, or null when the element has no value or reading it fails, and encoding writes the
 * object's toString(). So an Integer 5 is sent as "5" and read back as the String "5".
 */
package org.tortador.protocol.soap.encoding;

import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.util.ObjectMap;

public class xsdObject extends AbstractEncoding {

    public Class getType() {
        return Object.class;
    }

    public String getSoapType() {
        return "anyType";
    }

    public Object getValue(Parameter param, Entry input, HashMap resolved, List references, String uri)
        throws SoapException {

        if (input.hasValue()) {
            try {
                return input.getValue();
            }
            catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public Entry getEntry(Entry parent, String name, Object po, Class cl, ObjectMap objects, String xsdPrefix, String xsiPrefix)
        throws SoapException {
        Entry e = super.getEntry(parent, name, po, cl, objects, xsdPrefix, xsiPrefix);
        if (po == null)
            return e;

        e.setValue(po.toString());
        return e;
    }
}
