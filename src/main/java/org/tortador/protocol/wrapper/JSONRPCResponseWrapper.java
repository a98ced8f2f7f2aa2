/*
 * Writes the JSON-RPC result computed by the paired request wrapper as the response body when
 * setDefineType is called, then asks for the chain to stop. The constructor casts the request, so
 * it must be a JSONRPCRequestWrapper whose setWrapperMetadata has already run.
 */
package org.tortador.protocol.wrapper;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.protocol.ProtocolException;
import org.tortador.protocol.json.rpc.JSONRPCResult;

public class JSONRPCResponseWrapper extends AbstractProtocolResponseWrapper {
	private static final String KEEP_ALIVE_PARAM_NAME = "keepalive";
	
	private JSONRPCRequestWrapper jsonRpcRequest;
	

	public JSONRPCResponseWrapper(HttpServletResponse response, HttpServletRequest request) {
		super(response);
		jsonRpcRequest = (JSONRPCRequestWrapper) request;
	}

	/**
	 * Writes the result once the content type is set and the charset recorded; ProtocolHandler
	 * flushes it.
	 */
	public void setDefineType(String charSet) {
		setCharEnc(charSet);
		ServletResponse response = getResponse();
		// An inner wrapper receives the charset instead; only a plain wrapped response gets the
		// application/json content type set directly.
		if(response instanceof ResponseWrapper) {
			((ResponseWrapper)response).setDefineType(charSet);
		} else {
			if(charSet != null && !"".equals(charSet.trim())) {
				response.setContentType("application/json;charset="+charSet);
			} else {
				response.setContentType("application/json");
			}
			
		}
		JSONRPCResult result = jsonRpcRequest.getResult();
		Writer out = null;

		try {
			// The byte count uses the platform default charset.
			byte[] outBytes = result.toString().getBytes();

			// Content-Length is sent only when the keepalive parameter equals true, in any letter
			// case.
			if("true".equalsIgnoreCase(metadata.getParameter(KEEP_ALIVE_PARAM_NAME))) {
				setIntHeader("Content-Length", outBytes.length);
			}
			
			out = getWriter();
			out.write(result.toString());
		} catch (IOException e) {
			throw new ProtocolException(e);
		}
		
	}
	
	/**
	 * Always true for this wrapper.
	 */
	public boolean requireStopChain() {
		return true;
	}


}
