package org.tortador.protocol.wrapper.ex;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.license.TortadorLicenseManager;
import org.tortador.protocol.wrapper.AbstractProtocolResponseWrapper;
import org.tortador.protocol.wrapper.DefaultServletOutputStream;

public class EncryptResponseWrapper extends AbstractProtocolResponseWrapper {

	/**
	 * Created once and reused, so every caller writes through the same cipher state.
	 */
	private EncryptOutputStream out;

	public EncryptResponseWrapper(HttpServletResponse response, HttpServletRequest request) {
		super(response);
	}

	private Cipher getCipher(){
		return TortadorLicenseManager.getEncryptMetadata().getEncryptCipher();
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (out == null) {
			out = new EncryptOutputStream(getResponse().getOutputStream(), getCipher());
		}

		return out;
	}

	class EncryptOutputStream extends DefaultServletOutputStream {
		private Cipher cipher;
		/**
		 * Set only when the wrapped stream is a DefaultServletOutputStream, so finish can be
		 * passed down the chain.
		 */
		private DefaultServletOutputStream parent;
		/**
		 * The stream the cipher text goes to, for the cipher's last block.
		 */
		private OutputStream target;

		EncryptOutputStream(OutputStream out, Cipher cipher) {
			super(new CipherOutputStream(out, cipher));

			this.cipher = cipher;
			this.target = out;

			if (out instanceof DefaultServletOutputStream) {
				parent = (DefaultServletOutputStream) out;
			}
		}

		/**
		 * Writing zero bytes before flushing pads a NoPadding cipher's last block, e.g. block size
		 * 16 and getOutputSize(0) of 6 gives 10 zero bytes; a whole last block gets none.
		 */
		@Override
		public void finish() throws IOException {
			// without padding, fill the last block up with zero bytes
			if (this.cipher.getAlgorithm().toUpperCase().indexOf("NOPADDING") > -1) {
				int blockSize = this.cipher.getBlockSize();
				int outputSize = this.cipher.getOutputSize(0);
	
				if (outputSize > 0 && blockSize > outputSize) {
					this.write(new byte[blockSize - outputSize]);
				}
			}

			// The cipher's last block, padded by a padding cipher, goes out once with the flush; the
			// CipherOutputStream is not closed, so the underlying response stream stays open.
			try {
				if (!finished) {
					finished = true;
					target.write(this.cipher.doFinal());
				}
			} catch (GeneralSecurityException e) {
				throw new IOException(e.getMessage(), e);
			}
			this.out.flush();

			// The parent is finished after this stream has flushed its own output.
			if (parent != null) {
				parent.finish();
			}
		}
	}

	public void setDefineType(String defineType) {
		this.setCharEnc(defineType);
		ServletResponse response = this.getResponse();
		if (response instanceof ResponseWrapper) {
			((ResponseWrapper) response).setDefineType(defineType);
		}else{
			response.setContentType("application/octet-stream");
		}
	}
	
	@Override
	public void setContentType(String type) {
		// content type is only set through setDefineType
	}
	
	@Override
	public boolean requireStopChain() {
		return false;
	}
}
