/*
 * Delegating ServletOutputStream over any OutputStream, with a one-time finish step that flushes.
 * The target can be given to the constructor or later through setOutputStream, and must be set
 * before any write, flush or close.
 */
package org.tortador.protocol.wrapper;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

public class DefaultServletOutputStream extends ServletOutputStream {

	protected OutputStream out;
	/**
	 * Guards finish so the flush it triggers happens only once, however many times finish or close
	 * is called.
	 */
	protected boolean finished;
	
	protected DefaultServletOutputStream() {
		this.finished = false;
	}
	
	protected DefaultServletOutputStream(OutputStream out) {
		this.out = out;
		this.finished = false;
	}
	
	protected void setOutputStream(OutputStream out) {
		this.out = out;
	}
	
	public void close() throws IOException {
		// Finishing first flushes anything buffered before the underlying stream is closed.
		finish();
		this.out.close();
	}

	public void flush() throws IOException {
		this.out.flush();
	}

	public void write(byte[] buffer, int offset, int length) throws IOException {
		this.out.write(buffer, offset, length);
	}

	public void write(byte[] buffer) throws IOException {
		this.out.write(buffer);
	}

	public void write(int b) throws IOException {
		this.out.write(b);
	}

	public void finish() throws IOException {
		if(!finished) {
			this.finished = true;
			this.flush();
		}
	}
}
