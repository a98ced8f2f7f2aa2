/*
 * Decodes a Base64 request body as it is read: getInputStream wraps the underlying request's
 * stream in a Base64InputStream inside a DefaultServletInputStream, so code downstream reads
 * decoded bytes.
 */
package org.tortador.protocol.wrapper.ex;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.tortador.io.Base64InputStream;
import org.tortador.protocol.wrapper.AbstractProtocolRequestWrapper;

public class Base64RequestWrapper extends AbstractProtocolRequestWrapper {

	public Base64RequestWrapper(HttpServletRequest request) {
		super(request);
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		// Each call builds a new decoding stream over the same underlying request stream.
		return new Base64ServletInputStream(this.getRequest().getInputStream());
	}

	class Base64ServletInputStream extends DefaultServletInputStream {
		Base64ServletInputStream(InputStream in) throws IOException {
			super(new Base64InputStream(in));
		}
	}
}
