/*
 * Maps byte[] values to base64Binary text. getValue decodes an element's text, or returns null
 * when it has none, and getEntry encodes a non-null array into the element the base class builds.
 */
package org.tortador.protocol.soap.encoding;

import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.util.ObjectMap;

public class xsdBase64 extends AbstractEncoding {

  public Class getType() {
    return byte[].class;
  }

  public String getSoapType() {
    return "base64Binary";
  }

  public Object getValue(Parameter parameter, Entry entry, HashMap iDToParameter, List references, String prefix) throws SoapException {
    if (entry.hasValue()) {
      return base64.decode(entry.getValue());
    } else {
      return null;
    }
  }

  public Entry getEntry(Entry parent, String name, Object obj, Class clazz, ObjectMap objectMap, String xsdPrefix, String xsiPrefix) throws SoapException {
    // The base class creates the element, and a null obj leaves it without a value.
    Entry e= super.getEntry(parent, name, obj, clazz, objectMap, xsdPrefix, xsiPrefix);
    if (obj != null) {
      e.setValue(base64.encode((byte [])obj));
    }
    return e;
  }
  
}
