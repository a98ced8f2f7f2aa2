/*
 * Response wrapper that only records the charset and forwards it to an inner wrapper. It leaves
 * the content type and body to the rest of the chain, which continues after it.
 */
package org.tortador.protocol.wrapper;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.filter.wrapper.ResponseWrapper;

public class UnencordedResponseWrapper extends AbstractProtocolResponseWrapper {

	public UnencordedResponseWrapper(HttpServletResponse response, HttpServletRequest request) {
		super(response);
	}
	
	public void setDefineType(String charSet) {
		setCharEnc(charSet);
		
		ServletResponse response = getResponse();
		// A plain wrapped response gets no content type from this wrapper.
		if(response instanceof ResponseWrapper) {
			((ResponseWrapper)response).setDefineType(charSet);
		}
	}

	@Override
	public boolean requireStopChain() {
		return false;
	}
}
