/*
 * Drives TortadorFilter with mock requests. Without protocol headers, or with multipart form data,
 * the very request object reaches the chain unwrapped, while each protocol or type header is
 * refused with a ProtocolException naming the protocol.
 */
package org.tortador.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.tortador.protocol.ProtocolException;
import org.tortador.protocol.Wrappers;

public class TortadorFilterTest {

	private TortadorFilter			filter;
	private MockHttpServletRequest	request;
	private Wrappers.ContainerResponse	response;
	private MockFilterChain			chain;

	@Before
	public void start() throws Exception {
		filter = new TortadorFilter();
		filter.init(new MockFilterConfig("protocol"));
		request = new MockHttpServletRequest("GET", "/index.html");
		response = new Wrappers.ContainerResponse();
		chain = new MockFilterChain();
	}

	@Test
	public void requestWithoutProtocolHeadersReachesTheWebApp() throws Exception {
		filter.doFilter(request, response, chain);
		// assertSame proves that no wrapper was put around the request.
		assertSame(request, chain.getRequest());
	}

	@Test
	public void multipartFormDataPassesUnwrapped() throws Exception {
		request.addHeader("req-protocol", "multipart/form-data");
		filter.doFilter(request, response, chain);
		assertSame(request, chain.getRequest());
	}

	@Test
	public void everyProtocolAndTypeIsRefusedAsNotLicensed() throws Exception {
		// For the value enc/aes the message names only enc, as the refused list below expects.
		String[][] headers = { { "req-protocol", "xml" }, { "req-type", "zip" }, { "res-protocol", "json" },
				{ "res-type", "base64" }, { "req-type", "enc/aes" } };
		String[] refused = { "xml", "zip", "json", "base64", "enc" };
		for (int i = 0; i < headers.length; i++) {
			// A fresh filter and request for each header, so headers added in one case do not
			// carry into the next.
			start();
			request.addHeader(headers[i][0], headers[i][1]);
			try {
				filter.doFilter(request, response, chain);
				fail(headers[i][0] + " passed");
			} catch (ProtocolException e) {
				assertEquals(refused[i] + " protocol is not licensed!", e.getMessage());
			}
		}
		filter.destroy();
	}
}
