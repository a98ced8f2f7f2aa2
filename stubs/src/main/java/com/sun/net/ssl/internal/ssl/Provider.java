/*
 * Stand-in for the old JSSE provider class, which this JDK no longer has: a provider with no
 * services of its own, so SoapHttpsClient runs on the JDK's own TLS.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	private static final long	serialVersionUID	= 1L;

	public Provider() {
		super("SSLStandIn", 1.0, "stand-in; TLS comes from the JDK's own provider");
	}
}
