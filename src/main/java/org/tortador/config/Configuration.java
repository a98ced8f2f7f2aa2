package org.tortador.config;

/**
 * Configuration handed to a handler's init; each handler casts it to its own type.
 */
public interface Configuration {

}
