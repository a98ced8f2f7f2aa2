/*
 * Builds request and response wrappers named in request headers, looks each name up in a
 * ProtocolConf and creates the wrapper class by reflection. init stores a single static instance,
 * which getFactory returns. The header-driven wrap methods route each name through that static
 * instance. Type headers list names separated by semicolons and are applied last to first, so the
 * first listed type sits outermost, and the protocol wrapper goes around them all. A name that
 * fails the license check throws ProtocolException. A licensed name with no configured class
 * leaves the object as it is.
 */
package org.tortador.protocol;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.filter.wrapper.RequestWrapper;
import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.filter.wrapper.WrapperFactory;
import org.tortador.filter.wrapper.WrapperMetadata;
import org.tortador.license.TortadorLicenseManager;
import org.tortador.license.Protocols;
import org.tortador.protocol.conf.Constants;
import org.tortador.protocol.conf.ProtocolConf;
import org.tortador.reflect.ProcessorLoader;

public class ProtocolWrapperFactory implements WrapperFactory {

	/**
	 * Constructor signatures looked up on wrapper classes; they must match the argument arrays
	 * built in the wrap methods: (request) for requests, (response, request) for responses.
	 */
	protected static final Class[]	REQUEST_WRAPPER_INIT_PARAM_TYPE		= new Class[] { HttpServletRequest.class };
	protected static final Class[]	RESPONSE_WRAPPER_INIT_PARAM_TYPE	= new Class[] { HttpServletResponse.class,
			HttpServletRequest.class };

	private static ProtocolWrapperFactory	wrapperFactory;

	private ProtocolConf						protocolConf;

	private ProtocolWrapperFactory(ProtocolConf protocolConf) {
		this.protocolConf = protocolConf;
	}

	/**
	 * Each call replaces the previous instance with one bound to the given configuration.
	 */
	public static void init(ProtocolConf protocolConf) {
		wrapperFactory = new ProtocolWrapperFactory(protocolConf);
	}

	public static WrapperFactory getFactory() {
		if (wrapperFactory == null) {
			throw new ProtocolException("Factory is not initialized.");
		}

		return wrapperFactory;
	}

	/**
	 * Reads req-protocol and req-type, e.g. req-type "a;b" wraps with b, then a, and finally the
	 * req-protocol wrapper outermost.
	 */
	public HttpServletRequest wrap(HttpServletRequest request) {
		String protocol = request.getHeader("req-protocol");

		String type = request.getHeader("req-type");
		String[] types = getTypes(type);
		
		if (types != null && types.length > 0) {
			for (int i = types.length - 1; i >= 0; i--) {
				// Blank entries, such as the empty piece in "a;;b", are skipped; other entries are
				// passed untrimmed.
				if (types[i] != null && !"".equals(types[i].trim())) {
					request = wrapperFactory.wrap(types[i], request);
				}
			}
		}

		request = wrap(protocol, request);

		return request;
	}

	public HttpServletResponse wrap(HttpServletRequest request, HttpServletResponse response) {
		// All three settings come from request headers; res-charset is not used for wrapping, only
		// handed to the final wrapper.
		String protocol = request.getHeader("res-protocol");
		String type = request.getHeader("res-type");
		String charset = request.getHeader("res-charset");
		
		String[] types = getTypes(type);
		if (types != null && types.length > 0) {
			for (int i = types.length - 1; i >= 0; i--) {
				if (types[i] != null && !"".equals(types[i].trim())) {
					response = wrapperFactory.wrap(types[i], response, request);
				}
			}
		}
		
		// The headers are added to the response as wrapped by the types, before the protocol
		// wrapper goes on.
		response.addHeader("res-protocol", protocol);
		response.addHeader("res-type", type);
		
		HttpServletResponse responseWrapper = wrapperFactory.wrap(protocol, response, request);
		// The charset reaches setDefineType only when the outermost result is a ResponseWrapper.
		if(responseWrapper instanceof ResponseWrapper) {
			((ResponseWrapper)responseWrapper).setDefineType(charset);
		}
		
		return responseWrapper;
	}
	
	/**
	 * Returns null for a null or blank header, otherwise the pieces split on the separator; a
	 * piece containing "/" and starting with "enc" becomes just "enc", so "enc/x;plain" gives
	 * {"enc","plain"}.
	 */
	private String[] getTypes(String type) {
		String[] types = null;
		if (type != null && !"".equals(type.trim())) {
			types = type.split(Constants.PROTOCOL_DELEMITER);
			for (int i = 0; i < types.length; i++) {
				if (types[i] != null && types[i].indexOf("/") > -1) {
					if(types[i].startsWith("enc")) {
						types[i] = "enc";
					}
				}
			}
		}
		
		return types;
	}

	public HttpServletRequest wrap(String protocol, HttpServletRequest request) {
		// multipart/form-data requests are left unwrapped; the response path has no such
		// exception.
		if (protocol == null || "".equals(protocol.trim()) || "multipart/form-data".equals(protocol)) {
			return request;
		}

		Protocols protocols = TortadorLicenseManager.getProtocols();
		// The license check comes before the configuration lookup, so an unconfigured but
		// unlicensed name still throws.
		if (protocols.isLicensed() && protocols.isAvailableProtocol(protocol)) {
			Class clazz = protocolConf.getRequestWrapper(protocol);
			if(clazz == null) {
				return request;
			}
			
			return (HttpServletRequest)getRequestWrapperInstance(clazz, new Object[] { request }, protocol);
		}

		throw new ProtocolException(protocol + " protocol is not licensed!");
	}

	public HttpServletResponse wrap(String protocol, HttpServletResponse response, HttpServletRequest request) {
		if (protocol == null || "".equals(protocol.trim())) {
			return response;
		}

		Protocols protocols = TortadorLicenseManager.getProtocols();
		if (protocols.isLicensed() && protocols.isAvailableProtocol(protocol)) {
			Class clazz = protocolConf.getResponseWrapper(protocol);
			if(clazz == null) {
				return response;
			}
			
			return (HttpServletResponse)getResponseWrapperInstance(clazz, new Object[] { response, request },
					protocol);
		}
		throw new ProtocolException(protocol + " protocol is not licensed!");
	}

	/**
	 * The configured class must be a RequestWrapper for the cast; it then receives the metadata
	 * registered under the same protocol name, including its init parameters.
	 */
	private Object getRequestWrapperInstance(Class wrapperClazz, Object[] args, String protocol) {
		Object obj = ProcessorLoader.getInstance(wrapperClazz, args, REQUEST_WRAPPER_INIT_PARAM_TYPE);
		RequestWrapper wrapper = (RequestWrapper) obj;

		WrapperMetadata metadata = protocolConf.getRequestMetadata(protocol);
		wrapper.setWrapperMetadata(metadata);
		return obj;
	}

	/**
	 * Same as the request case, with the (response, request) constructor and response metadata.
	 */
	private Object getResponseWrapperInstance(Class wrapperClazz, Object[] args, String protocol) {
		Object obj = ProcessorLoader.getInstance(wrapperClazz, args, RESPONSE_WRAPPER_INIT_PARAM_TYPE);
		ResponseWrapper wrapper = (ResponseWrapper) obj;

		WrapperMetadata metadata = protocolConf.getResponseMetadata(protocol);
		wrapper.setWrapperMetadata(metadata);

		return obj;
	}
}
