package org.tortador.protocol.wrapper.ex;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.io.Base64OutputStream;
import org.tortador.protocol.wrapper.AbstractProtocolResponseWrapper;
import org.tortador.protocol.wrapper.DefaultServletOutputStream;

public class Base64ResponseWrapper extends AbstractProtocolResponseWrapper {

	public Base64ResponseWrapper(HttpServletResponse response, HttpServletRequest request){
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		return new Base64ServletOutputStream(this.getResponse()
				.getOutputStream());
	}

	class Base64ServletOutputStream extends DefaultServletOutputStream {
		Base64ServletOutputStream(OutputStream out) throws IOException {
			super(new Base64OutputStream(out));
		}

		/**
		 * Only forwards finish to the nested stream; the Base64 stream itself is not flushed or
		 * closed here.
		 */
		@Override
		public void finish() throws IOException {
			OutputStream nested = ((Base64OutputStream) this.out).getNestedOutputStream();

			// The nested stream is finished only when it is itself a DefaultServletOutputStream,
			// which lets wrappers be stacked.
			if (nested instanceof DefaultServletOutputStream) {
				((DefaultServletOutputStream) nested).finish();
			}
		}
	}

	/**
	 * Records the define type as the character encoding; a plain response gets a fixed binary
	 * content type instead.
	 */
	public void setDefineType(String defineType) {
		this.setCharEnc(defineType);
		ServletResponse response = this.getResponse();
		if (response instanceof ResponseWrapper) {
			((ResponseWrapper) response).setDefineType(defineType);
		}else{
			response.setContentType("application/octet-stream");
		}
	}
	
	/**
	 * Ignored so callers cannot override the type chosen by setDefineType.
	 */
	@Override
	public void setContentType(String type) {
		// content type is only set through setDefineType
	}
	
	@Override
	public boolean requireStopChain() {
		return false;
	}
}
