/*
 * Stand-in for the maker's licence manager, which can't be had. It always refuses: no key, setting
 * or call makes a protocol licensed.
 */
package org.tortador.license;

public class TortadorLicenseManager {

	private static final Protocols			PROTOCOLS			= new Protocols();
	private static final EncryptMetadata	ENCRYPT_METADATA	= new EncryptMetadata();

	private TortadorLicenseManager() {
	}

	public static Protocols getProtocols() {
		return PROTOCOLS;
	}

	public static EncryptMetadata getEncryptMetadata() {
		return ENCRYPT_METADATA;
	}
}
