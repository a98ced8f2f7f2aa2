/*
 * Checks the byte-level types base64, zip and enc on requests and responses, used alone and
 * stacked. readThrough sets the shared request's content and reads it back through the wrapped
 * input stream. writeThrough writes a UTF-8 body partly through the writer and partly through the
 * stream, finishes the response, and returns what reached the plain response. The enc type uses
 * TortadorLicenseManager's encrypt metadata, so the test uses the same ciphers to build and check
 * the bytes on the wire.
 */
package org.tortador.protocol.wrapper.ex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.io.Base64InputStream;
import org.tortador.license.TortadorLicenseManager;
import org.tortador.protocol.Wrappers;
import org.tortador.protocol.conf.ProtocolConf;
import org.tortador.protocol.wrapper.DefaultServletOutputStream;

public class StreamWrapperTest {

	/**
	 * The ï takes two bytes in UTF-8, so the byte count differs from the character count and any
	 * stage that mixes up characters and bytes shows up.
	 */
	private static final byte[]		BODY	= "<root><name>K\u00efm</name></root>".getBytes(StandardCharsets.UTF_8);

	private ProtocolConf			conf	= Wrappers.conf();
	/**
	 * Shared by both helpers: readThrough overwrites its content, and writeThrough passes it to
	 * each response wrapper.
	 */
	private MockHttpServletRequest	request	= new MockHttpServletRequest("POST", "/");

	/** Wraps the request in the types, applied last to first as the factory does. */
	private byte[] readThrough(byte[] content, String... types) throws IOException {
		request.setContent(content);
		HttpServletRequest wrapped = request;
		// Wrapping from the last type to the first makes types[0] the outermost wrapper. For zip
		// then base64, the raw bytes are decoded from base64 first and unzipped afterwards.
		for (int i = types.length - 1; i >= 0; i--) {
			wrapped = Wrappers.request(conf, types[i], wrapped);
		}
		return readAll(wrapped.getInputStream());
	}

	/** Writes the body through the response types, half by writer and half by stream. */
	private byte[] writeThrough(MockHttpServletResponse plain, String... types) throws IOException {
		HttpServletResponse wrapped = plain;
		for (int i = types.length - 1; i >= 0; i--) {
			wrapped = Wrappers.response(conf, types[i], wrapped, request);
		}
		String text = new String(BODY, "UTF-8");
		((ResponseWrapper) wrapped).setDefineType("UTF-8");
		// The writer is flushed before the stream is used, so the first five characters reach the
		// wrappers ahead of the remaining bytes.
		wrapped.getWriter().print(text.substring(0, 5));
		wrapped.getWriter().flush();
		wrapped.getOutputStream().write(text.substring(5).getBytes("UTF-8"));
		Wrappers.finish(wrapped);
		return plain.getContentAsByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A seven-byte buffer forces many short reads, which exercises the wrappers across read
		// boundaries.
		byte[] buffer = new byte[7];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] zip(byte[] content) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("request"));
		zip.write(content);
		zip.close();
		return out.toByteArray();
	}

	private static byte[] unzip(byte[] content, String entry) throws IOException {
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content));
		// The response side is expected to write exactly one entry, named response, which the
		// check below for a second entry confirms.
		assertEquals(entry, zip.getNextEntry().getName());
		byte[] body = readAll(zip);
		assertNull(zip.getNextEntry());
		return body;
	}

	@Test
	public void base64RequestsAndResponses() throws Exception {
		// The first five bytes encode to a chunk that ends in = padding, followed by CRLF and then
		// the rest. The decoder must therefore carry on past padding and line breaks in the middle
		// of the stream.
		byte[] chunks = (Base64.getEncoder().encodeToString(Arrays.copyOf(BODY, 5)) + "\r\n"
				+ Base64.getMimeEncoder().encodeToString(Arrays.copyOfRange(BODY, 5, BODY.length))).getBytes("US-ASCII");
		assertArrayEquals(BODY, readThrough(chunks, "base64"));

		MockHttpServletResponse plain = new MockHttpServletResponse();
		byte[] sent = writeThrough(plain, "base64");
		assertArrayEquals(BODY, Base64.getDecoder().decode(sent));
		// The base64 response sets its own content type, application/octet-stream.
		assertEquals("application/octet-stream", plain.getContentType());
	}

	@Test
	public void zipRequestsAndResponses() throws Exception {
		assertArrayEquals(BODY, readThrough(zip(BODY), "zip"));

		assertArrayEquals(BODY, unzip(writeThrough(new MockHttpServletResponse(), "zip"), "response"));
	}

	@Test
	public void encryptedRequestsAndResponses() throws Exception {
		// The cipher needs whole 16-byte blocks, so the 30 body bytes round up to (30+15)/16*16 =
		// 32, with the two extra bytes filled by spaces.
		byte[] padded = Arrays.copyOf(BODY, (BODY.length + 15) / 16 * 16);
		Arrays.fill(padded, BODY.length, padded.length, (byte) ' ');
		byte[] cipherText = TortadorLicenseManager.getEncryptMetadata().getEncryptCipher().doFinal(padded);
		// Reading returns every decrypted block, trailing spaces included, so the padded array is
		// expected rather than BODY.
		assertArrayEquals(padded, readThrough(cipherText, "enc"));

		byte[] sent = writeThrough(new MockHttpServletResponse(), "enc");
		// The response is written in whole blocks. After decrypting, the body must come first and
		// every byte beyond it must be zero.
		assertEquals(0, sent.length % 16);
		byte[] plainText = TortadorLicenseManager.getEncryptMetadata().getDecryptCipher().doFinal(sent);
		assertArrayEquals(BODY, Arrays.copyOf(plainText, BODY.length));
		assertArrayEquals(new byte[plainText.length - BODY.length], Arrays.copyOfRange(plainText, BODY.length, plainText.length));

		// a padding cipher, as a licence manager may hand out, ends with its padded last block
		Cipher padding = Cipher.getInstance("AES/ECB/PKCS5Padding");
		SecretKeySpec key = new SecretKeySpec(new byte[16], "AES");
		padding.init(Cipher.ENCRYPT_MODE, key);
		MockHttpServletResponse plain = new MockHttpServletResponse();
		EncryptResponseWrapper wrapper = (EncryptResponseWrapper) Wrappers.response(conf, "enc", plain, request);
		// EncryptOutputStream is an inner class built here over the plain stream with a padding
		// cipher. finish must emit the cipher's final block so the output decrypts back to exactly
		// BODY.
		DefaultServletOutputStream out = wrapper.new EncryptOutputStream(plain.getOutputStream(), padding);
		out.write(BODY);
		out.finish();
		padding.init(Cipher.DECRYPT_MODE, key);
		assertArrayEquals(BODY, padding.doFinal(plain.getContentAsByteArray()));
	}

	@Test
	public void typesStackLastToFirst() throws Exception {
		// The body is zipped first and the zip bytes are then base64-encoded, so checking means
		// decoding the base64 and then unzipping.
		byte[] sent = writeThrough(new MockHttpServletResponse(), "zip", "base64");
		assertArrayEquals(BODY, unzip(readAll(new Base64InputStream(new ByteArrayInputStream(sent))), "response"));

		byte[] encoded = Base64.getEncoder().encode(zip(BODY));
		// The request runs the other way: base64 encoding of zipped bytes is undone innermost
		// first.
		assertArrayEquals(BODY, readThrough(encoded, "zip", "base64"));
	}

	@Test
	public void typeWrappersFixTheirContentTypeOrHandTheCharsetOn() throws Exception {
		String[] types = { "base64", "zip", "enc" };
		// Used alone, each type forces application/octet-stream whatever content type the caller
		// sets. Stacked on an xml wrapper, it passes the defined charset down, so the plain
		// response gets text/xml;charset=UTF-8.
		for (int i = 0; i < types.length; i++) {
			MockHttpServletResponse plain = new MockHttpServletResponse();
			HttpServletResponse wrapped = Wrappers.response(conf, types[i], plain, request);
			((ResponseWrapper) wrapped).setDefineType("UTF-8");
			wrapped.setContentType("text/html");
			assertEquals("application/octet-stream", plain.getContentType());

			plain = new MockHttpServletResponse();
			wrapped = Wrappers.response(conf, types[i], Wrappers.response(conf, "xml", plain, request), request);
			((ResponseWrapper) wrapped).setDefineType("UTF-8");
			assertEquals("text/xml;charset=UTF-8", plain.getContentType());
		}
	}

	@Test
	public void badStreamsFailOrReadEmpty() throws Exception {
		try {
			// The characters < and > are outside the base64 alphabet, so reading must throw
			// IOException.
			readThrough("<root/>".getBytes("US-ASCII"), "base64");
			fail("not base64 was read");
		} catch (IOException e) {
			// expected
		}
		// This six-byte input is expected to read as zero bytes rather than throw, unlike the
		// base64 and enc cases.
		assertEquals(0, readThrough(new byte[] { 'P', 'K', 5, 6, 0, 0 }, "zip").length);
		try {
			// Twenty bytes are one whole 16-byte block plus four, so the enc stream must fail with
			// IOException.
			readThrough(new byte[20], "enc");
			fail("cipher text of no whole blocks was read");
		} catch (IOException e) {
			// expected
		}
	}
}
