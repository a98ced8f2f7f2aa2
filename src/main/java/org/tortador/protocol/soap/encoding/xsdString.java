/*
 * Converts between java.lang.String and SOAP element text, passing the text through unchanged in
 * both directions.
 */
package org.tortador.protocol.soap.encoding;

import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.util.ObjectMap;

public class xsdString extends AbstractEncoding {

    public Class getType() {
        return java.lang.String.class;
    }

    public String getSoapType() {
        return "string";
    }

    public Object getValue(Parameter param, Entry input, HashMap resolved, List references, String uri)
        throws SoapException {

        // Returns the text exactly as stored, without trimming, and null when the element has no
        // value.
        if (input.hasValue()) {
            return input.getValue();
        }
        return null;
    }

    public Entry getEntry(Entry parent, String name, Object po, Class cl, ObjectMap objects, String xsdPrefix, String xsiPrefix)
        throws SoapException {
        Entry e = super.getEntry(parent, name, po, cl, objects, xsdPrefix, xsiPrefix);
        if (po == null)
            return e;

        // The cast requires po to be a String; any other object raises ClassCastException, which
        // this method does not catch.
        e.setValue((String)po);
        return e;
    }
}
