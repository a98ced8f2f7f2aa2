package org.tortador.protocol.wrapper;

import javax.servlet.http.HttpServletRequest;

public class UnencordedRequestWrapper extends UrlParameterFormatRequest {

	public UnencordedRequestWrapper(HttpServletRequest request) {
		super(request);
	}
	
	protected String decode(String str, String encode) {

		 String decodeString = null;
		 
		 try {
			 decodeString = new String(str.getBytes(), encode);
		 } catch (Exception e) {
			 decodeString = new String(str.getBytes());
		 }
		 
		 return decodeString;
	}
}
