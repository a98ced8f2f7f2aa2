/*
 * Unzips the request body. The first getInputStream call opens a ZipInputStream over the request's
 * stream, moves to the first entry and caches the wrapping stream. Later calls return that same
 * reader.
 */
package org.tortador.protocol.wrapper.ex;

import java.io.IOException;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.tortador.protocol.wrapper.AbstractProtocolRequestWrapper;

public class ZipRequestWrapper extends AbstractProtocolRequestWrapper {
	private ServletInputStream zin;

	public ZipRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		if (this.zin == null) {
			ZipInputStream zis = new ZipInputStream(this.getRequest()
					.getInputStream());
			// Reads start at the first entry, and later entries are never reached.
			zis.getNextEntry();

			this.zin = new ZipServletInputStream(zis);
		}
		return this.zin;
	}

	class ZipServletInputStream extends DefaultServletInputStream {
		ZipServletInputStream(ZipInputStream in) throws IOException {
			super(in);
		}
	}
}
