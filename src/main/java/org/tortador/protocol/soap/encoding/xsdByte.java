/*
 * Converts between xsd:byte text and Java byte values, decoding the trimmed entry text into a Byte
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
 * This maps a byte type to/from SOAP.
 * 
 */

public class xsdByte extends AbstractEncoding {
  public Class getType() { return byte.class; }
  public String getSoapType() { return "byte"; }

  public Object getValue(Parameter p,Entry e,HashMap h,List n,String s) throws SoapException {
    if (e.hasValue()) {
      // Text outside -128 to 127 or not a whole number, such as 200 or 1.5, makes the Byte
      // constructor throw, and the entry then decodes to null.
      try {
	return new Byte(e.getValue().trim());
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
    if (value!=null) ret.setValue(""+value);

    return ret;
  }

}
