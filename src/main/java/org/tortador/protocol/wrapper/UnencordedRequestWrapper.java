/*
 * Parameter request whose decode step reinterprets a value's bytes in the given encoding without
 * any URL decoding.
 */
package org.tortador.protocol.wrapper;

import javax.servlet.http.HttpServletRequest;

public class UnencordedRequestWrapper extends UrlParameterFormatRequest {

	public UnencordedRequestWrapper(HttpServletRequest request) {
		super(request);
	}
	
	protected String decode(String value, String encoding) {

		 String decodeString = null;
		 
		 try {
			 // Bytes come from the platform default charset. An unknown or null encoding falls
			 // back to a plain default-charset string.
			 decodeString = new String(value.getBytes(), encoding);
		 } catch (Exception e) {
			 decodeString = new String(value.getBytes());
		 }
		 
		 return decodeString;
	}
}
