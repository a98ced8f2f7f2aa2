/*
 * Runs JSON-RPC calls through the jsonrpc request and response wrappers over mock servlet objects
 * and checks the bytes that reach the plain response. It covers results, content type,
 * Content-Length under keepalive, a zip body when a zip wrapper sits underneath, and error codes
 * for bad calls.
 */
package org.tortador.protocol.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.protocol.Wrappers;
import org.tortador.protocol.conf.ProtocolConf;

public class JSONRPCWrapperTest {

	/**
	 * Set as tortador.json.defaultpackage, so a method named Calculator.add is looked up in this
	 * package.
	 */
	private static final String	SERVICES	= "org.tortador.protocol.json.service";

	private static final String	ADD			= "{\"method\":\"Calculator.add\",\"params\":[2,3]}";

	private ProtocolConf		conf		= Wrappers.conf("tortador.json.defaultpackage", SERVICES);

	/** Calls with res-charset UTF-8, the types under the jsonrpc wrapper, and ends as ProtocolHandler does. */
	private MockHttpServletResponse call(ProtocolConf conf, String body, String... types) throws Exception {
		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/app/Calculator.rpc");
		post.setContent(body.getBytes("UTF-8"));
		// Drops headers added with a null value, and changes to content type or encoding once a
		// flush has committed the response.
		MockHttpServletResponse plain = new Wrappers.ContainerResponse();
		HttpServletRequest request = Wrappers.request(conf, "jsonrpc", post);
		HttpServletResponse response = plain;
		// Each extra type wraps what has been built so far, so jsonrpc ends up outermost; for the
		// types zip the chain is jsonrpc, then zip, then the plain response.
		for (int i = 0; i < types.length; i++) {
			response = Wrappers.response(conf, types[i], response, request);
		}
		response = Wrappers.response(conf, "jsonrpc", response, request);
		((ResponseWrapper) response).setDefineType("UTF-8");
		// No servlet writes to the response before it is ended, so all content comes from the
		// wrappers.
		Wrappers.finish(response);
		return plain;
	}

	private String answer(String body) throws Exception {
		return call(conf, body).getContentAsString();
	}

	@Test
	public void callAnswersTheMarshalledResult() throws Exception {
		MockHttpServletResponse plain = call(conf, ADD);
		assertEquals("application/json;charset=UTF-8", plain.getContentType());
		assertEquals("{\"result\":5}", plain.getContentAsString());
		assertNull(plain.getHeader("Content-Length"));

		assertEquals("{\"result\":{\"name\":\"x\",\"tags\":[\"a\",1.5,true]}}",
				answer("{\"method\":\"Calculator.item\",\"params\":[\"x\"]}"));
		// Static methods are called the same way.
		assertEquals("{\"result\":9}", answer("{\"method\":\"Calculator.square\",\"params\":[3]}"));
		// Calculator has no listMethods, yet the call lists its methods, with Calculator.add among
		// them.
		assertTrue(answer("{\"method\":\"Calculator.listMethods\",\"params\":[]}").matches(
				"\\{\"result\":\\[.*\"Calculator.add\",.*\\]\\}"));
	}

	@Test
	public void keepaliveSetsContentLength() throws Exception {
		MockHttpServletResponse plain = call(Wrappers.conf("tortador.json.defaultpackage", SERVICES, "keepalive",
				"true"), ADD);
		// 12 is the byte count of {"result":5}: two braces, the quoted word, the colon and the
		// digit.
		assertEquals("12", plain.getHeader("Content-Length"));
	}

	@Test
	public void underZipTheAnswerIsAWholeZip() throws Exception {
		MockHttpServletResponse plain = call(conf, ADD, "zip");
		assertEquals("application/octet-stream", plain.getContentType());
		// ZipFile reads only from a file, so the body is first written to a temporary one.
		File file = File.createTempFile("answer", ".zip");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(plain.getContentAsByteArray());
		out.close();
		ZipFile zip = new ZipFile(file);
		assertEquals("{\"result\":5}", new BufferedReader(new InputStreamReader(zip.getInputStream(zip.getEntry("response")),
				"UTF-8")).readLine());
		zip.close();
	}

	@Test
	public void failuresAnswerTheirCodes() throws Exception {
		String notFound = "{\"error\":{\"code\":591,\"msg\":\"method not found (session may have timed out)\"}}";
		assertEquals(notFound, answer("{\"method\":\"Calculator.sub\",\"params\":[2,3]}"));
		// A call without params is answered as method not found, code 591, the same as an unknown
		// method.
		assertEquals(notFound, answer("{\"method\":\"Calculator.add\"}"));
		// A body that is not valid JSON gives code 590.
		assertEquals("{\"error\":{\"code\":590,\"msg\":\"couldn't parse request arguments\"}}",
				answer("{\"method\":\"Calculator.add\",\"params\":[2,3}"));
		// An exception thrown by the method gives code 490 with the exception's message.
		assertEquals("{\"error\":{\"code\":490,\"msg\":\"/ by zero\"}}",
				answer("{\"method\":\"Calculator.divide\",\"params\":[1,0]}"));
	}
}
