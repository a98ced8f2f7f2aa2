/*
 * Checks how protocol response wrappers from Wrappers.response turn redirects into an XML body,
 * and how a stacked wrapper passes a defined charset down. Each case wraps a fresh
 * MockHttpServletResponse and drives the wrapper. It calls Wrappers.finish before reading the
 * mock's content, because the asserted bytes are only there once the wrapper has been finished.
 */
package org.tortador.protocol.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.protocol.Wrappers;
import org.tortador.protocol.conf.ProtocolConf;

public class ResponseWrapperTest {

	private ProtocolConf			conf	= Wrappers.conf();
	private MockHttpServletRequest	request	= new MockHttpServletRequest("GET", "/");

	@Test
	public void redirectsBecomeABodyOnce() throws Exception {
		MockHttpServletResponse plain = new MockHttpServletResponse();
		HttpServletResponse response = Wrappers.response(conf, "xml", plain, request);
		// The ampersand in the query must come out escaped as &amp; inside the EXRIAREDIRECT
		// element. With no charset defined, the xml type writes an ISO-8859-1 declaration.
		response.sendRedirect("/next?a=1&b=2");
		Wrappers.finish(response);

		assertTrue(response.isCommitted());
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><root><EXRIAREDIRECT>/next?a=1&amp;b=2"
				+ "</EXRIAREDIRECT></root>", plain.getContentAsString());
		// Once the redirect body is written, the response counts as committed, so a second
		// redirect is expected to throw IllegalStateException.
		try {
			response.sendRedirect("/again");
			fail("second redirect was sent");
		} catch (IllegalStateException e) {
			// expected
		}

		plain = new MockHttpServletResponse();
		response = Wrappers.response(conf, "urlencoded", plain, request);
		// A 301 status with a Location header is treated like sendRedirect, and the urlencoded
		// type writes a declaration without an encoding. The next block sets status and header in
		// the other order to show that either order yields the same body.
		response.setHeader("Location", "/moved");
		response.setStatus(301);
		Wrappers.finish(response);
		assertEquals("<?xml version=\"1.0\"?><root><EXRIAREDIRECT>/moved</EXRIAREDIRECT></root>",
				plain.getContentAsString());
		assertTrue(response.isCommitted());

		plain = new MockHttpServletResponse();
		response = Wrappers.response(conf, "urlencoded", plain, request);
		response.setStatus(301);
		response.setHeader("Location", "/moved");
		Wrappers.finish(response);
		assertEquals("<?xml version=\"1.0\"?><root><EXRIAREDIRECT>/moved</EXRIAREDIRECT></root>",
				plain.getContentAsString());
	}

	@Test
	public void urlEncodedAndUnencodedResponsesWriteInTheCharsetAndHandItOn() throws Exception {
		String[] names = { "urlencoded", "unencoded" };
		for (int i = 0; i < names.length; i++) {
			MockHttpServletResponse plain = new MockHttpServletResponse();
			HttpServletResponse inner = Wrappers.response(conf, "xml", plain, request);
			// The outer urlencoded or unencoded wrapper sits on an xml wrapper. Defining UTF-8 on
			// the outer one must reach the plain response as text/xml;charset=UTF-8, and the
			// character ü must arrive as its two UTF-8 bytes C3 BC.
			HttpServletResponse response = Wrappers.response(conf, names[i], inner, request);
			((ResponseWrapper) response).setDefineType("UTF-8");
			response.getWriter().print("\u00fc");
			Wrappers.finish(response);

			assertEquals("text/xml;charset=UTF-8", plain.getContentType());
			assertArrayEquals(new byte[] { (byte) 0xc3, (byte) 0xbc }, plain.getContentAsByteArray());
		}
	}
}
