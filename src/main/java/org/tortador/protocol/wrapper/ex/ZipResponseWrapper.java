/*
 * Zips the response body into a single entry named "response". getOutputStream creates one
 * ZipServletOutputStream over the response's stream on first use and caches it. Its finish writes
 * the zip ending once, then passes finish on to an enclosing DefaultServletOutputStream.
 * setDefineType forwards the type to a ResponseWrapper beneath it, or else sets
 * application/octet-stream. Calls to setContentType are ignored.
 */
package org.tortador.protocol.wrapper.ex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.protocol.wrapper.AbstractProtocolResponseWrapper;
import org.tortador.protocol.wrapper.DefaultServletOutputStream;

public class ZipResponseWrapper extends AbstractProtocolResponseWrapper {
	private ServletOutputStream zout;

	public ZipResponseWrapper(HttpServletResponse response, HttpServletRequest request) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (this.zout == null) {
			this.zout = new ZipServletOutputStream(this.getResponse()
					.getOutputStream());
		}

		return this.zout;
	}

	class ZipServletOutputStream extends DefaultServletOutputStream {
		private DefaultServletOutputStream parent;

		ZipServletOutputStream(OutputStream out) throws IOException {
			// The entry is opened before any write, because ZipOutputStream rejects writes while
			// no entry is open.
			ZipOutputStream zos = new ZipOutputStream(out);
			zos.putNextEntry(new ZipEntry("response"));

			super.setOutputStream(zos);

			if (out instanceof DefaultServletOutputStream) {
				this.parent = (DefaultServletOutputStream) out;
			}
		}

		@Override
		public void finish() throws IOException {
			try{
				// The finished flag stops the zip ending from being written twice, but the
				// parent's finish still runs on every call.
				if(!finished){
					finished=true;
					((ZipOutputStream) this.out).finish();
				}
			}catch(Exception e){
				//ignore
			}

			if (this.parent != null) {
				this.parent.finish();
			}
		}
	}

	public void setDefineType(String defineType) {
		this.setCharEnc(defineType);
		ServletResponse response = this.getResponse();
		if (response instanceof ResponseWrapper) {
			((ResponseWrapper) response).setDefineType(defineType);
		}else{
			response.setContentType("application/octet-stream");
		}
	}
	
	@Override
	public void setContentType(String type) {
		// content type is only set through setDefineType
	}

	@Override
	public boolean requireStopChain() {
		return false;
	}
}
