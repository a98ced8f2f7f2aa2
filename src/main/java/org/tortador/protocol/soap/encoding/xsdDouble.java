/*
 * Converts between xsd:double text and Java double values, mapping the XSD spellings NaN, INF and
 * -INF to and from Double's NaN and infinities.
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
 * This maps a double type to/from SOAP.
 * 
 */

public class xsdDouble extends AbstractEncoding {
  public Class getType() { return double.class; }
  public String getSoapType() { return "double"; }

  public Object getValue(Parameter p,Entry e,HashMap h,List n,String s) throws SoapException {
    if (e.hasValue()) {
      String content=e.getValue().trim();

      // The special spellings are matched ignoring case, so inf also decodes to positive infinity;
      // any other text goes to the Double constructor, and text it rejects yields null.
      if (content.equalsIgnoreCase("NaN")) return new Double(Double.NaN);
      if (content.equalsIgnoreCase("INF")) return new Double(Double.POSITIVE_INFINITY);
      if (content.equalsIgnoreCase("-INF")) return new Double(Double.NEGATIVE_INFINITY);

      try {
	return new Double(content);
      } catch (Exception ex) {}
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
    if (value!=null) {
      Double d=(Double) value;

      // Double.toString writes Infinity or NaN for the special values, so those cases overwrite
      // the text with the XSD spellings; finite values keep forms such as 2.5 or 1.0E10.
      ret.setValue(d.toString());
      if (d.isInfinite()) {
	if (d.floatValue()<0) {
	  ret.setValue("-INF");
	} else {
	  ret.setValue("INF");
	}
      }
      if (d.isNaN()) {
	ret.setValue("NaN");
      }
    }

    return ret;
  }

}
