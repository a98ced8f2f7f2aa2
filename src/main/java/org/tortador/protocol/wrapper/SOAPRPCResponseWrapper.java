/*
 * Writes the SOAP result from the paired request wrapper as an XML body when setDefineType is
 * called, then asks for the chain to stop. The constructor's request must be a
 * SOAPRPCRequestWrapper whose setWrapperMetadata has already run, so that a result exists.
 */
package org.tortador.protocol.wrapper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.protocol.ProtocolException;
import org.tortador.protocol.soap.Encodable;
import org.tortador.protocol.soap.Envelope;

public class SOAPRPCResponseWrapper extends AbstractProtocolResponseWrapper {
	private SOAPRPCRequestWrapper soapRpcRequest;

	public SOAPRPCResponseWrapper(HttpServletResponse response, HttpServletRequest request) {
		super(response);
		soapRpcRequest = (SOAPRPCRequestWrapper) request;
	}

	/**
	 * Writes the envelope in the charset defined here, once the content type is set; ProtocolHandler
	 * flushes it.
	 */
	public void setDefineType(String charSet) {
		setCharEnc(charSet);
		ServletResponse response = getResponse();
		// An inner wrapper receives the charset; otherwise text/xml is set here, with the charset
		// only when it is non-blank.
		if (response instanceof ResponseWrapper) {
			((ResponseWrapper) response).setDefineType(charSet);
		} else {
			if (charSet != null && !"".equals(charSet.trim())) {
				response.setContentType("text/xml;charset=" + charSet);
			} else {
				response.setContentType("text/xml");
			}

		}
		Encodable result = soapRpcRequest.getResult();
		// Passes the encoding this wrapper writes with: the charset just recorded if it is
		// non-blank, otherwise the wrapped response's encoding.
		result.setEncoding(this.getCharacterEncoding());
		// Only non-WSDL results are cast to Envelope. A fault sets status 500 through the
		// overridden setStatus, which passes any code other than 301 on to the wrapped response.
		if (!soapRpcRequest.isWsdlCall()) {
			if(((Envelope) result).hasFault()) {
				setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}

		try {

			PrintWriter pt = getWriter();
			pt.print(result.toString());
		} catch (IOException e) {
			throw new ProtocolException(e);
		}
	}

	public boolean requireStopChain() {
		return true;
	}

}
