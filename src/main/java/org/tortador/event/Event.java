package org.tortador.event;

/**
 * What a Handler is told of; the source decides the concrete type.
 */
public interface Event {

}
