/*
 * Runs SOAP RPC calls end to end against the Calculator service. Each request passes through a
 * soap request wrapper, and a soap response wrapper writes into a Wrappers.ContainerResponse;
 * finishing that response makes the call and writes the envelope. Answers with status 200 are
 * decoded with RPCCall.getExpectedResults, and failures are parsed as faults with status 500. The
 * cases cover round trips of many types, SOAP-encoded arrays with offsets and positions, the
 * spellings of infinity, NaN and nil, dateTime zones, fault codes, a map that refers to itself,
 * and WSDL generation.
 */
package org.tortador.protocol.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.protocol.Wrappers;
import org.tortador.protocol.conf.ProtocolConf;
import org.tortador.protocol.soap.Calculator;
import org.tortador.protocol.soap.Const;
import org.tortador.protocol.soap.Fault;
import org.tortador.protocol.soap.Point;
import org.tortador.protocol.soap.RPCCall;
import org.tortador.protocol.soap.SoapParserDom;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SOAPRPCWrapperTest {

	/**
	 * The xsi and xsd prefixes in this fragment are declared only on the envelope that envelope
	 * builds, so the fragment must be wrapped before it is posted.
	 */
	private static final String	ADD		= "<m:add xmlns:m=\"urn:Calculator\"><a xsi:type=\"xsd:int\">2</a><b xsi:type=\"xsd:int\">3</b></m:add>";
	/**
	 * Left open after the arrayType attribute so callers can append an offset, a closing bracket
	 * or an xsi:nil attribute. The type xsd:int[4] fixes the array length at four.
	 */
	private static final String	INTS	= "<m:ints xmlns:m=\"urn:Calculator\"><a SOAP-ENC:arrayType=\"xsd:int[4]\" ";

	/**
	 * Gives the package in which service classes are looked up, so urn:Calculator in the requests
	 * resolves to the Calculator class.
	 */
	private ProtocolConf		conf	= Wrappers.conf("tortador.webservice.defaultpackage", "org.tortador.protocol.soap");

	/**
	 * The plain response is returned because the wrapper writes into it only when Wrappers.finish
	 * runs. Defining UTF-8 first makes both the answer and its content type use that charset.
	 */
	private MockHttpServletResponse send(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse plain = new Wrappers.ContainerResponse();
		HttpServletRequest wrapped = Wrappers.request(conf, "soap", request);
		HttpServletResponse response = Wrappers.response(conf, "soap", plain, wrapped);
		((ResponseWrapper) response).setDefineType("UTF-8");
		Wrappers.finish(response);
		return plain;
	}

	private MockHttpServletResponse post(String text) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/services/Calculator");
		// The body bytes and the declared encoding must agree, or non-ASCII arguments such as the
		// euro sign would decode wrongly.
		request.setContent(text.getBytes("UTF-8"));
		request.setCharacterEncoding("UTF-8");
		return send(request);
	}

	private static String envelope(String header, String body) {
		// Declares the envelope, encoding and 2001 schema namespaces so that fragments can use the
		// SOAP-ENV, SOAP-ENC, xsi and xsd prefixes. The header text is inserted verbatim before
		// Body.
		return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + Const.ENV_NAMESPACE + "\" xmlns:SOAP-ENC=\"" + Const.ENV_ENCODING
				+ "\" xmlns:xsi=\"" + Const.XSI_2001 + "\" xmlns:xsd=\"" + Const.XSD_2001 + "\">" + header + "<SOAP-ENV:Body>"
				+ body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static Object result(MockHttpServletResponse response, Class type) throws Exception {
		// The response text serves as the assertion message, so a fault body is shown when the
		// status is not 200.
		assertEquals(response.getContentAsString(), 200, response.getStatus());
		// Decodes the envelope and takes the first return value, converted to the given class.
		return new RPCCall().getExpectedResults(SoapParserDom.read(response.getContentAsString()), new Class[] { type })
				.get(0);
	}

	private static void assertFault(MockHttpServletResponse response, String code, String text) throws Exception {
		assertEquals(500, response.getStatus());
		assertEquals("text/xml;charset=UTF-8", response.getContentType());
		Fault fault = SoapParserDom.read(response.getContentAsString()).getFault();
		// Fault codes carry the SOAP-ENV prefix. The fault string only has to contain the given
		// text, so it may hold more detail.
		assertEquals("SOAP-ENV:" + code, fault.getFaultcode());
		assertTrue(fault.getFaultstring(), fault.getFaultstring().contains(text));
	}

	@Test
	public void callAnswersAResponseEnvelopeWithTheResult() throws Exception {
		MockHttpServletResponse response = post(envelope("", ADD));

		assertEquals(200, response.getStatus());
		assertEquals("text/xml;charset=UTF-8", response.getContentType());
		assertTrue(response.getContentAsString().startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		// The pattern skips the XML declaration and requires the encodingStyle attribute on the
		// opening tag of the envelope.
		assertTrue(response.getContentAsString(), response.getContentAsString().matches(
				"[^>]*>\\s*<SOAP-ENV:Envelope [^>]*SOAP-ENV:encodingStyle=\"" + Const.ENV_ENCODING + "\".*"));
		// The sum of 2 and 3 comes back as an int result of 5, inside an element named after the
		// method plus Response, in the request's namespace.
		assertTrue(response.getContentAsString(), response.getContentAsString().contains(
				"<SOAP-ENV:Body><m:addResponse xmlns:m=\"urn:Calculator\"><result xsi:type=\"xsd:int\">5</result>"
						+ "</m:addResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>"));
	}

	@Test
	public void typesGoInAndComeBack() throws Exception {
		Map map = new HashMap();
		map.put("n", new Integer(7));
		map.put("s", "v");
		Point point = new Point();
		point.setX(4);
		point.setLabel("here");
		point.setTags(new String[] { "a", "b" });
		// Each row holds a method name, an argument and its declared class, and the service is
		// expected to echo the argument. The rows include a null array item, non-ASCII text, raw
		// and boxed bytes, a map, a mixed vector, a calendar and a bean.
		Object[][] cases = { { "ints", new int[] { 1, 2 }, int[].class },
				{ "strings", new String[] { "\u00e4\u20ac", null }, String[].class }, { "bytes", "hi".getBytes(), byte[].class },
				{ "hex", new Byte[] { new Byte((byte) 1), new Byte((byte) -1) }, Byte[].class },
				{ "map", map, Map.class }, { "vector", new Vector(Arrays.asList(new Object[] { "x", new Integer(3) })), Vector.class },
				{ "date", new GregorianCalendar(2024, 1, 29), GregorianCalendar.class }, { "point", point, Point.class } };
		for (int i = 0; i < cases.length; i++) {
			RPCCall call = new RPCCall("urn:Calculator", (String) cases[i][0]);
			call.setParameter("a", cases[i][1], (Class) cases[i][2]);
			Object back = result(post(call.getEnvelope().toString()), (Class) cases[i][2]);
			// Point is checked field by field, while every other value goes through
			// Arrays.deepEquals.
			if (back instanceof Point) {
				assertEquals(4, ((Point) back).getX());
				assertEquals("here", ((Point) back).getLabel());
				assertArrayEquals(new String[] { "a", "b" }, ((Point) back).getTags());
			} else {
				// Wrapping both values in one-element arrays makes deepEquals compare primitive
				// and object arrays by their contents rather than by reference.
				assertTrue(cases[i][0].toString(), Arrays.deepEquals(new Object[] { cases[i][1] }, new Object[] { back }));
			}
		}
	}

	@Test
	public void partlySentAndSparseArraysDecodeWithinTheirBounds() throws Exception {
		// An offset of [1] puts the two items at indices 1 and 2 of the four-slot array, and the
		// slots left unfilled stay 0. That gives {0,3,4,0}.
		String offset = INTS + "SOAP-ENC:offset=\"[1]\"><i>3</i><i>4</i></a></m:ints>";
		// Positions place items out of order: 9 goes to index 3 and 1 to index 0, with the rest
		// left at 0. That gives {1,0,0,9}.
		String sparse = INTS + "><i SOAP-ENC:position=\"[3]\">9</i><i SOAP-ENC:position=\"[0]\">1</i></a></m:ints>";

		assertArrayEquals(new int[] { 0, 3, 4, 0 }, (int[]) result(post(envelope("", offset)), int[].class));
		assertArrayEquals(new int[] { 1, 0, 0, 9 }, (int[]) result(post(envelope("", sparse)), int[].class));
		// An offset of [3] would push the second item to index 4, and a position of [4] is also
		// past the length of four. Both are expected to give a Server fault that names the
		// parameter 'a'.
		assertFault(post(envelope("", offset.replace("[1]", "[3]"))), "Server", "'a'");
		assertFault(post(envelope("", sparse.replace("[3]", "[4]"))), "Server", "'a'");
	}

	@Test
	public void infinityNaNAndNilTakeTheirSchemaSpellings() throws Exception {
		// Infinity and NaN must come back in their schema spellings -INF and NaN, and the decimal
		// 1E+3 must be written as plain 1000.
		String twice = "<m:twice xmlns:m=\"urn:Calculator\"><a xsi:type=\"xsd:double\">-INF</a></m:twice>";
		assertTrue(post(envelope("", twice)).getContentAsString().contains(">-INF</result>"));
		assertTrue(post(envelope("", twice.replace("-INF", "NaN"))).getContentAsString().contains(">NaN</result>"));
		String decimal = "<m:decimal xmlns:m=\"urn:Calculator\"><a xsi:type=\"xsd:decimal\">1E+3</a></m:decimal>";
		assertTrue(post(envelope("", decimal)).getContentAsString().contains(">1000</result>"));

		RPCCall call = new RPCCall("urn:Calculator", "strings");
		// Under the 1999 schema namespaces, a null item is written with xsi:null="1" and still
		// decodes back to null.
		call.setNamespace(Const.XSI_1999, Const.XSD_1999);
		call.setParameter("a", new String[] { null, "b" }, String[].class);
		MockHttpServletResponse response = post(call.getEnvelope().toString());
		assertTrue(response.getContentAsString().contains("<item xsi:type=\"xsd:string\" xsi:null=\"1\"/>"));
		assertArrayEquals(new String[] { null, "b" }, (String[]) result(response, String[].class));

		// The 2001 xsi:nil form on an array item gives a null element, while nil on the array
		// itself gives null for the whole int array.
		String nil = "<m:strings xmlns:m=\"urn:Calculator\"><a xsi:type=\"SOAP-ENC:Array\"><i xsi:nil=\"true\"/></a></m:strings>";
		assertArrayEquals(new String[] { null }, (String[]) result(post(envelope("", nil)), String[].class));
		assertNull(result(post(envelope("", INTS + "xsi:nil=\"true\"/></m:ints>")), int[].class));
	}

	@Test
	public void dateTimesAreReadInTheirZoneAndWrittenInUTC() throws Exception {
		// Switching the default zone away from UTC exposes any reading or writing in the local
		// zone. The finally block restores the zone so other tests are unaffected.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			// Each pair is the time sent and the UTC answer expected. An offset of +02:00
			// subtracts two hours, giving 08:00, and -05:00 adds five, giving 15:00. Fractional
			// seconds are dropped.
			String[][] cases = { { "10:00:00Z", "10:00:00Z" }, { "10:00:00+02:00", "08:00:00Z" },
					{ "10:00:00-05:00", "15:00:00Z" }, { "10:00:00.1234567Z", "10:00:00Z" } };
			for (int i = 0; i < cases.length; i++) {
				String time = "<m:time xmlns:m=\"urn:Calculator\"><a xsi:type=\"xsd:dateTime\">2024-02-29T" + cases[i][0]
						+ "</a></m:time>";
				String answer = post(envelope("", time)).getContentAsString();
				assertTrue(answer, answer.contains(">2024-02-29T" + cases[i][1] + "</result>"));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void badCallsAnswerFaultsWithStatus500() throws Exception {
		// Unparsable XML, a wrong envelope namespace, and a mustUnderstand header the server does
		// not handle are each expected as Client faults.
		assertFault(post("<SOAP-ENV:Envelope"), "Client", "parse");
		assertFault(post(envelope("", ADD).replace(Const.ENV_NAMESPACE, "urn:other")), "Client", "wellformed");
		assertFault(post(envelope("<SOAP-ENV:Header><t:tx xmlns:t=\"urn:t\" SOAP-ENV:mustUnderstand=\"1\"/>"
				+ "</SOAP-ENV:Header>", ADD)), "Client", "t:tx");
		// An unknown service urn, an unknown method, an exception thrown inside the method and an
		// unknown xsi type each give Server faults. The fail method's text surfaces in a Client
		// fault.
		assertFault(post(envelope("", ADD.replace("urn:Calculator", "urn:Abacus"))), "Server", "Abacus");
		assertFault(post(envelope("", ADD.replace(":add", ":subtract"))), "Server", "subtract");
		assertFault(post(envelope("", ADD.replace("add", "divide").replace(">3<", ">0<"))), "Server", "/ by zero");
		assertFault(post(envelope("", "<m:fail xmlns:m=\"urn:Calculator\"><a>refused</a></m:fail>")), "Client", "refused");
		assertFault(post(envelope("", "<m:vector xmlns:m=\"urn:Calculator\"><a><item xsi:type=\"xsd:string\">x</item>"
				+ "<item xsi:type=\"xsd:nosuch\">y</item></a></m:vector>")), "Server", "No encoding");
	}

	@Test
	public void aMapValueMayReferToTheMapItself() throws Exception {
		// The result carries the id m1, and one value points back to it with href="#m1". Decoding
		// must resolve that reference to the same map instance, which is checked with == below.
		String map = "<m:mapResponse xmlns:m=\"urn:Calculator\"><result id=\"m1\" xsi:type=\"ns:Map\" "
				+ "xmlns:ns=\"urn:org.tortador.protocol.soap\"><item><key xsi:type=\"xsd:string\">self</key>"
				+ "<value href=\"#m1\"/></item><item><key xsi:type=\"xsd:string\">n</key><value xsi:type=\"xsd:int\">7</value>"
				+ "</item></result></m:mapResponse>";
		Map back = (Map) new RPCCall().getResults(SoapParserDom.read(envelope("", map))).get(0);
		assertEquals(new Integer(7), back.get("n"));
		assertTrue(back.get("self") == back);
	}

	@Test
	public void wsdlDescribesEachPublicMethodAtTheRequestAddress() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/services/Calculator");
		// A GET whose query string is wsdl returns a WSDL description instead of calling a method.
		request.setQueryString("wsdl");
		String text = send(request).getContentAsString();
		Document wsdl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));

		Set names = new HashSet();
		NodeList operations = ((Element) wsdl.getElementsByTagName("portType").item(0)).getElementsByTagName("operation");
		for (int i = 0; i < operations.getLength(); i++) {
			names.add(((Element) operations.item(i)).getAttribute("name"));
		}
		Set methods = new HashSet();
		Method[] all = Calculator.class.getMethods();
		for (int i = 0; i < all.length; i++) {
			// Only methods whose modifiers are exactly PUBLIC are counted. This drops static,
			// final, native and synchronized ones such as getClass, wait and hashCode.
			if (all[i].getModifiers() == Modifier.PUBLIC) {
				methods.add(all[i].getName());
			}
		}
		assertEquals(methods, names);
		// Comparing the counts as well catches duplicate operation names, which the set comparison
		// would hide.
		assertEquals(methods.size(), operations.getLength());
		// The address is expected to follow the URL of the request itself.
		assertEquals("http://localhost/services/Calculator",
				((Element) wsdl.getElementsByTagName("soap:address").item(0)).getAttribute("location"));
		assertEquals("http://www.webservice.example/Calculator",
				((Element) wsdl.getElementsByTagName("soap:body").item(0)).getAttribute("namespace"));
		// Bean types used by the service, such as Point, must get a complexType in the schema.
		assertTrue(text, text.contains("<complexType name=\"Point\">"));
	}
}
