package org.tortador.protocol.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.tortador.protocol.Wrappers;
import org.tortador.protocol.conf.ProtocolConf;

public class JSONWrapperTest {

	private ProtocolConf	conf	= Wrappers.conf();

	@Test
	public void jsonBodyBecomesParameters() throws Exception {
		HttpServletRequest wrapped = Wrappers.request(conf, "json",
				Wrappers.post("{\"name\":\"K\\u00efm\", \"tag\":[\"a\",\"b\"], \"user\":{\"id\":7, \"no\":null}}", "q", "1"));

		assertEquals("K\u00efm", wrapped.getParameter("name"));
		assertArrayEquals(new String[] { "a", "b" }, wrapped.getParameterValues("tag"));
		assertEquals("7", wrapped.getParameter("user.id"));
		assertEquals("1", wrapped.getParameter("q"));
		assertNull(wrapped.getParameter("user"));
		assertEquals(4, wrapped.getParameterMap().size());
	}

	@Test
	public void emptyBodyGivesTheQueryParametersAlone() throws Exception {
		HttpServletRequest wrapped = Wrappers.request(conf, "json", Wrappers.post(" ", "q", "1"));
		assertEquals("1", wrapped.getParameter("q"));
		assertEquals(1, wrapped.getParameterMap().size());
	}

	@Test
	public void mapDataPrintsAsJson() throws Exception {
		MockHttpServletResponse plain = Wrappers.print(conf, "json", Wrappers.sample("K\u00efm \"K\"\n"));

		assertEquals("application/json;charset=UTF-8", plain.getContentType());
		assertEquals("{\"name\":\"K\u00efm \\\"K\\\"\\u000a\",\"tag\":[\"a\",\"b\"],\"user\":{\"id\":\"7\"}}42",
				plain.getContentAsString());
	}
}
