package org.tortador.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, readers and writers quietly; null is allowed.
 */
public class Collector {

	private Collector() {
	}

	public static void release(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			// A RuntimeException from close still propagates.
			closeable.close();
		} catch (IOException e) {
			// nothing more can be done with a stream that won't close
		}
	}
}
