/*
 * Converts between xsd:hexBinary text and arrays of Byte objects, two hex digits for each byte in
 * both directions.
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
 * Maps xsd:hexBinary into a java Byte[].
 * 
 */

public class xsdHex extends AbstractEncoding {
  public Class getType() {
    return Byte[].class;
  }

  public String getSoapType() {
    return "hexBinary";
  }

  public Object getValue(Parameter p, Entry e, HashMap h, List n, String s)
      throws SoapException {
    if (e.hasValue()) {
      String content = e.getValue();
      // The text is not trimmed, and an odd final character is left out; each pair is read in base
      // 16, so FF gives 255, cast to byte -1. A pair that is not hex throws NumberFormatException
      // out of this method.
      Byte b[] = new Byte[content.length() / 2];

      for (int i = 0; i < content.length() / 2; i++) {
        b[i] = new Byte((byte) Integer.parseInt(content.substring(i * 2,
            i * 2 + 2), 16));
      }
      return b;
    }

    return null;
  }

  public Entry getEntry(Entry parent, String name, Object value, Class clazz,
      ObjectMap objectMap, String xsdPrefix, String xsiPrefix)
      throws SoapException {
    Entry ret = super.getEntry(parent, name, value, clazz, objectMap,
        xsdPrefix, xsiPrefix);

    if (value != null) {
      String hex = "";

      Byte b[] = (Byte[]) value;
      for (int i = 0; i < b.length; i++) {
        // Masking with 0xFF turns -1 back into 255, written FF; values below 16 get a leading
        // zero, so 10 becomes 0A.
        String s = Integer.toHexString(b[i].byteValue() & 0xFF).toUpperCase();
        if (s.length() < 2)
          s = "0" + s;
        hex = hex + s;
      }

      ret.setValue(hex);
    }

    return ret;
  }

}
