/*
 * Stand-in for the maker's licence manager, which can't be had: no protocol is ever licensed.
 */
package org.tortador.license;

public class Protocols {

	Protocols() {
	}

	public boolean isLicensed() {
		return false;
	}

	public boolean isAvailableProtocol(String protocol) {
		return false;
	}
}
