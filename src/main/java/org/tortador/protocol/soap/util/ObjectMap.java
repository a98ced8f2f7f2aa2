package org.tortador.protocol.soap.util;

import java.util.IdentityHashMap;

/**
 * The objects met while one message is encoded, by identity; ParamBag hands one on to every
 * encoding of its parameters.
 */
public class ObjectMap extends IdentityHashMap {

  /**
   * IdentityHashMap is serializable; a fixed id keeps the stream form stable.
   */
  static final long serialVersionUID = 1L;
}
