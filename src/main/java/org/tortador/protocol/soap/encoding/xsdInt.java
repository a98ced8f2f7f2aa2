/*
 * Converts between xsd:int text and Java int values, decoding the trimmed entry text into an
 * Integer and encoding a value as its decimal text.
 */
package org.tortador.protocol.soap.encoding;

import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.util.ObjectMap;

/**
 * 
 * This maps xsd:int/java.lang.Integer type from/to SOAP.
 * 
 */

public class xsdInt extends AbstractEncoding {
  public Class getType() {
    return int.class;
  }

  public String getSoapType() {
    return "int";
  }

  public Object getValue(Parameter p, Entry e, HashMap h, List n, String s)
      throws SoapException {
    if (e.hasValue()) {
      // Text that is not a whole number in int range, such as 3000000000 or 4.2, decodes to null.
      try {
        return new Integer(e.getValue().trim());
      } catch (Exception ex) {}
    }

    return null;
  }

  public Entry getEntry(Entry parent, String name, Object value, Class clazz,
      ObjectMap objectMap, String xsdPrefix, String xsiPrefix)
      throws SoapException {
    Entry ret = super.getEntry(parent, name, value, clazz, objectMap,
        xsdPrefix, xsiPrefix);
    // A null value leaves the entry with no text.
    if (value != null) ret.setValue("" + value);

    return ret;
  }

}
