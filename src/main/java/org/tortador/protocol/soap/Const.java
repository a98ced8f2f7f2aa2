package org.tortador.protocol.soap;

/**
 * Namespace URIs and prefixes shared by the SOAP classes. XSI_1999 makes AbstractEncoding.setNull
 * write xsi:null rather than xsi:nil.
 */
public class Const {
   /**
    * Default envelope prefix, also the fallback when an entry has no envelope.
    */
   public static final String SOAP_ENV = "SOAP-ENV";
   
   /**
    * Envelope.supported() accepts a message only when its envelope prefix is bound to exactly this
    * URI; ENV_ENCODING is the encodingStyle value.
    */
   public static final String ENV_NAMESPACE       = "http://schemas.xmlsoap.org/soap/envelope/";
   public static final String ENV_ENCODING        = "http://schemas.xmlsoap.org/soap/encoding/";   

   /**
    * The XML Schema 1999 URI (see <a href="http://www.w3.org/1999/XMLSchema">http://www.w3.org/1999/XMLSchema</a>).
    */
   public static final String XSD_1999 = "http://www.w3.org/1999/XMLSchema";
   /**
    * The XML Schema Instance nsPrefix 1999 URI (see <a href="http://www.w3.org/1999/XMLSchema-instance">http://www.w3.org/1999/XMLSchema-instance</a>).
    */
   public static final String XSI_1999 = "http://www.w3.org/1999/XMLSchema-instance";
   /**
    * The XML Schema 2000/10 URI (see <a href="http://www.w3.org/2000/10/XMLSchema">http://www.w3.org/2000/10/XMLSchema</a>).
    */
   public static final String XSD_2000 = "http://www.w3.org/2000/10/XMLSchema";
   /**
    * The XML Schema Instance nsPrefix 2000/10 URI (see <a href="http://www.w3.org/2000/10/XMLSchema-instance">http://www.w3.org/2000/10/XMLSchema-instance</a>).
    */
   public static final String XSI_2000 = "http://www.w3.org/2000/10/XMLSchema-instance";
   /**
    * The XML Schema 2001 URI (see <a href="http://www.w3.org/2001/XMLSchema">http://www.w3.org/2001/XMLSchema</a>).
    */
   public static final String XSD_2001 = "http://www.w3.org/2001/XMLSchema";
   /**
    * The XML Schema Instance nsPrefix 2001 URI (see <a href="http://www.w3.org/2001/XMLSchema-instance">http://www.w3.org/2001/XMLSchema-instance</a>).
    */
   public static final String XSI_2001 = "http://www.w3.org/2001/XMLSchema-instance";
   
   /**
    * The default XML Schema nsPrefix URI (see <a href="http://www.w3.org/2001/XMLSchema">http://www.w3.org/2001/XMLSchema</a>).
    */
   public static final String XSD_DEFAULT = XSD_2001;
   /**
    * The default XML Schema Instance nsPrefix URI (see <a href="http://www.w3.org/2001/XMLSchema-instance">http://www.w3.org/2001/XMLSchema-instance</a>).
    */
   public static final String XSI_DEFAULT = XSI_2001;

   /**
    * The default SOAP ENV nsPrefix URI.
    */
   public static final String SOAP_ENV_DEFAULT = ENV_NAMESPACE;

   /**
    * The default SOAP ENCODING nsPrefix URI.
    */
   public static final String SOAP_ENC_DEFAULT = ENV_ENCODING;
   
   /**
    * The default SOAP RPC nsPrefix URI.
    */
   public static final String RPC_FAULT = "http://www.w3.org/2001/12/soap-rpc";
   
   /**
    * Version labels are plain strings; compare them with equals().
    */
   public static final String SOAP_1_1 = "1.1";
   public static final String SOAP_1_2 = "1.2";
}
