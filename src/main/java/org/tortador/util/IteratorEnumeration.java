/*
 * Adapts an Iterator to the Enumeration interface by forwarding each call to the wrapped iterator,
 * so both advance together.
 */
package org.tortador.util;

import java.util.Enumeration;
import java.util.Iterator;

public class IteratorEnumeration implements Enumeration {

	private Iterator	iterator;

	public IteratorEnumeration(Iterator iterator) {
		this.iterator = iterator;
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	public Object nextElement() {
		return iterator.next();
	}
}
