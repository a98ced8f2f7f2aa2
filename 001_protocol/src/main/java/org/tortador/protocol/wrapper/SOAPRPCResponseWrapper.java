package org.tortador.protocol.wrapper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.filter.wrapper.WrapperMetadata;
import org.tortador.protocol.ProtocolException;
import org.tortador.protocol.soap.Encodable;
import org.tortador.protocol.soap.Envelope;

public class SOAPRPCResponseWrapper extends AbstractProtocolResponseWrapper {
	private SOAPRPCRequestWrapper soapRpcRequest;

	public SOAPRPCResponseWrapper(HttpServletResponse response, HttpServletRequest request) {
		super(response);
		soapRpcRequest = (SOAPRPCRequestWrapper) request;
	}

	public void setWrapperMetadata(WrapperMetadata metadata) {
		super.setWrapperMetadata(metadata);
		Encodable result = soapRpcRequest.getResult();
		result.setEncoding(this.getCharacterEncoding());
		if (!soapRpcRequest.isWsdlCall()) {
			if(((Envelope) result).hasFault()) {
				setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}

		try {

			PrintWriter pt = getWriter();
			pt.print(result.toString());
			pt.flush();
		} catch (IOException e) {
			throw new ProtocolException(e);
		}

	}

	public void setDefineType(String charSet) {
		setCharEnc(charSet);
		ServletResponse response = getResponse();
		if (response instanceof ResponseWrapper) {
			((ResponseWrapper) response).setDefineType(charSet);
		} else {
			if (charSet != null && !"".equals(charSet.trim())) {
				response.setContentType("text/xml;charset=" + charSet);
			} else {
				response.setContentType("text/xml");
			}

		}
	}

	public boolean requireStopChain() {
		return true;
	}

}
