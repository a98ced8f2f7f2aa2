package org.tortador.protocol.soap;

import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.transport.http.WSDLDocument;
import org.tortador.protocol.soap.util.ObjectMap;

/**
* Base class to extend
* for each Java type encoding.
*/
public abstract class AbstractEncoding {
   
   /**
    * MUST be very efficient.
    * Must return the Java type managed by this encoding.
    */
   public abstract Class getType();

   /**
    * MUST be very efficient.
    * Must return the SOAP type corresponding to the Java type managed by this interface.
    */
   public abstract String getSoapType();

   /**
    * Override this to returns the XSD definition of this Java type. 
    * By default, returns an empty string.
    * @param nsPrefix The XSD nsPrefix to use
    * @param tnsPrefix The TNS name space prefix to use
    * @param wsdl The WSDL definition in use
    */
   public String getXSDdef(String nsPrefix, String tnsPrefix, WSDLDocument wsdl) {
      // Encodings without an XSD definition contribute nothing to the generated schema.
      return "";
   }

   /**
    * Converts the <code>entry</code> into a Java stuff object.
    * <p>This method is called on the server side to "decode" a soap-related stuff in a Java stuff
    * <p>By default, returns the entry value if it has one, <code>null</code> otherwise.
    * @param entry The soap-related stuff
    * @return A Java stuff object
    */
   public Object getValue(Parameter parent, Entry entry, HashMap resolved, List references, String uri)
   throws SoapException, RingException {
      // An entry with children has hasValue false, so a structured entry yields null here unless a
      // subclass handles it.
      if (entry.hasValue()) {
         return entry.getValue();
       }
       return null;
   }
   
   /**
    * Returns null or the appropriated default value.
    * By default, returns null.
    */
   public Object getNullValue(Parameter parent, Entry entry, HashMap resolved, List references, String uri)
   throws SoapException {
      return null;
   }

   /**
    * Does nothing by default.
    */
   public void setEdges(Parameter parent, Parameter child, String edgeName) throws Exception {
   }

   /**
    * The null marker follows the xsi prefix's bound namespace: the 1999 instance namespace gets
    * xsi:null, any other binding or an unbound prefix gets xsi:nil. Clearing the value makes the
    * element serialize self-closing.
    */
   public void setNull(Entry entry, String xsiNsPrefix) {
      if (Const.XSI_1999.equals(entry.getNamespace(xsiNsPrefix))) {
         entry.setAttribute(xsiNsPrefix+":null", "1");
      } else {
         entry.setAttribute(xsiNsPrefix+":nil", "1");
      }
      entry.noValue();
   }
   
   public Entry getEntry(Entry parent, 
                         String name,
                         Object obj,
                         Class  expectedType,
                         ObjectMap objectMap)
   throws SoapException {
      // Uses the xsd and xsi prefixes, which must be declared on an ancestor for the output to
      // resolve.
      return getEntry(parent, name, obj, expectedType, objectMap, "xsd", "xsi");
   }
   
   public Entry getEntry(Entry parent, 
                         String name,
                         Object obj,
                         Class  expectedType,
                         ObjectMap objectMap, 
                         String xsdPrefix, 
                         String xsiPrefix)
   throws SoapException {
      // The Entry constructor attaches the new entry to parent. The type attribute is written even
      // for null values, e.g. prefixes xsd and xsi give xsi:type="xsd:" plus getSoapType().
      Entry ret = new Entry(parent, name);
      ret.setAttribute(xsiPrefix+":type", xsdPrefix+":"+getSoapType());
      // Null marking comes after the type, so a null element carries both attributes.
      if (obj == null) {
         setNull(ret, xsiPrefix);
      }
      return ret;
   }
}
