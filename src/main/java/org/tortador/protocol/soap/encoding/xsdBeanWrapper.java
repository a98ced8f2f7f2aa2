package org.tortador.protocol.soap.encoding;

import org.tortador.protocol.soap.EncodingWrapperInterface;

/**
 * 
 * Wraps for objects of type xsdBean (since xsdBean relies on its in-
 * heritant for correctly labeling the method fields it is necessary to
 * let onther object do this for us)
 * 
 */

public class xsdBeanWrapper extends xsdBean implements EncodingWrapperInterface {

  /**
   * Stays null until set or setType is called; xsdBean reflects on getType(), so it must be set
   * before encoding or decoding.
   */
  private Class clazz=null;
  /**
   * "?" is reported as the SOAP type until setSoapType is called.
   */
  private String soapType="?";

  /**
   * Sets the class and the soap type of the encoding-object.
   *
   */
  public void set(Class clazz, String soapType) {
    // Equivalent to calling setType and setSoapType separately.
    setType(clazz);
    setSoapType(soapType);
  }

  /**
   * Sets the class of the encoding-object.
   *
   */
  public void setType(Class clazz) {
    this.clazz=clazz;
  }

  /**
   * Sets the soap type of the encoding-object.
   *
   */
  public void setSoapType(String soapType) {
    this.soapType=soapType;
  }

  /**
   * Returns the class of the encoding-object.
   *
   */
  public Class getType() {
    return clazz;
  }

  /**
   * Returns the soap type of the object.
   *
   */
  public String getSoapType() {
    return soapType;
  }
}
