package org.tortador.protocol.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.tortador.protocol.Wrappers;
import org.tortador.protocol.conf.ProtocolConf;

public class JSONRPCWrapperTest {

	private static final String	SERVICES	= "org.tortador.protocol.json.service";

	private ProtocolConf		conf		= Wrappers.conf("tortador.json.defaultpackage", SERVICES);

	private MockHttpServletResponse call(ProtocolConf conf, String body) throws Exception {
		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/app/Calculator.rpc");
		post.setContent(body.getBytes("UTF-8"));
		MockHttpServletResponse plain = new MockHttpServletResponse();
		Wrappers.response(conf, "jsonrpc", plain, Wrappers.request(conf, "jsonrpc", post));
		return plain;
	}

	private String answer(String body) throws Exception {
		return call(conf, body).getContentAsString();
	}

	@Test
	public void callAnswersTheMarshalledResult() throws Exception {
		MockHttpServletResponse plain = call(conf, "{\"method\":\"Calculator.add\",\"params\":[2,3]}");
		assertEquals("{\"result\":5}", plain.getContentAsString());
		assertNull(plain.getHeader("Content-Length"));

		assertEquals("{\"result\":{\"name\":\"x\",\"tags\":[\"a\",1.5,true]}}",
				answer("{\"method\":\"Calculator.item\",\"params\":[\"x\"]}"));
		assertTrue(answer("{\"method\":\"Calculator.listMethods\",\"params\":[]}").matches(
				"\\{\"result\":\\[.*\"Calculator.add\",.*\\]\\}"));
	}

	@Test
	public void keepaliveSetsContentLength() throws Exception {
		MockHttpServletResponse plain = call(Wrappers.conf("tortador.json.defaultpackage", SERVICES, "keepalive",
				"true"), "{\"method\":\"Calculator.add\",\"params\":[2,3]}");
		assertEquals("12", plain.getHeader("Content-Length"));
	}

	@Test
	public void failuresAnswerTheirCodes() throws Exception {
		String notFound = "{\"error\":{\"code\":591,\"msg\":\"method not found (session may have timed out)\"}}";
		assertEquals(notFound, answer("{\"method\":\"Calculator.sub\",\"params\":[2,3]}"));
		assertEquals(notFound, answer("{\"method\":\"Calculator.add\"}"));
		assertEquals("{\"error\":{\"code\":590,\"msg\":\"couldn't parse request arguments\"}}",
				answer("{\"method\":\"Calculator.add\",\"params\":[2,3}"));
		assertEquals("{\"error\":{\"code\":490,\"msg\":\"/ by zero\"}}",
				answer("{\"method\":\"Calculator.divide\",\"params\":[1,0]}"));
	}
}
