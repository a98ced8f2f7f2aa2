package org.tortador.protocol.soap.transport.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.net.URL;

import org.tortador.protocol.soap.Envelope;

/**
 * Plain-socket transport. It connects to the proxy when one is set, else to the target, and uses
 * one socket for each call.
 */
public class SoapHttpClient extends SoapHttpBase {


	/**
         * create a default http soap client
	 */
	public SoapHttpClient() {
		this(null);
	}

	/**
         * create a http soap client with given proxy
	 */
	public SoapHttpClient(URL proxy) {
		this(proxy,null,null);
	}

	/**
	 * create a http soap client with given proxy, authentified for
	 * proxy basic authentification
	 *
	 */
	public SoapHttpClient(URL proxy, String proxyuser, String proxypassword) {
                super(proxy,proxyuser,proxypassword);
	}

	/**
	 * perform the invoking on the server and set/get cookies if available
	 * work under HTTP
	 */
	public Envelope invokeHTTP(URL url, Envelope requestEnvelope) throws Exception {

		if(url==null)
			throw new IllegalArgumentException("URL == null");

		// port to connect to
		int port = url.getPort();
		// A URL without a port uses 80; so does a proxy URL without one.
		if(port<0)
			port=80;
                int proxyPort=80;
                if(proxy!=null) {
                    proxyPort = proxy.getPort();
                    if(proxyPort<0)
                            proxyPort=80;
                }

                // opening socket
		Socket s=null;
		if(proxy!=null) {
                    // Through a proxy the socket goes to the proxy, and httpHeader then writes the
                    // absolute URL.
                    s = new Socket(proxy.getHost(),proxyPort);
		} else {
                    s = new Socket(url.getHost(),port);
                }

		// setting timeout
		s.setSoTimeout(timeout);

                // invokation
                Envelope response = this.invokeInternal(new BufferedInputStream(s.getInputStream()),
                        new BufferedOutputStream(s.getOutputStream()), url, requestEnvelope);
                s.close();
                return response;
	}

	/**
	 * perform the inbvoking on the server and set/get cookies if available
	 * not converting to envelope
	 */
	public byte[] invokeHTTP(URL url, boolean get, byte[] param) throws Exception {

		if(url==null)
			throw new IllegalArgumentException("URL == null");

		// port to connect to
		int port = url.getPort();
                if(port<0)
			port=80;
                int proxyPort=80;
                if(proxy!=null) {
                    proxyPort = proxy.getPort();
                    if(proxyPort<0)
                            proxyPort=80;
                }

                // opening socket
		Socket s=null;
		if(proxy!=null) {
                    s = new Socket(proxy.getHost(),proxyPort);
		} else {
                    s = new Socket(url.getHost(),port);
                }

		// setting timeout
		s.setSoTimeout(timeout);

                // invokation
		byte[] response = this.invokeInternal(new BufferedInputStream(s.getInputStream()),
			new BufferedOutputStream(s.getOutputStream()),url, get, param);
		// One connection serves one request, matching the Connection: close header.
		s.close();
		return response;
	}
}
