package org.tortador.protocol;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.tortador.data.MapData;
import org.tortador.filter.wrapper.RequestWrapper;
import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.protocol.conf.ProtocolConf;
import org.tortador.protocol.wrapper.DefaultServletOutputStream;
import org.tortador.reflect.ProcessorLoader;

/**
 * Creates wrappers the way ProtocolWrapperFactory does once the licence check has passed: the class
 * and metadata from a real ProtocolConf, the constructor through ProcessorLoader.
 */
public class Wrappers {

	public static ProtocolConf conf(String... initParams) {
		MockFilterConfig config = new MockFilterConfig("protocol");
		// Names and values alternate. An odd count throws.
		for (int i = 0; i < initParams.length; i += 2) {
			config.addInitParameter(initParams[i], initParams[i + 1]);
		}
		return new ProtocolConf(config);
	}

	/** A UTF-8 POST of the body, with query parameters given as name, value, ... */
	public static MockHttpServletRequest post(String body, String... parameters) throws IOException {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/data");
		request.setContent(body.getBytes("UTF-8"));
		// Declared so that wrappers decode the body with UTF-8.
		request.setCharacterEncoding("UTF-8");
		for (int i = 0; i < parameters.length; i += 2) {
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		return request;
	}

	/** root: name, tag [a, b], user: id 7 */
	public static MapData sample(String name) {
		MapData data = new MapData("root");
		data.put("name", name);
		data.put("tag", new String[] { "a", "b" });
		MapData user = new MapData("user");
		user.put("id", "7");
		data.put("user", user);
		return data;
	}

	public static HttpServletRequest request(ProtocolConf conf, String name, HttpServletRequest request) {
		// Request wrappers take one argument and response wrappers take two, as the factory's
		// parameter type constants fix.
		Object wrapper = ProcessorLoader.getInstance(conf.getRequestWrapper(name), new Object[] { request },
				ProtocolWrapperFactory.REQUEST_WRAPPER_INIT_PARAM_TYPE);
		((RequestWrapper) wrapper).setWrapperMetadata(conf.getRequestMetadata(name));
		return (HttpServletRequest) wrapper;
	}

	public static HttpServletResponse response(ProtocolConf conf, String name, HttpServletResponse response,
			HttpServletRequest request) {
		Object wrapper = ProcessorLoader.getInstance(conf.getResponseWrapper(name), new Object[] { response, request },
				ProtocolWrapperFactory.RESPONSE_WRAPPER_INIT_PARAM_TYPE);
		((ResponseWrapper) wrapper).setWrapperMetadata(conf.getResponseMetadata(name));
		return (HttpServletResponse) wrapper;
	}

	/**
	 * Prints the data and then 42 through the protocol's response wrapper, defined as UTF-8, and
	 * ends it; returns the plain response under it.
	 */
	public static MockHttpServletResponse print(ProtocolConf conf, String protocol, Object data) throws IOException {
		MockHttpServletResponse plain = new MockHttpServletResponse();
		// The empty POST is there only because response wrappers take a request.
		HttpServletResponse response = response(conf, protocol, plain, post(""));
		((ResponseWrapper) response).setDefineType("UTF-8");
		PrintWriter writer = response.getWriter();
		writer.println(data);
		// Printed after the data, so the output shows plain text following converted data.
		writer.print(42);
		finish(response);
		return plain;
	}

	/**
	 * Ends a wrapped response as ProtocolHandler.doHandle does, whether or not the chain ran.
	 */
	public static void finish(HttpServletResponse response) throws IOException {
		// The writer is flushed first so its text reaches the stream before finish writes any
		// final block.
		response.getWriter().flush();
		ServletOutputStream out = response.getOutputStream();
		out.flush();
		// Only wrapper streams have final output, such as a cipher block or the last Base64 group.
		if (out instanceof DefaultServletOutputStream) {
			((DefaultServletOutputStream) out).finish();
		}
	}

	/**
	 * A response that behaves as Jetty and Tomcat do: it ignores a header added with a null value,
	 * as ProtocolWrapperFactory adds res-protocol and res-type when the request has none, and once
	 * committed (a flush commits) it ignores a new content type or character encoding.
	 */
	public static class ContainerResponse extends MockHttpServletResponse {
		public void addHeader(String name, String value) {
			if (value != null) {
				super.addHeader(name, value);
			}
		}

		public void setContentType(String contentType) {
			if (!isCommitted()) {
				super.setContentType(contentType);
			}
		}

		public void setCharacterEncoding(String characterEncoding) {
			if (!isCommitted()) {
				super.setCharacterEncoding(characterEncoding);
			}
		}
	}
}
