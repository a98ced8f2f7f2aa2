package org.tortador.filter.chain;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs its handlers in order, one per doHandle call; after the last one the servlet FilterChain
 * gets the request. One chain serves one request.
 */
public class HandlerChain {

	private Handler[]	handlers;
	private FilterChain	filterChain;
	/**
	 * Index of the next handler to run. It advances before the call, so a nested doHandle reaches
	 * the following handler.
	 */
	private int			position	= 0;

	public HandlerChain(Handler[] handlers, FilterChain filterChain) {
		this.handlers = handlers;
		this.filterChain = filterChain;
	}

	public void doHandle(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		if (position < handlers.length) {
			// Each call runs one handler. That handler decides whether to call doHandle again.
			handlers[position++].doHandle(this, request, response);
		} else {
			// Past the last handler, the servlet chain takes over and the request reaches the web
			// application.
			filterChain.doFilter(request, response);
		}
	}
}
