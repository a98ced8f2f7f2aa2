package org.tortador.util;

import org.tortador.data.MapData;

/**
 * Writes a data tree in one format.
 */
public interface Convertor {

	/**
	 * Writes the whole tree, nested nodes included, to the convertor's output.
	 */
	public void convert(MapData data);
}
