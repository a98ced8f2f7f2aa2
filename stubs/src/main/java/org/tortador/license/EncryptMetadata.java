/*
 * Stand-in for the maker's licence manager, which can't be had: the ciphers of the enc type, fresh
 * AES/ECB/NoPadding ciphers on one AES key made once per run.
 */
package org.tortador.license;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class EncryptMetadata {

	private static final String	TRANSFORMATION	= "AES/ECB/NoPadding";

	private final SecretKey		key;

	EncryptMetadata() {
		try {
			key = KeyGenerator.getInstance("AES").generateKey();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public Cipher getEncryptCipher() {
		return cipher(Cipher.ENCRYPT_MODE);
	}

	public Cipher getDecryptCipher() {
		return cipher(Cipher.DECRYPT_MODE);
	}

	private Cipher cipher(int mode) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key);
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
