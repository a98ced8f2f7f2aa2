package org.tortador.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.filter.chain.Handler;
import org.tortador.filter.chain.HandlerChain;
import org.tortador.protocol.ProtocolHandler;
import org.tortador.protocol.conf.ProtocolConf;

/**
 * The servlet filter that starts the protocol layer: each request runs through a ProtocolHandler,
 * which wraps it as its headers say, and then on to the web application.
 */
public class TortadorFilter implements Filter {

	private ProtocolHandler	handler;

	public void init(FilterConfig filterConfig) throws ServletException {
		ProtocolConf conf = new ProtocolConf(filterConfig);
		// The handler is named after the filter. init must complete before doFilter, because it
		// sets up the shared wrapper factory.
		handler = new ProtocolHandler(filterConfig.getFilterName());
		handler.init(conf);
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		// A fresh HandlerChain for each request, since a chain keeps its position. The casts
		// assume HTTP requests.
		new HandlerChain(new Handler[] { handler }, chain).doHandle((HttpServletRequest) request,
				(HttpServletResponse) response);
	}

	public void destroy() {
		// Called once when the container takes the filter out of service.
		handler.destroy();
	}
}
