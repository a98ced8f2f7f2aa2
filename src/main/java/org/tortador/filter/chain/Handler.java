package org.tortador.filter.chain;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.config.Configuration;

/**
 * One step of a HandlerChain; it passes the request on by calling chain.doHandle.
 */
public interface Handler {

	public void init(Configuration configuration);

	/**
	 * Must call chain.doHandle for the request to go on. Returning without calling it ends
	 * processing at this step.
	 */
	public void doHandle(HandlerChain chain, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException;

	public void destroy();
}
