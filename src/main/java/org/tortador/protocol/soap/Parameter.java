/*
 * Holds one named value with its Java type and array details, built either from a Java value or by
 * decoding a SOAP entry. Decoding follows an href to its target, first through the shared id map
 * and then by locating the target element and decoding it. Otherwise it picks an encoding class
 * from the expected Java class or from the entry's type attributes, and asks that encoding for the
 * value. A parameter counts as finished once its value is settled; a reference to one still
 * unfinished, as in a cycle, raises RingException so the caller can record the link instead.
 */
package org.tortador.protocol.soap;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.util.Util;

public class Parameter {

  private String name;
  private Class type;
  private Object value;
  private boolean isArray = false;
  private boolean isNull = false;
  private boolean noType = false;
  private Class arrayType;
  private String encClassName;
  private boolean finished;

  public Parameter() throws SoapException {
    name = "";
    type = null;
    value = null;
    arrayType = null;
    finished = true;
  }

  public Parameter(String name, Object value, Class cls) throws SoapException {
    this.name = name;
    type = cls;
    this.value = value;
    this.arrayType = cls;
    isArray = cls.isArray();
    isNull = (this.value == null);
    noType = false;
    finished = true;
  }

  public Parameter(Entry entry, Class cls, HashMap idMap,
          List edges, String inherited) throws SoapException, RingException {
    SoapConfig soapConfig = SoapConfig.getInstance();
    Entry target = null;
    finished = false;

    if (entry == null) {
      throw new SoapException("Missing parameter.",
              new Fault(null, "env:Client", "Missing parameter.",
              "Missing parameter."));
    }

    // Registering the id before decoding means that an href back to this element, from inside its
    // own content, finds it unfinished.
    String id = entry.getAttribute("id");
    if (id != null) {
      idMap.put("#" + id, this);
    }
    String hRef = entry.getAttribute("href");

    if (hRef != null) {
      Parameter p = (Parameter) idMap.get(hRef);
      if (p == null) {
        // Not decoded yet: the target element is located, given the referring entry's namespaces
        // so its prefixes resolve, and decoded with the same map and edge list.
        target = entry.getHref(hRef);
        if (target == null) {
          throw new SoapException("Parameter '" + entry.getName() + "': id '" + hRef + "' not found.",
                  new Fault(null, "Client", "Parameter '" + entry.getName()
                  + "': id '" + hRef + "' not found.", "Parameter '"
                  + entry.getName() + "': id '" + hRef + "' not found."));
        }
        target.addNamespace(entry.getNamespaces());
        p = new Parameter(target, cls, idMap, edges, inherited);
      }
      // The referring element's name is kept, while type, value and array details come from the
      // target; encClassName is not copied.
      copy(entry.getName(), p, cls);
      if (!p.finished()) {
        // Here p is still being built higher up the call chain, so its value is not final; the
        // caller gets the target and the field name instead.
        throw new RingException(p, entry.getName());
      }
      return;
    }

    name = entry.getLocal();

    // Either a null or a nil attribute marks the value as null, and the encoding then supplies its
    // null value.
    isNull = entry.getFullAttribute("null") != null
            || entry.getFullAttribute("nil") != null;

    if (cls != null) {
      encClassName = withJavaType(entry, cls);
    } else {
      encClassName = withSoapType(entry, inherited);
    }

    // Without a type, withSoapType has already set the value to the element's raw text.
    if (noType) {
      finished = true;
      return;
    }

    try {
      AbstractEncoding enc = soapConfig.getEncInstance(encClassName);
      if (cls == null) {
        type = enc.getType();
      }
      // When a Java array type is expected of an encoding of SoapArrays, the value is the Java
      // array that the encoding turns its SoapArray into, or null for a nil array.
      if ((cls != null) && (cls != enc.getType()) && SoapArray.class.equals(enc.getType())) {
        if (isNull) {
          value = null;
        } else {
          type = cls;
          arrayType = Util.baseType(cls);
          value = enc.getValue(this, entry, idMap, edges, inherited);
        }
      } else if (isNull) {
        value = enc.getNullValue(this, entry, idMap, edges, inherited);
      } else {
        value = enc.getValue(this, entry, idMap, edges, inherited);
      }

      finished = true;
      return;
    } catch (SoapException se) {
      throw se;
    } catch (Exception e) {
      // Any non-SOAP failure, including one thrown by getValue, is reported with this message.
      throw new SoapException("Parameter '" + entry.getName() + "': could not get encoding-class instance. ",
              new Fault(null, "env:Server",
              "Parameter '" + entry.getName()
              + "': could not get encoding-class instance.", "Parameter '"
              + entry.getName()
              + "': could not get encoding-class instance."));
    }
  }

  /**
   * The encoding class is found through the namespace registered for cls; the entry is not read.
   */
  private String withJavaType(Entry entry, Class cls) throws SoapException {
    SoapConfig soapConfig = SoapConfig.getInstance();
    // byte[] and Byte[] are not flagged as arrays
    if ((cls != byte[].class) && (cls != Byte[].class)) {
      isArray = cls.isArray();
    }
    noType = false;
    type = cls;
    arrayType = cls;
    String ns = soapConfig.searchEncClassNS(cls);
    return soapConfig.getEncClass(ns, cls);
  }

  private String withSoapType(Entry entry, String inherited) throws SoapException {
    SoapConfig soapConfig = SoapConfig.getInstance();
    // An arrayType attribute takes precedence over type and marks the parameter as an array.
    String typeAttrStr = entry.getFullAttribute("arrayType");
    if (typeAttrStr == null) {
      typeAttrStr = entry.getFullAttribute("type");
    } else {
      isArray = true;
    }

    // With neither attribute nor an inherited type, the content is taken as an untyped string.
    noType = (typeAttrStr == null) && (inherited == null);

    String _encClassName = null;

    if (!noType) {

      String typeStr;
      if (typeAttrStr == null) {
        // The inherited type string is used as it is, without the namespace checks below.
        typeStr = inherited;
      } else {
        // typeAttrStr serves as the attribute's prefixed name: its prefix must map to a namespace
        // that the configuration supports or that equals the SOAP encoding namespace, and
        // getAttribute with it yields the type string.
        String attrPrefix = Util.getPrefix(typeAttrStr);
        String attrNamespace = (String) entry.getNamespaces().get(attrPrefix);
        if (attrNamespace == null) {
          throw new SoapException("Parameter '" + entry.getName()
                  + "': could not find namespace.",
                  new Fault(null, "env:Server",
                  "Parameter '" + entry.getName()
                  + "': could not find namespace.", "Parameter '"
                  + entry.getName() + "': could not find namespace."));
        }
        if (!soapConfig.isSupported(attrNamespace)
                && !attrNamespace.equals(Const.ENV_ENCODING)) {
          throw new SoapException("Parameter '" + entry.getName()
                  + "': namespace '" + attrNamespace + "' not supported.",
                  new Fault(null, "env:Server",
                  "Parameter '" + entry.getName()
                  + "': namespace '" + attrNamespace
                  + "' not supported.", "Parameter '"
                  + entry.getName() + "': namespace '"
                  + attrNamespace + "' not supported."));
        }
        typeStr = entry.getAttribute(typeAttrStr);
      }


      if ((typeStr == null) || (typeStr.equals(""))) {
        throw new SoapException("Parameter '" + entry.getName()
                + "': could not find type.",
                new Fault(null, "env:Server", "Parameter '"
                + entry.getName() + "': could not find type.",
                "Parameter '" + entry.getName()
                + "': could not find type."));
      }

      if (isArray) {
        try {
          // The base type is the text before the first '['; a type string with no '[' makes
          // substring throw, which surfaces as the base-type error below.
          String arrayTypeTag = typeStr.substring(0, typeStr.indexOf("["));
          int dims = Util.arrayDepth(typeStr);
          String baseTypePrefix = Util.getPrefix(arrayTypeTag);
          String baseTypeNamespace = (String) entry.getNamespaces().get(baseTypePrefix);
          String baseEncClassName = soapConfig.getEncClass(baseTypeNamespace, Util.getLocal(arrayTypeTag));
          AbstractEncoding enc = soapConfig.getEncInstance(baseEncClassName);
          // An array built with all dims lengths set to zero has the wanted class without holding
          // any elements; for example, dims 2 over base class B gives B[][].class.
          int[] lengths = new int[dims];
          Object o = Array.newInstance(enc.getType(), lengths);
          arrayType = o.getClass();
        } catch (Exception e) {
          throw new SoapException("Parameter '" + entry.getName()
                  + "': could not find encoding-class for base type. ",
                  new Fault(null, "env:Server",
                  "Parameter '" + entry.getName()
                  + "': could not find encoding-class for base type.",
                  "Parameter '"
                  + entry.getName()
                  + "': could not find encoding-class for base type."));
        }
      }

      String typePrefix = Util.getPrefix(typeStr);
      String typeNamespace = (String) entry.getNamespaces().get(typePrefix);
      _encClassName = soapConfig.getEncClass(typeNamespace, Util.getLocal(typeStr));


    } else {
      type = String.class;

      if (isNull) {
        value = null;
      } else {
        // The element's own text comes first, then each child's toString in order, so mixed
        // content is kept as markup text.
        String val = "";
        if (entry.hasValue) {
          val += entry.getValue();
        }
        List kids = entry.getChildren();
        if (kids != null) {
          int size = kids.size();
          for (int i = 0; i < size; i++) {
            val += ((Entry) kids.get(i)).toString();
          }
        }
        value = val;
      }
    }
    return _encClassName;
  }

  private void copy(String paramName, Parameter p, Class cls) {
    name = paramName;
    type = p.getType();
    value = p.getValue();
    isArray = p.isArray();
    // isNull is taken from the copied value rather than from p's own flag.
    isNull = (p.getValue() == null);
    noType = p.noType();
    arrayType = p.getArrayType();
  }

  public String getName() {
    return name;
  }

  public Class getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }

  public boolean isNull() {
    return isNull;
  }

  public boolean isArray() {
    return isArray;
  }

  public Class getArrayType() {
    return arrayType;
  }

  public boolean noType() {
    return noType;
  }

  public boolean finished() {
    return finished;
  }

  public String getEncClassName() {
    return encClassName;
  }
}
