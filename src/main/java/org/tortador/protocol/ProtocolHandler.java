/*
 * Chain handler that replaces the request and response with protocol wrappers chosen from request
 * headers. It then passes them down the chain unless the response wrapper asks to stop, and
 * finally flushes the wrapped output. init must run before doHandle because it builds the shared
 * static wrapper factory that doHandle fetches; otherwise getFactory throws ProtocolException. The
 * configuration given to init must be a ProtocolConf.
 */
package org.tortador.protocol;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.config.Configuration;
import org.tortador.filter.chain.Handler;
import org.tortador.filter.chain.HandlerChain;
import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.filter.wrapper.WrapperFactory;
import org.tortador.protocol.conf.ProtocolConf;
import org.tortador.protocol.wrapper.DefaultServletOutputStream;

public class ProtocolHandler implements Handler {

	public static final String	FORMAT									= "FORMAT";
	public static final String	TYPE									= "TYPE";
	private Configuration				configuration;

	private String		name;

	public ProtocolHandler(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public void init(Configuration configuration) {
		this.configuration = configuration;
		ProtocolWrapperFactory.init((ProtocolConf) this.configuration);

	}

	public void doHandle(HandlerChain chain, HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		WrapperFactory wrapperFactory = ProtocolWrapperFactory.getFactory();

		// The request is wrapped first so the response wrappers read their headers from, and are
		// built around, the wrapped request.
		request = wrapperFactory.wrap(request);
		response = wrapperFactory.wrap(request, response);

		// Only a ResponseWrapper can stop the rest of the chain; a plain response always lets the
		// chain continue.
		boolean isStopChain = false;
		if (response instanceof ResponseWrapper) {
			isStopChain = ((ResponseWrapper) response).requireStopChain();
		}
		if (!isStopChain) {
			chain.doHandle(request, response);
		}
		// This runs even when the chain was skipped, so a stopping wrapper still has its writer,
		// stream and any DefaultServletOutputStream flushed and finished.
		if (response instanceof ResponseWrapper) {
			try {
				response.getWriter().flush();
				ServletOutputStream out = response.getOutputStream();
				out.flush();
				if (out instanceof DefaultServletOutputStream) {
					((DefaultServletOutputStream) out).finish();
				}
			} catch (IOException e) {
				// IOExceptions here are printed and swallowed, not passed to the caller.
				e.printStackTrace();
			}

		}
	}

	public void destroy() {
		configuration = null;
	}

}
