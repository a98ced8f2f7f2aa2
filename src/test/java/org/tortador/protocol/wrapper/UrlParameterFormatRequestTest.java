/*
 * Checks request wrappers that turn a form body into parameters. The urlencoded type decodes the
 * body in the request's character encoding, and the unencoded type keeps each value's text as
 * sent. Every request from post already has the container parameters query and tag, so the tests
 * show that body values are appended after them. They also show that an error dispatch or an empty
 * body leaves only the container parameters.
 */
package org.tortador.protocol.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.tortador.protocol.Wrappers;
import org.tortador.protocol.conf.ProtocolConf;

public class UrlParameterFormatRequestTest {

	private ProtocolConf	conf	= Wrappers.conf();

	private MockHttpServletRequest post(String body, String charset) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/form");
		// The body is plain ASCII text with percent escapes, and the charset set below decides how
		// those escapes decode.
		request.setContent(body.getBytes("US-ASCII"));
		request.setCharacterEncoding(charset);
		request.addParameter("query", "q");
		request.addParameter("tag", "first");
		return request;
	}

	@Test
	public void urlEncodedBodyBecomesParametersInTheRequestCharset() throws Exception {
		HttpServletRequest wrapped = Wrappers.request(conf, "urlencoded",
				post("name=Kim+Lee&city=M%C3%BCnchen&tag=a&tag=b&flag&x=1=2", "UTF-8"));

		assertEquals("Kim Lee", wrapped.getParameter("name"));
		assertEquals("M\u00fcnchen", wrapped.getParameter("city"));
		assertArrayEquals(new String[] { "first", "a", "b" }, wrapped.getParameterValues("tag"));
		assertEquals("q", wrapped.getParameter("query"));
		assertEquals("1=2", wrapped.getParameter("x"));
		assertNull(wrapped.getParameter("flag"));
		assertNull(wrapped.getParameterValues("flag"));
		assertEquals(5, wrapped.getParameterMap().size());

		// The same ü decodes from the single byte %FC when the request declares ISO-8859-1.
		wrapped = Wrappers.request(conf, "urlencoded", post("city=M%FCnchen", "ISO-8859-1"));
		assertEquals("M\u00fcnchen", wrapped.getParameter("city"));
		assertEquals("urlencoded", ((AbstractProtocolRequestWrapper) wrapped).getWrappingDesc());
	}

	@Test
	public void unencodedBodyKeepsItsTextAsItCame() throws Exception {
		// The unencoded type keeps plus signs and percent escapes exactly as they came.
		HttpServletRequest wrapped = Wrappers.request(conf, "unencoded", post("name=Kim+Lee&path=a%2Fb&tag=a", "UTF-8"));

		assertEquals("Kim+Lee", wrapped.getParameter("name"));
		assertEquals("a%2Fb", wrapped.getParameter("path"));
		assertArrayEquals(new String[] { "first", "a" }, wrapped.getParameterValues("tag"));

		// The text ends in two- and three-byte UTF-8 characters. The content is set directly in
		// UTF-8 because post encodes its body as US-ASCII, which could not carry them.
		String text = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdef\u00fc\u20ac";
		MockHttpServletRequest request = post("", "UTF-8");
		request.setContent(("text=" + text).getBytes("UTF-8"));
		assertEquals(text, Wrappers.request(conf, "unencoded", request).getParameter("text"));
	}

	@Test
	public void errorDispatchAndEmptyBodyLeaveTheContainerParameters() throws Exception {
		MockHttpServletRequest request = post("tag=a", "UTF-8");
		// This attribute marks an error dispatch. The body is then expected to stay unread, so
		// only the container's tag value survives.
		request.setAttribute("javax.servlet.error.exception", new RuntimeException());
		HttpServletRequest wrapped = Wrappers.request(conf, "urlencoded", request);
		assertArrayEquals(new String[] { "first" }, wrapped.getParameterValues("tag"));

		wrapped = Wrappers.request(conf, "urlencoded", post("", "UTF-8"));
		assertArrayEquals(new String[] { "first" }, wrapped.getParameterValues("tag"));
		assertNull(wrapped.getParameterValues("name"));
	}
}
