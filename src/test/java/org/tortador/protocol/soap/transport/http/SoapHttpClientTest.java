/*
 * Runs SoapHttpClient and SoapHttpsClient against the JDK's built-in HTTP and HTTPS servers on
 * loopback. The single handler executes each SOAP call on the soap package's Calculator and
 * records the request headers, so the tests can check what the client sent: authorization, cookies
 * per host, fault status, errors for missing inputs, and HTTPS both directly and through a small
 * CONNECT proxy that may refuse the tunnel.
 */
package org.tortador.protocol.soap.transport.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Test;
import org.tortador.protocol.soap.Envelope;
import org.tortador.protocol.soap.RPCCall;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.SoapParser;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SoapHttpClientTest {

	/**
	 * Kept so that the After method can stop whichever server the test started.
	 */
	private HttpServer	server;
	/** the request headers of each call */
	private List		requests	= new ArrayList();

	/**
	 * Starts the server on a loopback ephemeral port; it answers /soap with SoapParser.execute and
	 * sets the cookie sid to the number of the call.
	 */
	private String start(HttpServer server, String scheme) throws IOException {
		this.server = server;
		server.createContext("/soap", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(exchange.getRequestHeaders());
				// The \A delimiter matches only at the start of input, so next() returns the whole
				// body as one token.
				String text = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
				Envelope answer = SoapParser.execute("urn:", "org.tortador.protocol.soap", text);
				byte[] body = answer.toString().getBytes("UTF-8");
				exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
				// The count is taken after this call's headers are added, so the first answer sets
				// sid=1, the second sid=2, and so on.
				exchange.getResponseHeaders().add("Set-Cookie", "sid=" + requests.size() + "; Path=/");
				// A fault is answered with status 500, and the client must still read that body as
				// an envelope.
				exchange.sendResponseHeaders(answer.hasFault() ? 500 : 200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		// Port 0 asked for any free port; the real port is read back from the bound address.
		return scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/soap";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static RPCCall add(int a, int b) throws Exception {
		RPCCall call = new RPCCall("urn:Calculator", "add");
		call.setParameter("a", new Integer(a), int.class);
		call.setParameter("b", new Integer(b), int.class);
		return call;
	}

	@Test
	public void callsOverHttpWithCookiesAndBasicAuthorization() throws Exception {
		URL url = new URL(start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0), "http"));
		SoapHttpClient client = new SoapHttpClient();
		client.setUserPassword("kim", "secret");
		client.setStoreReturn(true);
		RPCCall call = add(2, 3);
		Envelope answer = client.invokeHTTP(url, call.getEnvelope());

		assertEquals(new Integer(5), call.getResults(answer).get(0));
		assertEquals(new Integer(5), call.getExpectedResults(answer, new Class[] { Integer.class }).get(0));
		assertEquals("text/xml; charset=utf-8", client.getContentType());
		assertTrue(new String(client.getReturn(), "UTF-8").contains("<result xsi:type=\"xsd:int\">5</result>"));
		// The first request carried the Basic credentials that were set above.
		assertEquals("Basic a2ltOnNlY3JldA==", ((Headers) requests.get(0)).getFirst("Authorization"));
		// No cookie is sent yet, because no answer had set one before the first call.
		assertEquals(null, ((Headers) requests.get(0)).getFirst("Cookie"));

		call = new RPCCall("urn:Calculator", "divide");
		call.setParameter("a", new Integer(1), int.class);
		call.setParameter("b", new Integer(0), int.class);
		answer = client.invokeHTTP(url, call.getEnvelope());
		assertEquals("/ by zero", answer.getFault().getFaultstring());
		// The second call sends back the sid=1 cookie from the first answer.
		assertEquals("sid=1", ((Headers) requests.get(1)).getFirst("Cookie"));

		client.invokeHTTP(new URL(url.toString().replace("127.0.0.1", "localhost")), add(1, 1).getEnvelope());
		assertEquals(null, ((Headers) requests.get(2)).getFirst("Cookie"));
		client.invokeHTTP(url, add(1, 1).getEnvelope());
		assertEquals("sid=2", ((Headers) requests.get(3)).getFirst("Cookie"));

		call = new RPCCall("urn:Calculator", "strings");
		call.setParameter("a", new String[] { "K\u00efm \u20ac" }, String[].class);
		answer = client.invokeHTTP(url, call.getEnvelope());
		assertArrayEquals(new String[] { "K\u00efm \u20ac" }, (String[]) call.getExpectedResults(answer,
				new Class[] { String[].class }).get(0));
	}

	@Test
	public void refusesAMissingEnvelopeUrlOrEncoding() throws Exception {
		URL url = new URL(start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0), "http"));
		try {
			new SoapHttpClient().invokeHTTP(url, (Envelope) null);
			fail("sent without envelope");
		} catch (Exception e) {
			// A null envelope fails with this message; the type of the exception is not checked.
			assertEquals("No Envelope.", e.getMessage());
		}
		try {
			new SoapHttpClient().invokeHTTP(null, add(1, 1).getEnvelope());
			fail("sent without URL");
		} catch (IllegalArgumentException e) {
			assertEquals("URL == null", e.getMessage());
		}
		RPCCall call = new RPCCall("urn:Calculator", "add");
		// A char parameter has no encoding, so building the envelope fails.
		call.setParameter("a", new Character('x'), char.class);
		try {
			call.getEnvelope();
			fail("built without its parameter");
		} catch (SoapException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("No encoding"));
		}
	}

	/**
	 * A CONNECT proxy on a loopback ephemeral port for one connection; it answers the status line,
	 * or closes without one when it is null, and tunnels after a 200.
	 */
	private static URL proxy(final String status) throws IOException {
		final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				try {
					final Socket client = listener.accept();
					// Only one connection is served, so the listener is closed as soon as it is
					// accepted.
					listener.close();
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
					String[] target = in.readLine().split(" ")[1].split(":");
					// Skips the remaining header lines up to the blank line that ends them.
					while (in.readLine().length() > 0) {
					}
					if (status != null) {
						// The blank line after the status ends the proxy's reply headers.
						client.getOutputStream().write((status + "\r\n\r\n").getBytes("US-ASCII"));
					}
					// A null status closes with no reply at all, and any status without " 200 "
					// closes after replying, so in neither case does a tunnel open.
					if (status == null || status.indexOf(" 200 ") < 0) {
						client.close();
						return;
					}
					final Socket server = new Socket(target[0], Integer.parseInt(target[1]));
					// One thread copies server to client while this one copies client to server;
					// each pipe ends when its source closes.
					new Thread() {
						public void run() {
							pipe(server, client);
						}
					}.start();
					pipe(client, server);
				} catch (IOException e) {
					// the test sees the failure
				}
			}
		}.start();
		return new URL("http://127.0.0.1:" + listener.getLocalPort());
	}

	/**
	 * Copies until end of stream or an error, then closes the destination, which also ends the
	 * opposite pipe that reads from that socket.
	 */
	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) >= 0;) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// the other side closed
		}
		try {
			to.close();
		} catch (IOException e) {
			// closed
		}
	}

	@Test
	public void callsOverHttpsDirectlyAndThroughAProxyTunnel() throws Exception {
		File store = new File("target/soap-test-keys.p12");
		// Removed first, since keytool refuses to add an alias the store already holds.
		store.delete();
		// The JDK's keytool makes a self-signed RSA key for CN=localhost, valid for one day, in a
		// PKCS12 store.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "soap",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1", "-storetype", "PKCS12", "-keystore",
				store.getPath(), "-storepass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "changeit".toCharArray());
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(managers.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context));
		URL url = new URL(start(https, "https"));

		SoapHttpsClient client = new SoapHttpsClient();
		// The same store serves as the client's trust store, so it holds the server's self-signed
		// certificate.
		client.setTrustStore(store.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		RPCCall call = add(2, 3);
		assertEquals(new Integer(5), call.getResults(client.invokeHTTP(url, call.getEnvelope())).get(0));

		call = add(4, 5);
		// The proxy answers 200 and tunnels, so the TLS call reaches the server through it.
		Envelope answer = new SoapHttpsClient(proxy("HTTP/1.1 200 Connection established")).invokeHTTP(url,
				call.getEnvelope());
		assertEquals(new Integer(9), call.getResults(answer).get(0));

		// A 403 reply and a close without any reply must both fail with the tunnel message.
		String[] refusals = { "HTTP/1.0 403 Forbidden", null };
		for (int i = 0; i < refusals.length; i++) {
			try {
				new SoapHttpsClient(proxy(refusals[i])).invokeHTTP(url, add(1, 1).getEnvelope());
				fail("tunnel was refused");
			} catch (Exception e) {
				// String.valueOf keeps a null message from throwing here, and e.toString explains
				// a failed match.
				assertTrue(e.toString(), String.valueOf(e.getMessage()).startsWith("Cannot connect through tunnel"));
			}
		}
	}
}
