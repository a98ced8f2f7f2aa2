/*
 * Base for encodings that map a Java class to a SOAP struct through its public fields, with
 * subclasses supplying the class and the SOAP type name. getXSDdef describes those fields as a
 * sequence of elements. getValue creates an instance and assigns each child element to the public
 * field of the same local name, and getEntry writes one child element per public field. A value
 * that refers to an object still being decoded is recorded as an edge, and setEdges later assigns
 * it to the named field.
 */
package org.tortador.protocol.soap.encoding;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.ParamBag;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.RingException;
import org.tortador.protocol.soap.SoapArray;
import org.tortador.protocol.soap.SoapConfig;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.transport.http.WSDLDocument;
import org.tortador.protocol.soap.util.ObjectMap;
import org.tortador.protocol.soap.util.Util;

public abstract class xsdStruct extends AbstractEncoding {

    // These abstract methods must be implemented
    public abstract Class getType();
    public abstract String getSoapType();

    // Default implementation of getXSDdef(): lists the public fields as a sequence.
    public String getXSDdef(String indent, String nsPrefix, WSDLDocument doc) {
        String xsd = indent + "<complexType name=\"" + Util.normalize(getSoapType()) + "\">\n";
        xsd += indent + "\t<sequence>\n";

        Field[] f = getType().getFields();

        for (int i = 0; i < f.length; i++) {
            String soapType;
            try {
                // A field type the document cannot map is written with the type name ??? instead
                // of stopping the definition.
                soapType = doc.getSoapType(f[i].getType());
            }
            catch (Exception e) {
                soapType = "???";
            }

            xsd += indent + "\t\t<element name=\"" + Util.normalize(f[i].getName()) + "\" type=\""
                + Util.normalize(soapType) + "\"/>\n";
        }

        xsd += indent + "\t</sequence>\n";
        xsd += indent + "</complexType>\n";

        return xsd;
    }

    public Object getValue(Parameter param, Entry input, HashMap resolved, List references, String uri)
        throws SoapException {

        Object result;

        try {
            // The class needs an accessible no-argument constructor; otherwise decoding fails with
            // a SoapException that names the class.
            result = getType().newInstance();
        }
        catch (Exception e) {
            throw new SoapException("Cannot create object of '" + getType().getName() + "': " + e);
        }

        List children = input.getChildren();
        Parameter field = null;

        for (int i = 0, s = children.size(); i < s; i++) {
            Entry e = (Entry) children.get(i);
            String fieldName = e.getLocal();
            field = null;
            try {
                // A child whose local name matches no public field makes getField throw, and the
                // generic handler below then skips that child.
                Class clz = getType().getField(e.getLocal()).getType();
                field = new Parameter(e, clz, resolved, references, uri);
                getType().getField(fieldName).set(result, field.getValue());
            }
            catch (RingException re) {
                // The name stored in the edge is the one setEdges later resolves with getField on
                // the parent's type.
                references.add(new ParamBag.Edge(param, re.to(), re.field()));
            }
            catch (Exception ex) {
                // Trying to extract from a SoapArray
                try {
                    // When the field rejects the decoded value and the value is a SoapArray, it is
                    // retried as a Java array. field is null when this child's Parameter failed.
                    if (SoapArray.class == field.getType() && field.getValue() != null)
                        getType().getField(fieldName).set(result, ((SoapArray) field.getValue()).toArray());
                }
                catch (Exception ex2) {
                }
            }
        }

        return result;
    }

    public void setEdges(Parameter parent, Parameter child, String edgeName) throws Exception {
        parent.getType().getField(edgeName).set(parent.getValue(), child.getValue());

    }

    public Entry getEntry(Entry parent, String name, Object po, Class cl, ObjectMap objects, String xsdPrefix,
        String xsiPrefix)
        throws SoapException {
        SoapConfig sconf = SoapConfig.getInstance();
        Entry e = super.getEntry(parent, name, po, cl, objects, xsdPrefix, xsiPrefix);
        if (po == null)
            return e;

        // Fields come from cl, the class passed in, not from getType(); getFields returns public
        // fields, inherited ones included, in no guaranteed order, so the order of child elements
        // is not fixed.
        Field[] f = cl.getFields();

        try {

            for (int i = 0; i < f.length; i++) {
                sconf.getEncEntry(e, f[i].getName(), f[i].get(po), f[i].getType(), objects, null, xsiPrefix);
            }

        }
        catch (Exception ex) {
            // Unlike decoding, which skips a failing field, any failure while encoding a field
            // stops the whole struct with one SoapException.
            throw new SoapException(ex.toString());
        }
        return e;
    }
}
