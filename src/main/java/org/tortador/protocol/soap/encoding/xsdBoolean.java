/*
 * Converts between xsd:boolean text and Java boolean values: getValue turns an entry's text into a
 * Boolean through Util.boolStr, and getEntry writes the value's text into the entry built by the
 * superclass.
 */
package org.tortador.protocol.soap.encoding;

import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.util.ObjectMap;
import org.tortador.protocol.soap.util.Util;

/**
 * 
 * This maps a boolean type to/from SOAP.
 * 
 */

public class xsdBoolean extends AbstractEncoding {
  public Class getType() { return boolean.class; }
  public String getSoapType() { return "boolean"; }

  public Object getValue(Parameter p,Entry e,HashMap h,List n,String s) throws SoapException {
    // An entry without a value decodes to null rather than to false.
    if (e.hasValue()) {
      return new Boolean(Util.boolStr(e.getValue()));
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
    // A null value leaves the entry without text; otherwise Boolean.toString writes true or false.
    if (value!=null) ret.setValue(value.toString());

    return ret;
  }



}
