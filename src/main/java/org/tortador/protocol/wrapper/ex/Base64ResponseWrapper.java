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

	/**
	 * Created once and reused, so every caller writes through the same encoder.
	 */
	private Base64ServletOutputStream out;

	public Base64ResponseWrapper(HttpServletResponse response, HttpServletRequest request){
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (out == null) {
			out = new Base64ServletOutputStream(this.getResponse()
					.getOutputStream());
		}

		return out;
	}

	class Base64ServletOutputStream extends DefaultServletOutputStream {
		Base64ServletOutputStream(OutputStream out) throws IOException {
			super(new Base64OutputStream(out));
		}

		/**
		 * Writes the last group of the Base64 stream once, then forwards finish to the nested
		 * stream; the Base64 stream itself is not closed here.
		 */
		@Override
		public void finish() throws IOException {
			if (!finished) {
				finished = true;
				((Base64OutputStream) this.out).finish();
			}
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
