package org.tortador.protocol.soap.encoding;

import java.util.Base64;

/**
 * Base64 text of bytes, for xsd:base64Binary values and HTTP basic authorization. Decoding skips
 * line breaks and other characters outside the alphabet.
 */
public class base64 {

  private base64() {
  }

  public static String encode(byte[] data) {
    // The basic encoder writes one line with no breaks.
    return Base64.getEncoder().encodeToString(data);
  }

  public static byte[] decode(String text) {
    // The MIME decoder skips line breaks that the basic decoder would reject.
    return Base64.getMimeDecoder().decode(text);
  }
}
