package org.tortador.protocol.soap;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.tortador.protocol.soap.util.ObjectMap;
import org.tortador.reflect.ProcessorLoader;

/**
 * Maps a namespace URI with a Java class or a SOAP type name to the name of an encoding class:
 * the XML Schema namespaces hold the simple types, the SOAP encoding namespace arrays and base64,
 * and the project's own namespace Map, Vector and every other class as a bean. A bean's encoding
 * class name is followed by ":" and the bean's class name.
 */
public class SoapConfig {

  /**
   * The namespace of Map, Vector and beans.
   */
  private static final String OWN_NAMESPACE = "urn:org.tortador.protocol.soap";

  private static final String PACKAGE = "org.tortador.protocol.soap.encoding.";
  private static final String ARRAY = PACKAGE + "xsdArray";
  private static final String BASE64 = PACKAGE + "xsdBase64";
  private static final String BEAN = PACKAGE + "xsdBeanWrapper";
  private static final String[] XSD = {Const.XSD_1999, Const.XSD_2000, Const.XSD_2001};
  private static final String[] XSI = {Const.XSI_1999, Const.XSI_2000, Const.XSI_2001};

  /**
   * The instance is built when the class loads. Only the constructor writes the two maps.
   */
  private static final SoapConfig instance = new SoapConfig();

  /** simple Java type -> encoding class name */
  private HashMap classes = new HashMap();
  /** simple SOAP type -> encoding class name */
  private HashMap types = new HashMap();

  private SoapConfig() {
    simple("string", "xsdString", new Class[] {String.class});
    simple("int", "xsdInt", new Class[] {int.class, Integer.class});
    simple("long", "xsdLong", new Class[] {long.class, Long.class});
    simple("short", "xsdShort", new Class[] {short.class, Short.class});
    simple("byte", "xsdByte", new Class[] {byte.class, Byte.class});
    simple("boolean", "xsdBoolean", new Class[] {boolean.class, Boolean.class});
    simple("float", "xsdFloat", new Class[] {float.class, Float.class});
    simple("double", "xsdDouble", new Class[] {double.class, Double.class});
    simple("decimal", "xsdDecimal", new Class[] {BigDecimal.class});
    simple("date", "xsdDate", new Class[] {GregorianCalendar.class});
    simple("dateTime", "xsdDateTime", new Class[] {Date.class});
    simple("hexBinary", "xsdHex", new Class[] {Byte[].class});
    simple("base64Binary", "xsdBase64", new Class[] {byte[].class});
    simple("anyType", "xsdObject", new Class[] {Object.class});
  }

  private void simple(String soapType, String encoding, Class[] javaTypes) {
    // Several Java classes can map to one SOAP type, for example int and Integer both to xsdInt.
    // Each SOAP type maps to exactly one encoding.
    types.put(soapType, PACKAGE + encoding);
    for (int i = 0; i < javaTypes.length; i++) {
      classes.put(javaTypes[i], PACKAGE + encoding);
    }
  }

  public static SoapConfig getInstance() {
    return instance;
  }

  private static boolean isArray(Class c) {
    // byte[] and Byte[] are registered as base64Binary and hexBinary, so they are excluded here
    // and stay simple types.
    return c == SoapArray.class || (c.isArray() && c != byte[].class && c != Byte[].class);
  }

  private static boolean in(String[] namespaces, String ns) {
    for (int i = 0; i < namespaces.length; i++) {
      if (namespaces[i].equals(ns)) return true;
    }
    return false;
  }

  /**
   * The namespace a Java type is written in.
   */
  public String searchEncClassNS(Class c) {
    // The lookup is by exact class, so a subclass of Date is not found here and falls through to
    // the bean namespace.
    if (classes.containsKey(c)) return Const.XSD_DEFAULT;
    if (isArray(c)) return Const.ENV_ENCODING;
    return OWN_NAMESPACE;
  }

  /**
   * The encoding of a Java type in a namespace, null when the namespace doesn't hold it.
   */
  public String getEncClass(String ns, Class c) {
    if (ns == null || c == null) return null;
    // Any of the three XML Schema versions is accepted here, although searchEncClassNS only ever
    // returns XSD_DEFAULT.
    if (in(XSD, ns)) return (String) classes.get(c);
    // Outside XML Schema, the namespace must be exactly the one searchEncClassNS gives for the
    // class.
    if (!ns.equals(searchEncClassNS(c))) return null;
    if (ns.equals(Const.ENV_ENCODING)) return ARRAY;
    if (Map.class.isAssignableFrom(c)) return PACKAGE + "xsdMap";
    if (Vector.class.isAssignableFrom(c)) return PACKAGE + "xsdVecEnum";
    // For example, class a.b.Point gives
    // "org.tortador.protocol.soap.encoding.xsdBeanWrapper:a.b.Point".
    return BEAN + ":" + c.getName();
  }

  /**
   * The encoding of a SOAP type in a namespace, null when the namespace doesn't hold it. A type
   * written with "[" is an array whatever its namespace.
   */
  public String getEncClass(String ns, String soapType) {
    // soapType must not be null. A type such as "int[3]" resolves to ARRAY even with a null
    // namespace.
    if (soapType.indexOf('[') >= 0) return ARRAY;
    if (ns == null) return null;
    if (in(XSD, ns)) return (String) types.get(soapType);
    if (ns.equals(Const.ENV_ENCODING)) {
      if (soapType.equals("Array")) return ARRAY;
      if (soapType.equals("base64")) return BASE64;
    }
    if (ns.equals(OWN_NAMESPACE)) {
      if (soapType.equals("Map")) return PACKAGE + "xsdMap";
      if (soapType.equals("Vector")) return PACKAGE + "xsdVecEnum";
    }
    return null;
  }

  /**
   * A new instance of the encoding; a bean encoding is set to its class, with the class's simple
   * name as SOAP type.
   */
  public AbstractEncoding getEncInstance(String encClass) throws SoapException {
    if (encClass == null) {
      throw new SoapException("No encoding for this type.");
    }
    try {
      // Only a bean encoding contains a colon. The part before it is the encoding class, and the
      // part after it is the bean class.
      int i = encClass.indexOf(':');
      Class c = ProcessorLoader.getClass((i < 0) ? encClass : encClass.substring(0, i));
      AbstractEncoding enc = (AbstractEncoding) c.newInstance();
      if (i >= 0) {
        String name = encClass.substring(i + 1);
        ((EncodingWrapperInterface) enc).set(ProcessorLoader.getClass(name), name.substring(name.lastIndexOf('.') + 1));
      }
      return enc;
    } catch (Exception e) {
      // Every failure, including a failed cast to AbstractEncoding or EncodingWrapperInterface,
      // surfaces as a SoapException.
      throw new SoapException("No encoding " + encClass + ": " + e);
    }
  }

  /**
   * Whether a namespace is one of the XML Schema or XML Schema instance namespaces.
   */
  public boolean isSupported(String ns) {
    return in(XSD, ns) || in(XSI, ns);
  }

  private static String prefixOf(HashMap namespaces, String[] uris) {
    // HashMap order is unspecified, so when several matching prefixes are bound, any one of them
    // may be returned.
    for (Iterator it = namespaces.entrySet().iterator(); it.hasNext();) {
      Map.Entry me = (Map.Entry) it.next();
      if (in(uris, (String) me.getValue())) return (String) me.getKey();
    }
    return null;
  }

  /**
   * The prefix bound to an XML Schema namespace, or null.
   */
  public String getSchema(HashMap namespaces) {
    return prefixOf(namespaces, XSD);
  }

  /**
   * The prefix bound to an XML Schema instance namespace, or null.
   */
  public String getSchemaInstance(HashMap namespaces) {
    return prefixOf(namespaces, XSI);
  }

  /**
   * The first of ns1, ns2, ... that is not bound.
   */
  public String getNextNamespace(HashMap namespaces) {
    int i = 1;
    while (namespaces.containsKey("ns" + i)) i++;
    return "ns" + i;
  }

  /**
   * The prefix bound to a namespace that holds the Java type, or null.
   */
  public String getEncNamespace(HashMap namespaces, Class c) {
    for (Iterator it = namespaces.entrySet().iterator(); it.hasNext();) {
      Map.Entry me = (Map.Entry) it.next();
      if (getEncClass((String) me.getValue(), c) != null) return (String) me.getKey();
    }
    return null;
  }

  /**
   * Writes value as a child of parent. Without xsdPrefix the prefix of the type's namespace (any
   * XML Schema one for a simple type) is found, or declared on parent; so is the instance prefix
   * without xsiPrefix.
   */
  public Entry getEncEntry(Entry parent, String name, Object value, Class type, ObjectMap objMap,
      String xsdPrefix, String xsiPrefix) throws SoapException {
    if (xsdPrefix == null) {
      String ns = searchEncClassNS(type);
      // Only simple types reuse an existing prefix of any XML Schema version. Other types always
      // go through declare.
      boolean xsd = ns.equals(Const.XSD_DEFAULT);
      if (xsd) xsdPrefix = getSchema(parent.getNamespaces());
      if (xsdPrefix == null) xsdPrefix = declare(parent, ns, xsd ? "xsd" : null);
    }
    return getEncEntry(parent, name, value, type, objMap, xsdPrefix, xsiPrefix,
        getEncInstance(getEncClass(parent.getNamespace(xsdPrefix), type)));
  }

  public Entry getEncEntry(Entry parent, String name, Object value, Class type, ObjectMap objMap,
      String xsdPrefix, String xsiPrefix, AbstractEncoding enc) throws SoapException {
    if (xsiPrefix == null) {
      xsiPrefix = getSchemaInstance(parent.getNamespaces());
      if (xsiPrefix == null) xsiPrefix = declare(parent, Const.XSI_DEFAULT, "xsi");
    }
    return enc.getEntry(parent, name, value, type, objMap, xsdPrefix, xsiPrefix);
  }

  /**
   * The prefix of ns in scope at parent, else the wanted one (or the next free) declared on it.
   */
  private String declare(Entry parent, String ns, String wanted) {
    String prefix = parent.getNamespacePrefix(ns);
    if (prefix == null) {
      HashMap namespaces = parent.getNamespaces();
      // If the wanted prefix is already bound to another namespace, the next free nsN is used
      // instead.
      prefix = (wanted != null && !namespaces.containsKey(wanted)) ? wanted : getNextNamespace(namespaces);
      parent.addNamespace(prefix, ns);
    }
    return prefix;
  }
}
