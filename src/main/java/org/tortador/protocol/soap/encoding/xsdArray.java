/*
 * Converts between SOAP-encoded arrays and Java values. getValue reads an element's arrayType,
 * offset and position attributes plus its children into a dense OffsetArray or a SparseArray,
 * wraps it in a SoapArray and returns that as a Java array. getEntry writes plain Java arrays or
 * SoapArray objects back as an Array element with one item child per stored value. Each item is
 * decoded or encoded by another encoding looked up through SoapConfig, and nested arrays recurse
 * through Parameter or getEncEntry. getEntry stores the object map, xsi prefix and encoding prefix
 * in fields, and setEntryType leaves the item prefix in encNSStr, so these must run before the
 * write helpers read them.
 */
package org.tortador.protocol.soap.encoding;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Const;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.Fault;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.SoapArray;
import org.tortador.protocol.soap.SoapConfig;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.transport.http.WSDLDocument;
import org.tortador.protocol.soap.util.ObjectMap;
import org.tortador.protocol.soap.util.OffsetArray;
import org.tortador.protocol.soap.util.SparseArray;
import org.tortador.protocol.soap.util.Util;

public class xsdArray extends AbstractEncoding {

  /**
   * Prefix of the namespace used for item types; setEntryType sets it and the write helpers pass
   * it as the xsd prefix for each item.
   */
  private String encNSStr = "";
  /**
   * Namespace bound to encNSStr when setEntryType has to declare a new prefix for a class.
   */
  private String encNSurn;
  private String encClassStr;
  /**
   * Object map and xsi prefix from the current getEntry call, reused by the nested getEncEntry
   * calls in the write helpers.
   */
  private ObjectMap objMap;
  private String xsiNS;
  /**
   * Prefix bound to the SOAP encoding namespace on the element being written; used for the
   * arrayType, offset and position attributes.
   */
  private String aryNS;
  
  public Class getType() {
    return SoapArray.class;
  }

  public String getSoapType() {
    return "anyType";
  }

  public String getXSDdefArray(String indent, WSDLDocument wd) {
    String ret = "";
    ret += indent + "<complexType name=\"ArrayOfanyType\">\n";
    ret += indent + "\t<complexContent>\n";
    ret += indent + "\t\t<restriction base=\"SOAP-ENC:Array\">\n";
    ret += indent + "\t\t\t<attribute ref=\"SOAP-ENC:arrayType\" wsdl:arrayType=\"anyType[]\"/>\n";
    ret += indent + "\t\t</restriction>\n";
    ret += indent + "\t</complexContent>\n";
    ret += indent + "</complexType>\n";
    return ret;
  }

  /**
   * Same declaration for a named array type, with one "[]" per dimension, so arrType "xsd:int"
   * with dimension 2 yields wsdl:arrayType "xsd:int[][]".
   */
  public String getXSDdefArray(String indent, WSDLDocument wd, String className, String arrType, int dimension) {
    String ret = "";
    ret += indent + "<complexType name=\"" + Util.normalize(className) + "\">\n";
    ret += indent + "\t<complexContent>\n";
    ret += indent + "\t\t<restriction base=\"SOAP-ENC:Array\">\n";
    ret += indent + "\t\t\t<attribute ref=\"SOAP-ENC:arrayType\" wsdl:arrayType=\"" + arrType;
    for (int j=0; j<dimension; j++) {
      ret += "[]";
    }
    ret += "\"/>\n";
    ret += indent + "\t\t</restriction>\n";
    ret += indent + "\t</complexContent>\n";
    ret += indent + "</complexType>\n";
    return ret;
  }

  /**
   * Builds the Java array for an encoded array element. For example, arrayType "xsd:int[2,3]"
   * gives dimensions {2,3}, upper indices {1,2} and item type "xsd:int", and with no offset
   * attribute every offset is 0.
   */
  public Object getValue(Parameter parameter, Entry entry, HashMap iDToParameter, List references, String prefix) throws SoapException {
    SoapConfig sc = SoapConfig.getInstance();
    String arrType = null;
    int dimensions[] = null;
    int offsets[] = null;
    
    int myBracket = 0;
    int myLastBracket = 0;
    
    arrType = entry.getAttribute(entry.getFullAttribute("arrayType"));
    
    if (arrType != null) {
      myBracket = arrType.lastIndexOf("[");
      myLastBracket = arrType.lastIndexOf("]");
      // An arrayType that is present must contain both brackets, or the array cannot be sized.
      if (myBracket < 0 || myLastBracket < 0) {
        throw new SoapException("Parameter '" + entry.getName() + "': could not find array bounds.", new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': could not find array bounds.", "Parameter '" + entry.getName() + "': could not find array bounds."));
      }
    }
    
    List childs = entry.getChildren();
    
    try {
      // An empty bound such as "[]", a non-numeric bound or a missing arrayType lands in the
      // catch, which makes one dimension sized by the child count.
      if ((myBracket+1) >= myLastBracket)
        throw new IndexOutOfBoundsException();
      StringTokenizer st = new StringTokenizer(arrType.substring(myBracket+1, myLastBracket).trim(), ",");
      dimensions = new int[st.countTokens()];
      for (int i=0; i<dimensions.length; i++) {
        dimensions[i] = Integer.parseInt(st.nextToken());
      }
    } catch (Exception ex) {
      dimensions = new int[1];
      if (childs != null) {
        dimensions[0] = childs.size();
      } else {
        dimensions[0] = 0;
      }
    }
    
    String type;
    // Without arrayType, items default to string under the schema prefix found in the element's
    // namespaces, or "xsi" if none is found.
    if (arrType == null) {
      String encPrefix = sc.getSchema(entry.getNamespaces());
      if (encPrefix == null) {
        encPrefix = "xsi";
      }
      if (encPrefix.length() > 0) encPrefix += ":";
      type = encPrefix + "string";
    } else {
      type = arrType.substring(0, myBracket);
    }
    
    // Despite the name, these are the highest valid indices per dimension (size minus one), so
    // {2,3} becomes {1,2}.
    int lower[] = new int[dimensions.length];
    for (int i=0; i<dimensions.length; i++) {
      lower[i] = dimensions[i]-1;
    }
    
    // An offset such as "[2]" shifts where the first dense child sits. Its count must equal the
    // dimension count, and any parse failure becomes an "offset is not valid" fault.
    String os = entry.getFullAttribute("offset");
    if (os != null) {
      String offset = entry.getAttribute(os);
      try {
        StringTokenizer st = new StringTokenizer(offset.substring(offset.indexOf("[")+1, offset.indexOf("]")), ",");
        offsets = new int[st.countTokens()];
        for (int i=0; i<offsets.length; i++) {
          offsets[i] = Integer.parseInt(st.nextToken());
        }
        if (dimensions.length != offsets.length) {
          throw new SoapException("Parameter '" + entry.getName() + "': offset does not match dimensions.", new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': offset does not match dimensions.", "Parameter '" + entry.getName() + "': offset does not match dimensions."));
        }
      } catch (SoapException e) {
        throw e;
      } catch (Exception ex) {
        throw new SoapException("Parameter '" + entry.getName() + "': offset is not valid.", new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': offset is not valid.", "Parameter '" + entry.getName() + "': offset is not valid."));
      }
    } else {
      offsets = new int[dimensions.length];
      for (int i=0; i<offsets.length; i++) {
        offsets[i] = 0;
      }
    }
    
    // the dimension whose bounds were cut off type, and one for each "[" left in it
    int depth = 1;
    int cmp = 0;
    if (type != null) {
      // The search starts at index 1, so "xsd:int[]" (what is left of "xsd:int[][3]") gives depth
      // 2, and the type is then cut back to "xsd:int".
      while ((cmp = type.indexOf("[", cmp+1)) > -1) {
        depth++;
      }
    }
    if (depth > 1) {
      type = type.substring(0, type.indexOf("["));
    }
    
    // For anyType items, the first child's type attribute decides the item type, and that type is
    // then passed for every child.
    if (Util.getLocal(type).equals("anyType")) {
      Entry tmp = entry.getFirstChild();
      if (tmp != null) {
        type = tmp.getAttribute(tmp.getFullAttribute("type"));
      }
    }

    Class itemType;
    try {
      // The type prefix is resolved through the element's namespace declarations to find the
      // encoding class; only its Java type is kept.
      itemType = sc.getEncInstance(sc.getEncClass((String )entry.getNamespaces().get(Util.getPrefix(type)), Util.getLocal(type))).getType();
    } catch (SoapException e) {
      throw e;
    } catch (Exception ex) {
      throw new SoapException("Parameter '" + entry.getName() + "': could not find encoding-class. ", new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': could not find encoding-class.", "Parameter '" + entry.getName() + "': could not find encoding-class."));
    }
    
    SoapArray sa;
    try {
      int max = 0;
      if (childs != null) {
        max = childs.size();
      }
      
      // children without a position attribute are read as a dense offset array
      Entry first = entry.getFirstChild();
      if (first != null && (first == null || first.getFullAttribute("position") == null)) {
        OffsetArray array = new OffsetArray(offsets, lower);
        
        Object values[] = new Object[max];
        
        Entry tmp;
        Parameter p;
        // Children fill the internal array in document order. When depth is above 1, each child is
        // decoded as a nested SoapArray instead of by item type.
        for (int i=0; i<max; i++) {
          tmp = (Entry)childs.get(i);
          if (depth == 1) {
            p = new Parameter(tmp, null, iDToParameter, references, type);
          } else {
            p = new Parameter(tmp, SoapArray.class, iDToParameter, references, null);
          }
          values[i] = p.getValue();
        }
        
        array.setInternalArray(values);
        
        if (depth == 1) {
          sa = new SoapArray(itemType, array);
        } else {
          sa = new SoapArray(depth, itemType, array);
        }
      } else {
        // Sparse path, taken when there are no children or when the first child has a position
        // attribute; children without a position are skipped.
        SparseArray array = new SparseArray(lower);
        
        for (int i=0; i<max; i++) {
          Entry child = (Entry)childs.get(i);
          String pos = child.getAttribute(child.getFullAttribute("position"));
          if (pos != null) {
            // A position such as "[1,0]" becomes the index {1,0} passed to set.
            StringTokenizer st = new StringTokenizer(pos.substring(pos.indexOf("[")+1, pos.indexOf("]")), ",");
            int iArr[] = new int[st.countTokens()];
            for (int j=0; j<iArr.length; j++) {
              iArr[j] = Integer.parseInt(st.nextToken());
            }
            Parameter p;
            if (depth == 1) {
              p = new Parameter(child, null, iDToParameter, references, type);
            } else {
              p = new Parameter(child, SoapArray.class, iDToParameter, references, null);
            }
            array.set(iArr, p.getValue(), false);
          }
        }
        
        if (depth == 1) {
          sa = new SoapArray(itemType, array);
        } else {
          sa = new SoapArray(depth, itemType, array);
        }
      }
      
    } catch (SoapException e) {
      // A SoapException from an item gets a server fault added before it is rethrown; any other
      // exception is reported with the encoding-class message.
      e.addFault(new Fault(null, "env:Server", e.getMessage(), e.getMessage()));
      throw e;
    } catch (Exception ex) {
      throw new SoapException("Parameter '" + entry.getName() + "': could not find encoding-class.", new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': could not find encoding-class.", "Parameter '" + entry.getName() + "': could not find encoding-class."));
    }
    
    return sa.toArray();
  }

  /**
   * Returns a SoapArray with no contents for a nil array. Depth counts each "[" after index 0, so
   * "xsd:int[3]" gives 1 and "xsd:int[][3]" gives 2, and the item type is the text before the
   * first "[".
   */
  public Object getNullValue(Parameter parameter, Entry entry, HashMap iDToParameter, List references, String prefix) throws SoapException {
    SoapConfig sc = SoapConfig.getInstance();
    String type;
    
    String arrType = entry.getAttribute(entry.getFullAttribute("arrayType"));
    
    int depth = 0;
    int cmp = 0;
    while ((cmp = arrType.indexOf("[", cmp+1)) > -1) {
      depth++;
    }
    
    type = arrType.substring(0, arrType.indexOf("["));
    
    Class itemType;
    try {
      itemType = sc.getEncInstance(sc.getEncClass((String )entry.getNamespaces().get(Util.getPrefix(type)), Util.getLocal(type))).getType();
    } catch (SoapException e) {
      throw e;
    } catch (Exception ex) {
      throw new SoapException("Parameter '" + entry.getName() + "': could not find encoding-class. ", new Fault(null, "env:Server", "Parameter '" + entry.getName() + "': could not find encoding-class.", "Parameter '" + entry.getName() + "': could not find encoding-class."));
    }
    
    SoapArray sa;
    if (depth == 1) {
      sa = new SoapArray(itemType);
    } else {
      sa = new SoapArray(depth, itemType);
    }
    
    return sa;
  }

  public Entry getEntry(Entry parent, String name, Object obj, Class clazz, ObjectMap objectMap, String xsdPrefix, String xsiPrefix) throws SoapException {
    SoapConfig sc = SoapConfig.getInstance();
    
    // byte[] and Byte[] are written as single binary values by the base64 and hex encodings rather
    // than as arrays of items.
    if (byte[].class.equals(clazz)) {
      return sc.getEncEntry(parent, name, obj, clazz, objectMap, xsdPrefix, xsiPrefix, new xsdBase64());
    }
    if (Byte[].class.equals(clazz)) {
      return sc.getEncEntry(parent, name, obj, clazz, objectMap, xsdPrefix, xsiPrefix, new xsdHex());
    }
    
    // These fields carry call state into writeArray, writeSoapArray and setEntryType.
    objMap = objectMap;
    xsiNS = xsiPrefix;
    Entry eArray = new Entry(parent, name);
    
    // Reuses the element's prefix for the SOAP encoding namespace, or declares the next free one.
    aryNS = eArray.getNamespacePrefix(Const.ENV_ENCODING);
    if (aryNS == null) {
      aryNS = sc.getNextNamespace(eArray.getNamespaces());
      eArray.addNamespace(aryNS, Const.ENV_ENCODING);
    }
    
    eArray.setAttribute(xsiPrefix + ":type", aryNS + ":Array");
    // Placeholder arrayType; setEntryType overwrites it unless clazz is null and the method
    // returns early.
    eArray.setAttribute(aryNS + ":arrayType", xsdPrefix + ":string[0]");
    
    // A null obj with a known class still goes on, so the arrayType gets written but no items are.
    if (obj == null || clazz == null) {
      setNull(eArray, xsiPrefix);
      if (clazz == null) {
        return eArray;
      }
    }
    
    if (!SoapArray.class.equals(clazz)) {
      writeArray(eArray, obj, clazz);
    } else {
      if (obj != null && ((SoapArray)obj).isNull()) {
        setNull(eArray, xsiPrefix);
      }
      writeSoapArray(eArray, (SoapArray)obj);
    }
    
    return eArray;
  }

  /**
   * Writes the arrayType attribute from the leaf encoding's SOAP type and returns the encoding
   * used for items. Dimension 2 with upper {3} gives the suffix "[][3]", and dimension 1 with
   * upper {2,4} gives "[2,4]". When clazz differs from leaf, both encNSStr and the returned
   * encoding switch to clazz. Any failure is rethrown as a SoapException built from the exception
   * text.
   */
  private AbstractEncoding setEntryType(Entry array, Class clazz, Class leaf, int dimension, int upper[]) throws SoapException {
    
    SoapConfig sc = SoapConfig.getInstance();
    AbstractEncoding enc = null;
    
    try {
      encNSStr = sc.getEncNamespace(array.getNamespaces(), leaf);
      if ( encNSStr == null ) {
        encNSStr = sc.getNextNamespace(array.getNamespaces());
        encNSurn = sc.searchEncClassNS(leaf);
        array.addNamespace(encNSStr, encNSurn);
      }
      encClassStr=sc.getEncClass(array.getNamespace(encNSStr), leaf);
      enc = sc.getEncInstance(encClassStr);
      
      String dim = "";
      for (int i=0; i<dimension-1; i++) {
        dim += "[]";
      }
      
      dim += "[";
      for (int i=0; i<upper.length; i++) {
        dim += upper[i] + ",";
      }
      // Drops the trailing comma after the last bound.
      dim = dim.substring(0, dim.length()-1);
      dim += "]";

      String xsiType = encNSStr + ":" + enc.getSoapType() + dim;
      array.setAttribute(aryNS + ":arrayType", xsiType);
      
      if (!clazz.equals(leaf)) {
        encNSStr = sc.getEncNamespace(array.getNamespaces(), clazz);
        if (encNSStr == null) {
          encNSStr = sc.getNextNamespace(array.getNamespaces());
          encNSurn = sc.searchEncClassNS(clazz);
          array.addNamespace(encNSStr, encNSurn);
        }
        encClassStr=sc.getEncClass(array.getNamespace(encNSStr), clazz);
        enc = sc.getEncInstance(encClassStr);
      }      
    } catch (Exception e) {
      throw new SoapException(e.toString());
    }
    
    return enc;
  }

  /**
   * Writes a plain Java array. A length-3 int[][] gets the bounds suffix "[][3]". Inner arrays are
   * written as items whose class is the leaf array type with one dimension less, obtained from a
   * zero-length instance, and one-dimensional items use the leaf encoding directly.
   */
  private void writeArray(Entry array, Object obj, Class clazz) throws SoapException {
    SoapConfig sc = SoapConfig.getInstance();
    int max = 0;
    
    if (obj != null) max = Array.getLength(obj);
    
    Class leaf = Util.baseType(clazz);
    int dimension = Util.arrayDepth(clazz);
    
    // Leaf is passed for both class arguments, so the returned encoding is always the leaf's.
    AbstractEncoding enc = setEntryType(array, leaf, leaf, dimension, new int[] {max});
    
    if (obj == null) {
      return;
    }
    
    for (int i=0; i<max; i++) {
      Object next = Array.get(obj, i);
      
      if (dimension > 1) {
        sc.getEncEntry(array, "item", next, Array.newInstance(leaf, new int[dimension-1]).getClass(), objMap, null, xsiNS);
      } else {
        sc.getEncEntry(array, "item", next, leaf, objMap, encNSStr, xsiNS, enc);
      }
    }
  }
  
  /**
   * Writes a SoapArray. Upper indices are copied and raised by one to get sizes, so upper {1,2}
   * becomes the bounds [2,3]. A null array falls back to String with depth 0 and bounds [0]. Null
   * and nil arrays get no items.
   */
  private void writeSoapArray(Entry array, SoapArray obj) throws SoapException {
    SoapConfig sc = SoapConfig.getInstance();
    
    int upper[] = new int[] {0};
    
    Class clazz;
    Class leaf;
    int depth;
    
    if (obj != null) { 
      if (!obj.isNull()) {
        upper = new int[obj.getUpper().length];
        System.arraycopy(obj.getUpper(), 0, upper, 0, obj.getUpper().length);
        for (int i=0; i<upper.length; i++) {
          upper[i] = upper[i] + 1;
        }
      }
      clazz = obj.getType();
      leaf = obj.getLeafType();
      depth = obj.getDepth();
    } else {
      clazz = String.class;
      leaf = String.class;
      depth = 0;
    }
    
    AbstractEncoding enc = setEntryType(array, clazz, leaf, depth, upper);
    
    if (obj == null) {
      return;
    }
    
    if (obj.isNull()) {
      return;
    }
    
    // Dense arrays get an offset attribute only if some lower bound is nonzero, so {0,2} writes
    // "[0,2]". Items then follow in the internal array's stored order.
    if (obj.getArrayType() == SoapArray.OFFSET_ARRAY || obj.getArrayType() == SoapArray.JAVA_ARRAY) {
      int lower[] = new int[obj.getLower().length];
      System.arraycopy(obj.getLower(), 0, lower, 0, obj.getLower().length);
      
      boolean hasOffset = false;
      String pos = "";
      for (int i=0; i<lower.length; i++) {
        if (lower[i] != 0) {
          hasOffset = true;
        }
        pos += "," + lower[i];
      }
      
      if (hasOffset == true) {
        pos = "[" + pos.substring(1) + "]";
        array.setAttribute(aryNS + ":offset", pos);
      }
      
      Object arr[] = obj.getOffsetArray().getInternalArray();
      for (int i=0; i<arr.length; i++) {
        sc.getEncEntry(array, "item", arr[i], obj.getType(), objMap, encNSStr, xsiNS, enc);
      }
    }
    
    // Sparse arrays write only the stored entries, each tagged with its index as a position such
    // as "[1,4]".
    if (obj.getArrayType() == SoapArray.SPARSE_ARRAY) {
      
      Iterator it = obj.getSparseArray().entrySet().iterator();
      
      while (it.hasNext()) {
        SparseArray.IteratorEntry entry = (SparseArray.IteratorEntry)it.next();
        
        Entry next = sc.getEncEntry(array, "item", entry.getValue(), obj.getType(), objMap, encNSStr, xsiNS, enc);
        
        int index[] = (int[])entry.getKey();
        String pos = "";
        for (int i=0; i<index.length; i++) {
          pos += "," + index[i];
        }
        
        pos = "[" + pos.substring(1) + "]";
        next.setAttribute(aryNS + ":position", pos);
      }
    }
  }
}
