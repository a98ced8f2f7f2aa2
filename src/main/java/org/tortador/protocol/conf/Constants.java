/*
 * Holds the separator that splits req-type and res-type header values into wrapper names.
 */
package org.tortador.protocol.conf;

public class Constants {

	/**
	 * 协议之间的分隔符
	 */
	public static final String	PROTOCOL_DELEMITER	= ";";
	
}
