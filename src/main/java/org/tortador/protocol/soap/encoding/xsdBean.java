package org.tortador.protocol.soap.encoding;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.SoapArray;
import org.tortador.protocol.soap.SoapConfig;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.transport.http.WSDLDocument;
import org.tortador.protocol.soap.util.ObjectMap;
import org.tortador.protocol.soap.util.Util;

/**
 * 
 * This maps a java bean, whose methods and SOAP types are known, onto a SOAP
 * structure.
 * 
 * <p> Endoding and decoding of beans is only possible if all member variables
 * in the bean are beans, too. So an encoding of the object can be performed by
 * using get-methods and a decoding by using the set-methods of the bean.
 * 
 * <p> The type of the member variables of a bean is either an <b>xsd</b> or a
 * <b>SOAP-ENC</b> SOAP type that is known to the implementation.
 * 
 * <p> The type of the bean as well as the SOAP type for the bean must be
 * provided by {@link #getType()} and {@link #getSoapType()}.
 * 
 * <p>The bean's methods have to be in a particular assignment. The set-method
 * and the corresponding member variable must have the same name except that
 * the first character of the member variable is replaced by a uppercase
 * character. The get-method is named like the set-method but starts with
 * <i>get</i>.
 * 
 * <p>For example, a set-method <i>setInputValue</i> correspondes to a member
 * variabe <i>inputValue</i> and the get-method is named <i>getInputValue</i>.
 * 
 * <p>If this interface should be used to create beans from structures whose
 * "fingerprints" success, i.e. which variables are defined in the complexType
 * definition of the structure, the resulting bean <b>must not be</b> a class
 * that <b> inherits</b> from this interface and has a <b>generic</b>
 * constructor but an instance of a java bean that implements the required
 * methods as described above and supports <b>no</b> constructor that takes
 * parameters.
 * 
 * <p>This can easily be done by using <b>*Wrapper</b> types which can be
 * instantiated dynamically.
 * 
 */

public abstract class xsdBean extends AbstractEncoding {

  /**
   * Returns the type of the bean
   */
  public abstract Class getType();

  /**
   * Returns the SOAP type of the bean
   */
  public abstract String getSoapType();

  /**
   * Returns the datatypes XSD definition.
   * <p>If a type definition should be created for a complexType, the XSDDEF
   * must have the formar:
   * <pre>
   *
   * indent + "&lt;complexType name=\""+getSoapType()+"\">\n"+
   * indent + "\t&lt;sequence>\n" +
   *           foreach General.name
   * indent + "\t\t&lt;element name=\""+name+"\" type=\""+type+"\"/>\n"+
   *             end foreach
   * indent + "\t&lt;/sequence>\n" +
   * indent + "&lt;/complexType>\n";
   * </pre>
   * <p>
   * The type must be the type of the element. There can be arrays of this type
   * then, if it is an SOAP-ENC type.
   * <p>
   * Example:
   * <pre>
   *   indent + "&lt;complexType name=\"ItemSpec\">\n"+
   *   indent + "\t&lt;sequence>\n" +
   *   indent + "\t\t&lt;element name=\"ItemNo\" <b>type=\"string\"</b>/>\n"+
   *   indent + "\t\t&lt;element name=\"ItemValue\" <b>type=\"string\"</b>/>\n"+
   *   indent + "\t&lt;/sequence>\n" +
   *   indent + "&lt;/complexType>\n";
   * </pre>
   * There is no &lt;element&gt; defined for arrays. The type of
   * ArrayOfItemSpec is pre-defined as a complexType.
   *
   */
  public String getXSDdef(String indent, String nsPrefix,
			  WSDLDocument wsdl) {

    String ret="";
    ret=indent + "<complexType name=\""+Util.normalize(getSoapType())
      +"\">\n"+
      indent + "\t<sequence>\n";

    // getDeclaredMethods returns only methods declared by the bean class itself, so getters
    // inherited from a superclass never become elements, and the element order follows reflection
    // order.
    Method [] meth=getType().getDeclaredMethods();

    for (int i=0; i < meth.length; i++) {
      String methodName=meth[i].getName();

      // The filter keeps public methods named "get" plus at least one more character; "get" alone
      // would leave an empty member name.
      if ( !Modifier.isPublic( meth[i].getModifiers() ) ) continue;
      if ( methodName.length()<4 ) continue;
      if ( !methodName.startsWith("get") ) continue;

      String type;
      try {
	type=wsdl.getSoapType(meth[i].getReturnType());
      } catch (Exception e) {
	type="???";
      }

      ret+=indent + "\t\t"+"<element name=\""+
	Util.normalize(getMemberNameFromMethodName(meth[i].getName()))+"\" type=\""+
	Util.normalize(type)+"\"";
      ret+="/>\n";
    }

    ret+=indent + "\t</sequence>\n"+indent + "</complexType>\n"; 
    return ret;
  }

  /**
   * Creates a Fieldname from a methodname
   */
  private String getMemberNameFromMethodName(String method) {
    // Drops the "get" prefix and lowercases the first remaining character, e.g. "getInputValue"
    // becomes "inputValue". The caller must pass a name longer than three characters.
    StringBuffer sb=new StringBuffer(method.substring(3));
    sb.setCharAt(0, Character.toLowerCase(sb.charAt(0)));
    return sb.toString();
  }

  /**
   * Creates a methodname from a Fieldname
   */
  private String getMethodNameFromMemberName(String member) {
    // Uppercases only the first character, e.g. "inputValue" becomes "InputValue", which the
    // caller prefixes with "set". An empty name throws here.
    StringBuffer sb=new StringBuffer(member);
    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
    return sb.toString();
  }

  /**
   *
   * Creates an instance of the given bean-class and fills the bean
   * with values contained in the given node e.
   *
   * The node is written by the given (ordered) hash map of indicies and
   * entries with prefix (name only) and namespace URI
   * 
   * @param e Entry which should be converted into a bean
   * @param resolved Parameters decoded so far, by "#" and id, for the children's hrefs
   * @param references Edges to values still being decoded
   * @param uri Type the children inherit
   * @return An instance of the defined class, filled with the values from the
   *         node
   * @exception SoapException Error whilst creating the bean
   *
   */
  public Object getValue(Parameter p,Entry e,HashMap resolved,
			 List references, String uri) throws SoapException {
    Object ret;

    try {
      // Requires a public no-argument constructor on the bean class; any failure is reported as a
      // SoapException.
      ret=getType().newInstance();
    } catch (Exception ex) {
      throw new SoapException("Cannot create object of '"+getType().getName()+
			      "': "+ex);
    }

    // process children
    List children=e.getChildren();
    Parameter parameter=null;
    Method method=null;
    if (children!=null) {
      for (int i=0, n=children.size(); i<n; i++) {
	Entry child=(Entry)children.get(i);

	try {
	  parameter=new Parameter(child, null, resolved,
				  references, uri);

	  // The setter must take exactly the parameter's decoded type; a child with no matching setter
	  // is skipped silently.
	  method=getType().getMethod("set"+
				     getMethodNameFromMemberName(parameter.getName())
				     ,
				     new Class[] { parameter.getType() }
				     );

	  method.invoke(ret, new Object[] { parameter.getValue() });
	} catch (Exception ex) {
	  // Arrays cannot be created with simple object types
	  try {
	    // A SoapArray parameter holds the plain Java array that xsdArray made of it; it is set
	    // through the member's setter that takes that array's class.
	    if (SoapArray.class==parameter.getType()) {
	      
	      if (parameter.getValue()!=null) {
		method=getType().getMethod("set"+
					   getMethodNameFromMemberName(parameter.getName()),
					   new Class[] { parameter.getValue().getClass() });
		method.invoke(ret,
			      new Object[] { 
			      parameter.getValue()
			      }
			      );
	      }
	    }
	  } catch (Exception ex2) {}
	}
      }
    }

    return ret;
  }

  public Entry getEntry(Entry parent, String name, Object value,
			Class clazz, ObjectMap objectMap,
			String xsdPrefix,
			String xsiPrefix) throws SoapException {

    SoapConfig cfg=SoapConfig.getInstance();

    Entry ret=super.getEntry(parent, name, value, clazz, objectMap,
			     xsdPrefix,
			     xsiPrefix);
    
    // A null bean gets only the element built by the superclass, with no child entries.
    if (value==null) return ret;

    // Reads getters from the given clazz, not getType(), so the runtime class passed in decides
    // which members are written.
    Method [] meth=clazz.getDeclaredMethods();

    try {
      for (int i=0; i < meth.length; i++) {
	String methodName=meth[i].getName();

	if ( !Modifier.isPublic( meth[i].getModifiers() ) ) continue;
	if ( methodName.length()<4 ) continue;
	if ( !methodName.startsWith("get") ) continue;
	
	// get value
	Object val=meth[i].invoke(value, null);

	// Each getter result is encoded as a child named after its member, with its declared return
	// type, so nested beans and arrays go through the configured encodings.
	cfg.getEncEntry(ret, getMemberNameFromMethodName(meth[i].getName()),
			val,
			meth[i].getReturnType(),
			objectMap, null, xsiPrefix);
      }
    } catch (Exception e) {
      // Any failure while reading a getter or encoding a member aborts the whole bean.
      throw new SoapException(e.toString());
    }
    
    return ret;
  }


}
