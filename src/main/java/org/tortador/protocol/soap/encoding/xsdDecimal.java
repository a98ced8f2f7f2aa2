/*
 * Converts between xsd:decimal text and BigDecimal values: getValue builds a BigDecimal from the
 * trimmed entry text, and getEntry writes the value into the entry built by the superclass.
 */
package org.tortador.protocol.soap.encoding;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.util.ObjectMap;

/**
 * 
 * This maps an xsd:decimal/java.math.BigDecimal type from/to SOAP. 
 * 
 */

public class xsdDecimal extends AbstractEncoding {
  public Class getType() { return java.math.BigDecimal.class; }
  public String getSoapType() { return "decimal"; }

  public Object getValue(Parameter p,Entry e,HashMap h,List n,String s) throws SoapException {
    if (e.hasValue()) {
      // BigDecimal keeps the written scale, so 1.50 decodes with unscaled value 150 and scale 2;
      // text it rejects, such as 1,5, yields null instead of an exception.
      try {
        return new BigDecimal(e.getValue().trim());
      } catch (Exception ex) {
      }
    }

    return null;
  }

  public Entry getEntry(Entry parent, String name, Object value,
			Class clazz, ObjectMap objectMap,
			String xsdPrefix,
			String xsiPrefix) throws SoapException {
    Entry ret=super.getEntry(parent, name, value, clazz, objectMap,
			     xsdPrefix,
			     xsiPrefix);

    // A null value leaves the entry without text.
    if (value!=null) {
      // Plain notation, as xsd:decimal has no exponent: 1E+3 is written 1000.
      ret.setValue(((java.math.BigDecimal) value).toPlainString());
    }

    return ret;
  }

}
