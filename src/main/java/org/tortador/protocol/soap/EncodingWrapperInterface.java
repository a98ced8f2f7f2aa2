/*
 * Sets a Java class and a SOAP type name, together or separately.
 */
package org.tortador.protocol.soap;

public interface EncodingWrapperInterface {
   public void set(Class javaType, String soapType);
   public void setType(Class javaType);
   public void setSoapType(String soapType);
}
