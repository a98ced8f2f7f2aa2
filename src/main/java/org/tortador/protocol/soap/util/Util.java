package org.tortador.protocol.soap.util;

import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * Helpers of the SOAP classes: qualified names, XML text, array types and HTTP headers.
 */
public class Util {

  private Util() {
  }

  /**
   * The part of a qualified name before the colon, "" when it has none.
   */
  public static String getPrefix(String qname) {
    int i = qname.indexOf(':');
    return (i < 0) ? "" : qname.substring(0, i);
  }

  public static String getLocal(String qname) {
    // With no colon, indexOf gives -1, so the whole name is returned.
    return qname.substring(qname.indexOf(':') + 1);
  }

  /**
   * The XML Schema boolean: "true" or "1"; null and anything else are false.
   */
  public static boolean boolStr(String s) {
    if (s == null) return false;
    s = s.trim();
    // Only surrounding blanks are dropped; case is ignored for "true", and everything else but "1"
    // is false.
    return s.equalsIgnoreCase("true") || s.equals("1");
  }

  /**
   * Escapes text for an XML attribute value or element content; null gives "".
   */
  public static String normalize(String s) {
    if (s == null) return "";
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        // Apostrophes are left as they are, so the text suits double-quoted attributes.
        default: buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * The element type of the innermost array, or the class itself when it is no array.
   */
  public static Class baseType(Class c) {
    while (c.isArray()) {
      c = c.getComponentType();
    }
    return c;
  }

  /**
   * Counts the array levels: int[][] gives 2, and a class that is not an array gives 0.
   */
  public static int arrayDepth(Class c) {
    int depth = 0;
    while (c.isArray()) {
      c = c.getComponentType();
      depth++;
    }
    return depth;
  }

  /**
   * The dimensions of a SOAP array type such as "xsd:int[][3]" (2) or "xsd:int[2,3]" (2).
   */
  public static int arrayDepth(String type) {
    int depth = 0;
    for (int i = 0; i < type.length(); i++) {
      if (type.charAt(i) == '[' || type.charAt(i) == ',') depth++;
    }
    return depth;
  }

  /**
   * The wrapper class of a primitive type; any other class is returned as it is.
   */
  public static Class wrapper(Class c) {
    if (!c.isPrimitive()) return c;
    if (c == int.class) return Integer.class;
    if (c == long.class) return Long.class;
    if (c == short.class) return Short.class;
    if (c == byte.class) return Byte.class;
    if (c == boolean.class) return Boolean.class;
    if (c == char.class) return Character.class;
    if (c == float.class) return Float.class;
    if (c == double.class) return Double.class;
    // void is the only primitive left at this point.
    return Void.class;
  }

  /**
   * A new array of the component type and size holding the elements of the old one that fit.
   */
  public static Object resizeArray(Object array, Class componentType, int size) {
    Object ret = Array.newInstance(componentType, size);
    // When size is larger, the extra places keep their default; when it is smaller, the tail is
    // cut off.
    System.arraycopy(array, 0, ret, 0, Math.min(Array.getLength(array), size));
    return ret;
  }

  /**
   * Reads the HTTP header lines of data from offset up to the empty line, putting each under its
   * name in lower case (a repeated one joined with "; "), and returns the offset of the body.
   */
  public static int readHeader(byte[] data, int offset, int size, HashMap header) {
    // size is the end offset in data, not a length counted from offset.
    while (offset < size) {
      int end = offset;
      while (end < size && data[end] != '\n') end++;
      // trim drops the '\r' of a CRLF line end; the bytes are read in the platform charset.
      String line = new String(data, offset, end - offset).trim();
      // This steps past the '\n'. On a last line without one, offset goes past size, hence the min
      // on return.
      offset = end + 1;
      if (line.length() == 0) break;
      int i = line.indexOf(':');
      // Lines without a colon are ignored.
      if (i < 0) continue;
      String name = line.substring(0, i).trim().toLowerCase();
      String value = line.substring(i + 1).trim();
      String old = (String) header.get(name);
      header.put(name, (old == null) ? value : old + "; " + value);
    }
    return Math.min(offset, size);
  }
}
