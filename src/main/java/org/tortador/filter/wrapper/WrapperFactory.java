/*
 * Turns a request into an HttpServletRequest, and a response, with its request at hand, into an
 * HttpServletResponse.
 */
package org.tortador.filter.wrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WrapperFactory {

	public HttpServletRequest wrap(HttpServletRequest request);

	public HttpServletResponse wrap(HttpServletRequest request, HttpServletResponse response);
}
