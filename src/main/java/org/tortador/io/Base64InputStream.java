/*
 * Wraps a base64 text stream and returns its decoded bytes, refilling a small buffer one group at
 * a time.
 */
package org.tortador.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * Decodes a base64 stream one four-character group after another, so padded chunks that follow each
 * other decode; line breaks are passed over.
 */
public class Base64InputStream extends InputStream {

	private InputStream	in;
	private byte[]		decoded	= new byte[0];
	private int			position;

	public Base64InputStream(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		// The buffer refills only once it is used up; at the end of the underlying text, between
		// groups, this gives -1.
		if (position == decoded.length && !nextGroup()) {
			return -1;
		}
		// Masking keeps byte 0xff as 255 rather than -1, which would read as the end of the
		// stream.
		return decoded[position++] & 0xff;
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		int count = 0;
		while (count < length) {
			int b = read();
			if (b == -1) {
				return count == 0 ? -1 : count;
			}
			buffer[offset + count++] = (byte) b;
		}
		return count;
	}

	private boolean nextGroup() throws IOException {
		byte[] group = new byte[4];
		int count = 0;
		// CR and LF don't count toward the four characters, so a group may span a line break.
		while (count < 4) {
			int c = in.read();
			if (c == -1) {
				if (count == 0) {
					return false;
				}
				throw new IOException("Base64 stream ends inside a group.");
			}
			if (c != '\r' && c != '\n') {
				group[count++] = (byte) c;
			}
		}
		try {
			decoded = Base64.getDecoder().decode(group);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
		position = 0;
		return true;
	}

	public void close() throws IOException {
		in.close();
	}
}
