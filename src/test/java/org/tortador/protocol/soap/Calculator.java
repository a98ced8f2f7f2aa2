/*
 * Most methods return their argument unchanged, so a SOAP call round-trips a value of each
 * parameter type through encoding and decoding; fail throws a SoapException carrying a Fault built
 * from the given message.
 */
package org.tortador.protocol.soap;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Vector;

/**
 * The service the SOAP tests call.
 */
public class Calculator {

	public int add(int a, int b) {
		return a + b;
	}

	/**
	 * When b is zero, the ArithmeticException's message "/ by zero" is what the HTTP client test
	 * reads back as the fault string.
	 */
	public int divide(int a, int b) {
		return a / b;
	}

	public int[] ints(int[] a) {
		return a;
	}

	public String[] strings(String[] a) {
		return a;
	}

	public byte[] bytes(byte[] a) {
		return a;
	}

	public Byte[] hex(Byte[] a) {
		return a;
	}

	public Map map(Map a) {
		return a;
	}

	public Vector vector(Vector a) {
		return a;
	}

	public Point point(Point a) {
		return a;
	}

	public GregorianCalendar date(GregorianCalendar a) {
		return a;
	}

	public Date time(Date a) {
		return a;
	}

	public BigDecimal decimal(BigDecimal a) {
		return a;
	}

	public double twice(double a) {
		return 2 * a;
	}

	public void fail(String message) throws SoapException {
		throw new SoapException(message, new Fault(null, "Client", message, "by the service"));
	}
}
