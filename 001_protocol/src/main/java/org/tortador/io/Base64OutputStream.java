package org.tortador.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Base64-encodes each write at once, padded, and holds nothing back, so the encoded stream is a run
 * of padded chunks that Base64InputStream reads back.
 */
public class Base64OutputStream extends OutputStream {

	private OutputStream	out;

	public Base64OutputStream(OutputStream out) {
		this.out = out;
	}

	public OutputStream getNestedOutputStream() {
		return out;
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] buffer, int offset, int length) throws IOException {
		byte[] chunk = new byte[length];
		System.arraycopy(buffer, offset, chunk, 0, length);
		out.write(Base64.getEncoder().encode(chunk));
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}
}
