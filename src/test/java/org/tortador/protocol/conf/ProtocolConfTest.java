/*
 * Builds a ProtocolConf from a mock filter config and checks that each of the nine names has
 * request and response metadata carrying its own name and the filter's init parameters. An unknown
 * name yields null for its request wrapper class and its response metadata.
 */
package org.tortador.protocol.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.tortador.protocol.Wrappers;
import org.tortador.protocol.wrapper.UrlEncordedRequestWrapper;
import org.tortador.protocol.wrapper.ex.ZipRequestWrapper;

public class ProtocolConfTest {

	private static final String[]	NAMES	= { "urlencoded", "unencoded", "xml", "json", "jsonrpc", "soap", "base64",
			"zip", "enc" };

	@Test
	public void everyNameOfTheFileIsReadWithItsWrappersAndTheFilterInitParams() {
		ProtocolConf conf = Wrappers.conf("tortador.json.defaultpackage", "services");
		for (int i = 0; i < NAMES.length; i++) {
			assertEquals(NAMES[i], conf.getRequestMetadata(NAMES[i]).getWrapperName());
			assertEquals(NAMES[i], conf.getResponseMetadata(NAMES[i]).getWrapperName());
			assertEquals("services", conf.getRequestMetadata(NAMES[i]).getParameter("tortador.json.defaultpackage"));
			assertEquals("services", conf.getResponseMetadata(NAMES[i]).getParameter("tortador.json.defaultpackage"));
		}
		// Two of the names are checked down to the wrapper class they load.
		assertEquals(UrlEncordedRequestWrapper.class, conf.getRequestWrapper("urlencoded"));
		assertEquals(ZipRequestWrapper.class, conf.getRequestWrapper("zip"));
		assertNull(conf.getRequestWrapper("unknown"));
		assertNull(conf.getResponseMetadata("unknown"));
	}
}
