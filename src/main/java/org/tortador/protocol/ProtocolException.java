/*
 * Unchecked exception for protocol failures, such as an uninitialized wrapper factory or a
 * protocol name that fails the license check.
 */
package org.tortador.protocol;

public class ProtocolException extends RuntimeException {

	private static final long serialVersionUID = 8907237962562785826L;

	public ProtocolException() {
		super();
	}

	public ProtocolException(String message) {
		super(message);
	}

	public ProtocolException(Throwable cause) {
		super(cause);
	}

	public ProtocolException(String message, Throwable cause) {
		super(message, cause);
	}

}
