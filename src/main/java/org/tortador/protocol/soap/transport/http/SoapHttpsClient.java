package org.tortador.protocol.soap.transport.http;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.security.Security;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.tortador.protocol.soap.Envelope;

/**
 * TLS transport, either direct or through a CONNECT tunnel to the proxy. The handshake completes
 * before the request is written.
 */
public class SoapHttpsClient extends SoapHttpBase {


	/**
         * create a default https soap client
	 */
	public SoapHttpsClient() {
		this(null);
	}

	/**
         * create a https soap client with given proxy
	 */
	public SoapHttpsClient(URL proxy) {
		this(proxy,null,null);
	}

	/**
	 * create a https soap client with given proxy, authentified for
	 * proxy basic authentification
	 *
	 */
	public SoapHttpsClient(URL proxy, String proxyuser, String proxypassword) {
                super(proxy,proxyuser,proxypassword);
                // Runs at every construction and changes JVM-wide state. Security.addProvider
                // returns -1 without change if a provider of that name is already installed.
                register();
	}

        /**
         * register the SSL provider and the https protocol handler
         */
        private void register() {
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
            Security.addProvider(new Provider());
        }

        /**
         * set the trust store used for SSL connections
         */
        public void setTrustStore(String trustStore) {
            // This is a system-wide property read by the default SSL context, so it has to be set
            // before that context is first created.
            System.setProperty("javax.net.ssl.trustStore", trustStore);
        }

	/**
	 * perform the invoking on the server and set/get cookies if available
	 * work under HTTPS
	 */
	public Envelope invokeHTTP(URL url, Envelope requestEnvelope) throws Exception {

		if(url==null)
			throw new IllegalArgumentException("URL == null");

		// port to connect to
		int port = url.getPort();
                // An https URL without a port uses 443.
                if(port<0)
			port=443;

		SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
		SSLSocket s;
                if(proxy!=null) {
			// The tunnel is opened first, and TLS is layered over it using the target host name
			// and port.
			s = SSLTunnel(url, port, factory);
		} else {
			// opening socket
			s = (SSLSocket) factory.createSocket(url.getHost(), port);
		}

		// setting timeout
                s.setSoTimeout(timeout);
		// An explicit handshake makes certificate and protocol failures appear here, before any
		// request bytes are sent.
		s.startHandshake();

                // invokation
                Envelope response = this.invokeInternal(new BufferedInputStream(s.getInputStream()),
                        s.getOutputStream(),url,requestEnvelope);
                s.close();
                return response;
	}

	/**
	 * perform the invoking on the server and set/get cookies if available
	 * not converting to envelope
	 */
	public byte[] invokeHTTP(URL url, boolean get, byte[] param) throws Exception {

		if(url==null)
			throw new IllegalArgumentException("URL == null");

		// port to connect to
		int port = url.getPort();
		if(port<0)
			port=443;

		SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
		SSLSocket s;
                if(proxy!=null) {
			s = SSLTunnel(url, port, factory);
		} else {
			// opening socket
			s = (SSLSocket) factory.createSocket(url.getHost(), port);
		}

		// setting timeout
                s.setSoTimeout(timeout);
		s.startHandshake();

                // invokation
                byte[] response = this.invokeInternal(new BufferedInputStream(s.getInputStream()),
			new BufferedOutputStream(s.getOutputStream()),url, get, param);
                s.close();
                return response;
	}

	/**
	 * open an SSL socket tunneled through the proxy with a CONNECT request
	 */
	private SSLSocket SSLTunnel(URL url, int port, SSLSocketFactory factory) throws Exception {

			// port to proxy
			int proxyPort=80;
                        // A proxy URL without a port uses 80.
                        if(proxy!=null) {
                            proxyPort = proxy.getPort();
			    if(proxyPort<0)
				proxyPort=80;
			}

			// through normal socket, opening SSL tunnel
			Socket s1 = new Socket(proxy.getHost(), proxyPort);
			OutputStream out = new BufferedOutputStream(s1.getOutputStream());
			BufferedReader in = new BufferedReader(new InputStreamReader(s1.getInputStream()));
                        // The CONNECT request names the target host:port and ends with an empty
                        // line, using bare '\n' line endings.
                        out.write(new StringBuffer().append("CONNECT ").append(url.getHost()).append(":").append(port).append(" HTTP/1.0\n\n").toString().getBytes());
			out.flush();

                        String input = in.readLine();
			// Only the status line is read. Anything but HTTP/1.0 or 1.1 with status 200, or a
			// proxy that closes at once, fails the call.
			if(input==null || !input.matches("HTTP/1\\.[01] 200.*"))
                                throw new Exception("Cannot connect through tunnel "+url.getHost()+":"+port);

			//creating the secure socket above normal socket
			return (SSLSocket) factory.createSocket(s1,url.getHost(),port,true);
	}
}
