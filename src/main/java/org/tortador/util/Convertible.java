package org.tortador.util;

/**
 * Data that a Convertor can write.
 */
public interface Convertible {

	/**
	 * XMLPrintWriter calls this instead of printing a Convertible object.
	 */
	public void accept(Convertor convertor);
}
