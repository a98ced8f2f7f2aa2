/*
 * Decrypts the request body as it is read: getInputStream wraps the underlying request's stream in
 * a CipherInputStream set up with the decrypt cipher from TortadorLicenseManager's encrypt
 * metadata.
 */
package org.tortador.protocol.wrapper.ex;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.tortador.license.TortadorLicenseManager;
import org.tortador.protocol.wrapper.AbstractProtocolRequestWrapper;

public class EncryptRequestWrapper extends AbstractProtocolRequestWrapper {

	public EncryptRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	private Cipher getCipher(){
		
		return TortadorLicenseManager.getEncryptMetadata().getDecryptCipher();
	}
	
	@Override
	public ServletInputStream getInputStream() throws IOException {
		return new DecryptInputStream(this.getRequest().getInputStream());
	}

	class DecryptInputStream extends DefaultServletInputStream {
		DecryptInputStream(InputStream in) {
			// Each getInputStream call makes a new stream and looks the cipher up again through
			// getCipher.
			super(new CipherInputStream(in, getCipher()));
		}
	}
}
