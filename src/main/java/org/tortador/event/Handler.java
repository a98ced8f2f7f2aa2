/*
 * Receives an Event through action; each implementation decides what to do with it.
 */
package org.tortador.event;

public interface Handler {

	public void action(Event event);
}
