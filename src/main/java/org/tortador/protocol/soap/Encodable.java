/*
 * Gets and sets a character encoding name; utf-8 is the offered default.
 */
package org.tortador.protocol.soap;

public interface Encodable {
   public static final String DEFAULT_ENCODING = "utf-8";
   public void setEncoding(String e);
   public String getEncoding();

}
