/*
 * Converts between xsd:long text and Java long values, decoding the trimmed entry text into a Long
 * and encoding a value as its decimal text.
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
 * This maps xsd:long/java.lang.Long type from/to SOAP.
 * 
 */

public class xsdLong extends AbstractEncoding {
  public Class getType() {
    return long.class;
  }

  public String getSoapType() {
    return "long";
  }

  public Object getValue(Parameter p, Entry e, HashMap h, List n, String s)
      throws SoapException {
    if (e.hasValue()) {
      // Text that is not a whole number within long range, such as 1e3 or 9223372036854775808,
      // decodes to null rather than failing.
      try {
        return new Long(e.getValue().trim());
      } catch (Exception ex) {}
    }

    return null;
  }

  public Entry getEntry(Entry parent, String name, Object value, Class clazz,
      ObjectMap objectMap, String xsdPrefix, String xsiPrefix)
      throws SoapException {
    Entry ret = super.getEntry(parent, name, value, clazz, objectMap,
        xsdPrefix, xsiPrefix);
    // String concatenation writes the decimal digits, such as -42, and a null value leaves the
    // entry with no text.
    if (value != null) ret.setValue("" + value);

    return ret;
  }

}
