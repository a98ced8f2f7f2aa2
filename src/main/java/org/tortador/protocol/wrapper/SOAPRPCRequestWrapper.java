/*
 * Handles SOAP calls and WSDL requests for a service named by the last segment of the request URL.
 * A query string of exactly "wsdl", in any letter case, skips reading the body; otherwise the
 * constructor buffers the whole body. setWrapperMetadata then either builds a WSDLDocument from
 * the service class found through ProcessorLoader, or passes the body to SoapParser. It stores the
 * resulting Encodable for the response wrapper, and getResult returns null until that call.
 */
package org.tortador.protocol.wrapper;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;

import org.tortador.filter.wrapper.WrapperMetadata;
import org.tortador.protocol.ProtocolException;
import org.tortador.protocol.soap.Encodable;
import org.tortador.protocol.soap.SoapParser;
import org.tortador.protocol.soap.transport.http.WSDLDocument;
import org.tortador.reflect.ProcessorLoader;
import org.tortador.util.Collector;

public class SOAPRPCRequestWrapper extends AbstractProtocolRequestWrapper {

	/**
	 * Metadata parameter naming the package searched for service classes.
	 */
	private static final String SERVICE_PATH_PARAM_NAME = "tortador.webservice.defaultpackage";
	private static final String SERVICE_URI = "tortador.webservice.service.uri";
	/**
	 * Used whenever the service URI parameter is missing or blank.
	 */
	private static final String DEFAULT_SERVICE_URI = "http://www.webservice.example";

	private final int bufferSize = 2048;
	private String soapdata;
	private Encodable result;

	/**
	 * Fixed in the constructor; the response wrapper also reads it to decide whether to treat the
	 * result as an Envelope.
	 */
	private boolean isWsdlCall;
	
	public SOAPRPCRequestWrapper(HttpServletRequest request) {
		super(request);

		if ("wsdl".equalsIgnoreCase(request.getQueryString())) {
			isWsdlCall = true;
		} else {
			isWsdlCall = false;
			BufferedReader reader;
			CharArrayWriter out = null;
			try {
				reader = getReader();

				out = new CharArrayWriter();

				char charbuffer[] = new char[bufferSize];
				int len;
				// Copies the body in 2048-char chunks until end of stream.
				while ((len = reader.read(charbuffer, 0, bufferSize)) != -1) {
					out.write(charbuffer, 0, len);
				}

				soapdata = out.toString();
				System.out.println("soapdata=" + soapdata);

			} catch (IOException e) {
				throw new ProtocolException(e);
			} finally {
				Collector.release(out);
			}
		}

	}

	@Override
	public void setWrapperMetadata(WrapperMetadata metadata) {
		super.setWrapperMetadata(metadata);

		String serviceUri = metadata.getParameter(SERVICE_URI);
		if (serviceUri == null || "".equals(serviceUri.trim())) {
			serviceUri = DEFAULT_SERVICE_URI;
		}
		String servicePath = metadata.getParameter(SERVICE_PATH_PARAM_NAME);

		if (isWsdlCall) {
			Class processor = null;
			Method[] methods = null;
			
			String serviceName = null;
			String serviceUrl = null;
			
			// A URL ending in /ws/Calc gives the service name Calc and a service URL up to and
			// including the last slash. requestUrl is then rebuilt from these two trimmed parts.
			String requestUrl = getRequestURL().toString();
			serviceName = requestUrl.substring(requestUrl.lastIndexOf("/") + 1).trim();
			
			serviceUrl =requestUrl.substring(0, requestUrl.lastIndexOf("/")+1);
			requestUrl = serviceUrl.trim() + serviceName;
			try {
				
				// Any lookup failure, including a missing class, is reported as a
				// ProtocolException with a fixed message.
				processor = ProcessorLoader.getClass(servicePath, serviceName);
				methods = processor.getMethods();
			} catch (Exception e1) {
				throw new ProtocolException("Service is not Found");
			}

			WSDLDocument wsdl = new WSDLDocument(serviceName,requestUrl, serviceUri);
			try {
				for (int i = 0; i < methods.length; i++) {
					Method method = methods[i];
					// Lists only methods whose modifiers are exactly public (not static, final,
					// synchronized and so on) and whose name differs from the service name.
					// getMethods also returns inherited public methods, so those are checked too.
					// Methods returning void pass null for both the result name and the result
					// type.
					if(method.getModifiers() == Modifier.PUBLIC && !method.getName().equals(serviceName)) {
						wsdl.addMethod(method.getName(), serviceName, method.getParameterTypes(),(void.class.equals(method.getReturnType()))
								?null:"result",(void.class.equals(method.getReturnType()))?null:method.getReturnType());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new ProtocolException("Service Parsing Fail");
			}

			result = wsdl;
		} else {

		
			try {
				// Parser exceptions become ProtocolException. A SOAP fault in a successfully
				// parsed reply is left for the response wrapper to detect.
				result =SoapParser.execute(serviceUri, servicePath, soapdata);
			} catch (Exception e) {
				e.printStackTrace();
				throw new ProtocolException(e);
			}
		}
	}

	public Encodable getResult() {
		return result;
	}

	public boolean isWsdlCall() {
		return isWsdlCall;
	}
}
