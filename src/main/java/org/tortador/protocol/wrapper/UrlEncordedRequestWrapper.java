/*
 * Parameter request whose decode step URL-decodes each value with the given encoding.
 */
package org.tortador.protocol.wrapper;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

public class UrlEncordedRequestWrapper extends UrlParameterFormatRequest {

	public UrlEncordedRequestWrapper(HttpServletRequest request) {
		super(request);
	}
	
	protected String decode(String value, String encoding) {

		 String decodeString = null;
		 
		 try {
			 decodeString = URLDecoder.decode(value, encoding);
		 } catch (Exception e) {
			 // Any failure, such as an unsupported or null encoding name, retries with the
			 // single-argument URLDecoder.decode, which uses the platform default charset.
			 decodeString = URLDecoder.decode(value);
		 }

	     return decodeString;
	}
	
}
