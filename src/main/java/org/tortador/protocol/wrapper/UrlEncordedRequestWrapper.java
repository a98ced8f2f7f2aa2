package org.tortador.protocol.wrapper;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

public class UrlEncordedRequestWrapper extends UrlParameterFormatRequest {

	public UrlEncordedRequestWrapper(HttpServletRequest request) {
		super(request);
	}
	
	protected String decode(String str, String encode) {

		 String decodeString = null;
		 
		 try {
			 decodeString = URLDecoder.decode(str, encode);
		 } catch (Exception e) {
			 decodeString = URLDecoder.decode(str);
		 }

	     return decodeString;
	}
	
}
