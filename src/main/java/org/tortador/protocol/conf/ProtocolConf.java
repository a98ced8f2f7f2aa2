/*
 * Loads protocol wrapper definitions from an XML resource on the context class loader during
 * construction. It keeps them in two maps keyed by protocol name, one for request wrappers and one
 * for response wrappers. A SAX listener on each protocol-wrapper tag builds a request and a
 * response WrapperMetadata and gives both every filter init parameter. It then applies the wrapper
 * class and init-param entries from the tag. Entries are added only while the constructor parses;
 * lookups of unknown names return null.
 */
package org.tortador.protocol.conf;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterConfig;

import org.tortador.config.AbstractConfiguration;
import org.tortador.event.Event;
import org.tortador.event.Handler;
import org.tortador.filter.wrapper.WrapperMetadata;
import org.tortador.reflect.ProcessorLoader;
import org.tortador.util.Collector;
import org.tortador.xml.SimpleSAXParser;
import org.tortador.xml.SimpleTag;

public class ProtocolConf extends AbstractConfiguration {
	/**
	 * Resource path resolved by the thread's context class loader, not the file system.
	 */
	private static final String	CONF_PATH	= "org/tortador/protocol/conf/tortaDor_protocol.xml";

	private Map						requestWrapperMap	= new HashMap();
	private Map						responseWrapperMap	= new HashMap();

	/**
	 * 读取eXria_protocol.xml的信息，监听protocol-wrapper标签，由
	 * ProtocolWrapperHandler类的对象处理
	 */
	public ProtocolConf(FilterConfig filterConfig) {
		super(filterConfig);
		// init runs after the superclass constructor; parsing reads the inherited filterConfig
		// through setFilterInitParam.
		this.init();
	}

	private void init() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream is = null;
		try {

			is = loader.getResourceAsStream(CONF_PATH);

			SimpleSAXParser saxParser = new SimpleSAXParser();
			saxParser.addListener(new SimpleTag(null, ProtocolWrapperHandler.TAG_NAME), new ProtocolWrapperHandler());

			saxParser.parse(is);
		} finally {
			// The stream is released even when parsing throws.
			Collector.release(is);
		}
	}

	public WrapperMetadata getRequestMetadata(String protocol) {
		return (WrapperMetadata)requestWrapperMap.get(protocol);
	}

	public WrapperMetadata getResponseMetadata(String protocol) {
		return (WrapperMetadata)responseWrapperMap.get(protocol);
	}

	public Class getRequestWrapper(String protocol) {
		WrapperMetadata metadata = (WrapperMetadata)requestWrapperMap.get(protocol);
		if (metadata != null) {
			return metadata.getWrapperClass();
		}
		return null;
	}

	public Class getResponseWrapper(String protocol) {
		WrapperMetadata metadata = (WrapperMetadata)responseWrapperMap.get(protocol);
		if (metadata != null) {
			return metadata.getWrapperClass();
		}
		return null;
	}

	/**
	 * Called before the tag's children are read, so the tag's own init-param values are set after
	 * these.
	 */
	private void setFilterInitParam(WrapperMetadata request, WrapperMetadata response) {
		Enumeration iter = filterConfig.getInitParameterNames();

		while (iter.hasMoreElements()) {
			String param = (String)iter.nextElement();
			String value = filterConfig.getInitParameter(param);

			request.setParameter(param, value);
			response.setParameter(param, value);
		}
	}

	/**
	 * Returns the same metadata it was given. A wrapper-class that fails to load is printed and
	 * skipped. An init-param without a name tag is dropped, and one without a value tag is stored
	 * with a null value.
	 */
	private WrapperMetadata setWrapper(WrapperMetadata wrapper, SimpleTag childTag) {

		SimpleTag[] paraTags = childTag.getChilds();
		String value = null;
		for (int i = 0; i < paraTags.length; i++) {
			SimpleTag paraTag = paraTags[i];
			String paraTagName = paraTag.getTagName();

			if (paraTagName.equals("wrapper-class")) {
				value = paraTag.getValue();
				try {
					wrapper.setWrapperClass(ProcessorLoader.getClass(value));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (paraTagName.equals("init-param")) {
				String name = null;
				String paramValue = null;
				SimpleTag[] initParamTags = paraTag.getChilds();
				for (int j = 0; j < initParamTags.length; j++) {
					SimpleTag initParamTag = initParamTags[j];
					String initParamTagName = initParamTag.getTagName();
					if (initParamTagName.equals("name")) {
						name = initParamTag.getValue();
					}
					if (initParamTagName.equals("value")) {
						paramValue = initParamTag.getValue();
					}
				}

				if (name != null) {
					wrapper.setParameter(name, paramValue);
				}
			}
		}
		return wrapper;
	}

	/**
	 * Inner (non-static) class so action can fill the enclosing maps and call setWrapper and
	 * setFilterInitParam.
	 */
	class ProtocolWrapperHandler implements Handler {
		static final String	TAG_NAME	= "protocol-wrapper";

		public void action(Event event) {
			SimpleTag evTag = (SimpleTag)event;
			String wrapperName = null;

			WrapperMetadata requestWrapper = new WrapperMetadata();
			WrapperMetadata responseWrapper = new WrapperMetadata();
			// 设置request与response Wrapper的初始化参数

			setFilterInitParam(requestWrapper, responseWrapper);

			int childCount = evTag.getChildTagCnt();

			// Only name, request-wrapper and response-wrapper children are read; other tags are
			// ignored.
			for (int j = 0; j < childCount; j++) {
				SimpleTag evChildTag = evTag.getChildTag(j);
				String tagName = evChildTag.getTagName();

				// 获取protocol-wrapper下的name标签的值
				if (tagName.equals("name")) {
					wrapperName = evChildTag.getValue();
				}

				// 获取requestWrapper下的操作
				else if (tagName.equals("request-wrapper")) {
					requestWrapper = setWrapper(requestWrapper, evChildTag);
				}

				// 获取responseWrapper下的操作
				else if (tagName.equals("response-wrapper")) {
					responseWrapper = setWrapper(responseWrapper, evChildTag);
				}
			}

			// Both entries are stored even if the tag had no request-wrapper or response-wrapper.
			// A missing name key is null, and a repeated name replaces the earlier entry.
			requestWrapper.setWrapperName(wrapperName);
			responseWrapper.setWrapperName(wrapperName);
			requestWrapperMap.put(wrapperName, requestWrapper);
			responseWrapperMap.put(wrapperName, responseWrapper);

			requestWrapper = null;
			responseWrapper = null;
		}
	}

}
