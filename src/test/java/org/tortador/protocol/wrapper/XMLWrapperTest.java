/*
 * Checks the xml wrapper in both directions. A posted XML body becomes request parameters whose
 * nested element names are joined by dots. Map data printed through the response becomes an XML
 * document in the defined charset. Wrappers.post adds container parameters from name and value
 * pairs, and these follow the values taken from the body.
 */
package org.tortador.protocol.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.protocol.ProtocolException;
import org.tortador.protocol.Wrappers;
import org.tortador.protocol.conf.ProtocolConf;

public class XMLWrapperTest {

	private ProtocolConf	conf	= Wrappers.conf();

	@Test
	public void xmlBodyBecomesParameters() throws Exception {
		HttpServletRequest wrapped = Wrappers.request(conf, "xml",
				Wrappers.post("<root><name>K\u00efm</name><tag>a</tag><tag>b</tag><user><id>7</id></user></root>", "tag", "q"));

		assertEquals("K\u00efm", wrapped.getParameter("name"));
		assertArrayEquals(new String[] { "a", "b", "q" }, wrapped.getParameterValues("tag"));
		assertEquals("7", wrapped.getParameter("user.id"));
		assertNull(wrapped.getParameter("user"));
		assertEquals(3, wrapped.getParameterMap().size());
	}

	@Test
	public void malformedXmlFailsAndAnErrorDispatchDoesNotReadTheBody() throws Exception {
		try {
			// An unclosed root is expected to throw ProtocolException while the wrapper is being
			// built, before any parameter is read.
			Wrappers.request(conf, "xml", Wrappers.post("<root><name>"));
			fail("malformed XML was read");
		} catch (ProtocolException e) {
			// expected
		}
		MockHttpServletRequest request = Wrappers.post("<root><name>", "tag", "q");
		request.setAttribute("javax.servlet.error.exception", new RuntimeException());
		// Under an error dispatch the same malformed body is not parsed, so nothing is thrown and
		// only the container's q remains.
		assertArrayEquals(new String[] { "q" }, Wrappers.request(conf, "xml", request).getParameterValues("tag"));
	}

	@Test
	public void mapDataPrintsAsXmlInTheDefinedCharset() throws Exception {
		MockHttpServletResponse plain = Wrappers.print(conf, "xml", Wrappers.sample("K\u00efm & <co>"));

		assertEquals("text/xml;charset=UTF-8", plain.getContentType());
		// Markup characters in the value are escaped, and the expected output ends with 42 written
		// after the closing root tag.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><name>K\u00efm &amp; &lt;co&gt;</name>"
				+ "<tag>a</tag><tag>b</tag><user><id>7</id></user></root>42", plain.getContentAsString());

		plain = new MockHttpServletResponse();
		((ResponseWrapper) Wrappers.response(conf, "xml", plain, Wrappers.post(""))).setDefineType(null);
		assertEquals("text/xml", plain.getContentType());
	}
}
