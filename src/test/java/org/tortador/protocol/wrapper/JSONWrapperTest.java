package org.tortador.protocol.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.tortador.data.MapData;
import org.tortador.filter.wrapper.ResponseWrapper;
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
		MockHttpServletResponse plain = new MockHttpServletResponse();
		HttpServletResponse response = Wrappers.response(conf, "json", plain, Wrappers.post(""));
		((ResponseWrapper) response).setDefineType("UTF-8");
		MapData data = Wrappers.sample("K\u00efm \"K\"\n");

		PrintWriter writer = response.getWriter();
		writer.println(data);
		writer.print(42);
		Wrappers.finish(response);

		assertEquals("application/json;charset=UTF-8", plain.getContentType());
		assertEquals("{\"name\":\"K\u00efm \\\"K\\\"\\u000a\",\"tag\":[\"a\",\"b\"],\"user\":{\"id\":\"7\"}}42",
				plain.getContentAsString());
	}
}
