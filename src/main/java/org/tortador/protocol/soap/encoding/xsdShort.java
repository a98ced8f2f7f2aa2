/*
 * Converts between short values and SOAP element text.
 */
package org.tortador.protocol.soap.encoding;

import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.util.ObjectMap;

public class xsdShort extends AbstractEncoding {

    public Class getType() {
        return short.class;
    }

    public String getSoapType() {
        return "short";
    }

    public Object getValue(Parameter param, Entry input, HashMap resolved, List references, String uri)
        throws SoapException {

        if (input.hasValue()) {
            try {
                String value = input.getValue();
                // Surrounding whitespace is trimmed first, so " 12 " gives 12; text that is not a
                // decimal number in -32768..32767, such as "40000" or "abc", makes the constructor
                // throw, and the method returns null.
                return new Short(value.trim());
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

        // String concatenation writes the value in decimal, so a Short 7 becomes the text "7".
        e.setValue("" + po);
        return e;
    }
}
