package org.tortador.protocol.soap;

/**
 * A SOAP error. It may carry the Fault that the answer is to hold; a server answers its own Fault,
 * or one made from the message when it carries none.
 */
public class SoapException extends Exception {

  static final long serialVersionUID = 1L;
  /**
   * Stays null unless a constructor or addFault sets it; a server then answers a Fault made from
   * the message.
   */
  private Fault fault;

  public SoapException(String message) {
    super(message);
  }

  public SoapException(String message, Fault fault) {
    super(message);
    this.fault = fault;
  }

  /**
   * Keeps the fault already carried, which was made nearer to the cause.
   */
  public void addFault(Fault fault) {
    if (this.fault == null) {
      this.fault = fault;
    }
  }

  public Fault getFault() {
    return fault;
  }
}
