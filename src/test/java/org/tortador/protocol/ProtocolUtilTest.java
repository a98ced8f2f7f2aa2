/*
 * Checks that parameterConvert copies each parameter into a request attribute of the same name: a
 * single value as a String and several as an array. An attribute that is already set is merged
 * after the parameter values, whether it held one value or an array.
 */
package org.tortador.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ProtocolUtilTest {

	@Test
	public void parametersBecomeAttributesMergingExistingOnes() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("one", "1");
		request.addParameter("many", new String[] { "a", "b" });
		request.addParameter("merged", new String[] { "a", "b" });
		request.setAttribute("merged", "c");
		request.addParameter("arrays", "x");
		request.setAttribute("arrays", new String[] { "y", "z" });

		ProtocolUtil.getInstance().parameterConvert(request);

		assertEquals("1", request.getAttribute("one"));
		assertArrayEquals(new String[] { "a", "b" }, (Object[]) request.getAttribute("many"));
		assertArrayEquals(new Object[] { "a", "b", "c" }, (Object[]) request.getAttribute("merged"));
		assertArrayEquals(new Object[] { "x", "y", "z" }, (Object[]) request.getAttribute("arrays"));
	}
}
