package org.tortador.data.servlet;

import java.util.Map;

/**
 * A data tree seen as request parameters: each name, a nested one by its dotted path, with its
 * values as a String array.
 */
public interface TreeMap extends Map {

}
