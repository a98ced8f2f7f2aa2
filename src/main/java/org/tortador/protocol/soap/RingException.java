/*
 * Signals a reference to a Parameter that is still being decoded, carrying that parameter and the
 * referring element's name, which ParamBag records as an Edge.
 */
package org.tortador.protocol.soap;

public class RingException extends java.lang.Exception {

  static final long serialVersionUID = 2717383367955768727L;
  private Parameter to;
  private String field;

  public RingException() {
  }

  public RingException(String message) {
    super(message);
  }

  public RingException(Parameter p, String field) {
    this();
    this.to = p;
    this.field = field;
  }

  public Parameter to() {
    return to;
  }

  public String field() {
    return field;
  }
}
