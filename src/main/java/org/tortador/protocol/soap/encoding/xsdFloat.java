/*
 * Converts between xsd:float text and Java float values, mapping the XSD spellings NaN, INF and
 * -INF to and from Float's NaN and infinities.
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
 * Maps a xsd:float type to/from SOAP.
 * 
 */

public class xsdFloat extends AbstractEncoding {
  public Class getType() {
    return float.class;
  }

  public String getSoapType() {
    return "float";
  }

  public Object getValue(Parameter p, Entry e, HashMap h, List n, String s)
      throws SoapException {
    if (e.hasValue()) {
      String content = e.getValue().trim();

      if (content.equalsIgnoreCase("NaN")) return new Float(Float.NaN);
      if (content.equalsIgnoreCase("INF")) return new Float(
          Float.POSITIVE_INFINITY);
      if (content.equalsIgnoreCase("-INF")) return new Float(
          Float.NEGATIVE_INFINITY);

      // Text that is not a special spelling goes to the Float constructor; a value beyond float
      // range such as 1e40 becomes infinity rather than failing, and unparsable text yields null.
      try {
        return new Float(content);
      } catch (Exception ex) {}
    }

    return null;
  }

  public Entry getEntry(Entry parent, String name, Object value, Class clazz,
      ObjectMap objectMap, String xsdPrefix, String xsiPrefix)
      throws SoapException {
    Entry ret = super.getEntry(parent, name, value, clazz, objectMap,
        xsdPrefix, xsiPrefix);
    if (value != null) {
      Float f = (Float) value;

      // The toString text is replaced for infinities and NaN, whose Java forms Infinity and NaN
      // differ from the XSD spellings; the sign test unboxes f.
      ret.setValue(f.toString());
      if (f.isInfinite()) {
        if (f < 0)
          ret.setValue("-INF");
        else
          ret.setValue("INF");
      }
      if (f.isNaN())
        ret.setValue("NaN");
    }

    return ret;
  }

}
