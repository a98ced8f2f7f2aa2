package org.tortador.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;

/**
 * Base64-encodes what is written in whole three-byte groups and holds back the bytes of a group not
 * yet whole; finish writes them, padded, so the stream is one base64 text.
 */
public class Base64OutputStream extends OutputStream {

	private OutputStream	out;
	/**
	 * At most two bytes are held between writes.
	 */
	private byte[]			rest	= new byte[0];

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
		byte[] chunk = new byte[rest.length + length];
		System.arraycopy(rest, 0, chunk, 0, rest.length);
		System.arraycopy(buffer, offset, chunk, rest.length, length);
		// Only whole groups are encoded now. For example, 2 held plus 5 written gives 7: six bytes
		// are encoded and one is held.
		int whole = chunk.length / 3 * 3;
		rest = Arrays.copyOfRange(chunk, whole, chunk.length);
		out.write(Base64.getEncoder().encode(Arrays.copyOf(chunk, whole)));
	}

	/**
	 * Writes the held-back bytes of the last group, padded.
	 */
	public void finish() throws IOException {
		// An empty rest writes nothing. One held byte gives four characters ending in "==".
		out.write(Base64.getEncoder().encode(rest));
		rest = new byte[0];
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}
}
