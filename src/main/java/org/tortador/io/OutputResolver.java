package org.tortador.io;

import java.io.PrintWriter;

/**
 * Where a Convertor writes its text.
 */
public class OutputResolver {

	private PrintWriter	out;

	public OutputResolver(PrintWriter out) {
		this.out = out;
	}

	public void write(String text) {
		// Writes without flushing; whoever owns the PrintWriter decides when it is flushed.
		out.write(text);
	}
}
