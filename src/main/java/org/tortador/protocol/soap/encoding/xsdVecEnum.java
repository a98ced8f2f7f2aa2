/*
 * Encodes java.util.Vector and java.util.Enumeration values as a SOAP element with one item child
 * per element, and decodes such an element back into a new Vector. On decoding, each item goes
 * through Parameter. On encoding, each item goes through the encoding that SoapConfig picks for
 * its runtime class, so items of mixed types are allowed.
 */
package org.tortador.protocol.soap.encoding;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.SoapConfig;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.transport.http.WSDLDocument;
import org.tortador.protocol.soap.util.ObjectMap;

public class xsdVecEnum extends AbstractEncoding {

    public Class getType() {
        return java.util.Vector.class;
    }

    public String getSoapType() {
        return "Vector";
    }

    public String getXSDdef(String indent, String nsPrefix, WSDLDocument doc) {
        return indent + "<complexType name=\"Vector\" base=\"" + nsPrefix + ":Vector\" />\n";
    }

    public Object getValue(Parameter param, Entry input, HashMap resolved, List references, String uri)
        throws SoapException {
        Vector vector = new Vector();
        List items = input.getChildren();
        Parameter p = null;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Entry e = (Entry) items.get(i);
                // Children are matched when getName() equals "item"; children with any other name
                // are ignored.
                if (e.getName().equals("item")) {
                    // An item that fails to decode fails the whole vector.
                    try {
                        p = new Parameter(e, null, resolved, references, null);
                    }
                    catch (SoapException ex) {
                        throw ex;
                    }
                    catch (Exception ex) {
                        throw new SoapException("Item of '" + input.getName() + "' could not be decoded: " + ex);
                    }
                    // The Vector keeps the document order of the item children.
                    vector.add(p.getValue());
                }
            }
        }
        return vector;
    }

    public Entry getEntry(Entry parent, String name, Object po, Class cl,
        ObjectMap objects, String xsdPrefix, String xsiPrefix)
        throws SoapException {

        SoapConfig sconf = SoapConfig.getInstance();

        Entry e = super.getEntry(parent, name, po, cl, objects, xsdPrefix, xsiPrefix);
        if (po == null)
            return e;

        Vector vector = null;

        // The Enumeration is drained into a new Vector, so it is used up after encoding and the
        // caller cannot read it again.
        if (po instanceof Enumeration) {
            vector = new Vector();
            while (((Enumeration)po).hasMoreElements()) {
                vector.add(((Enumeration)po).nextElement());
            }
        }
        if (po instanceof Vector) {
            vector = (Vector) po;
        }
        // An object that is neither an Enumeration nor a Vector produces the element with no
        // items.
        if (vector == null) {
            return e;
        }

        for (int i = 0; i < vector.size(); i++) {
            // A null element is still written as an item, marked nil through setNull, so it is not
            // dropped from the sequence.
            if (vector.get(i) == null) {
                Entry item = new Entry(e, "item");
                setNull(item, xsiPrefix);
            }
            else {
                sconf.getEncEntry(e, "item", vector.get(i), vector.get(i).getClass(), objects, null, xsiPrefix);
            }
        }

        return e;
    }

}
