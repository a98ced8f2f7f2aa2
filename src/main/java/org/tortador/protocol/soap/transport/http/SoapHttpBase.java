package org.tortador.protocol.soap.transport.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.tortador.protocol.soap.Envelope;
import org.tortador.protocol.soap.SoapParserDom;
import org.tortador.protocol.soap.encoding.base64;
import org.tortador.protocol.soap.util.Util;

/**
 * Writes a raw HTTP/1.0 POST to the given streams and reads the response until the stream ends.
 * Subclasses open and close the connection. Cookies are kept separately for each host.
 */
public class SoapHttpBase {

        protected URL proxy;
        protected String proxyuser, proxypassword;
	protected String user, password;
	protected boolean received;
	protected byte[] receivedBytes;
	protected String contentType;
	protected boolean cookies;
	/**
	 * Socket read timeout in milliseconds; 60000 is 60 seconds, and subclasses apply it to their
	 * sockets.
	 */
	protected int timeout=60000;
        // the cookies of the host called last
        public Cookie cookie, cookie2;
        /**
         * the cookies of each host, as {cookie, cookie2}; a host gets back only its own
         */
        private HashMap hostCookies = new HashMap();

	/**
         * create a default http soap client
	 */
	public SoapHttpBase() {
		this(null);
	}

	/**
         * create a http soap client with given proxy
	 */
	public SoapHttpBase(URL proxy) {
		this(proxy,null,null);
	}

	/**
	 * create a http soap client with given proxy, authentified for
	 * proxy basic authentification
	 *
	 */
	public SoapHttpBase(URL proxy, String proxyuser, String proxypassword) {
		this.proxy=proxy;
		this.user=null;
		this.password=null;
                this.proxyuser=proxyuser;
		this.proxypassword=proxypassword;
                // Cookies are on by default. These two empty cookies are replaced by the called
                // host's pair at each invoke.
                cookies=true;
                cookie = new Cookie();
                cookie2 = new Cookie();
                contentType=null;
                received=false;
	}

	/**
	 * set necessary user password for http basic authentification
	 */
	public void setUserPassword(String user, String password) {
		this.user=user;
		this.password=password;
	}

        /**
         * set necessary user password for the proxy basic authentification
         */
        public void setProxyUserPassword(String user, String password) {
		this.proxyuser=user;
		this.proxypassword=password;
	}

	/**
	 * use http cookies if available, default use cookies
	 */
	public void useCookies(boolean cookies) {
		this.cookies=cookies;
	}

	/**
	 * true to store the result of an invoke
	 */
	public void setStoreReturn(boolean received) {
		// When false, getReturn gives null after the next invoke.
		this.received=received;
	}

	/**
	 * get the result of an invoke
	 */
	public byte[] getReturn() {
		return receivedBytes;
	}

	/**
	 * get content Type (null if no content type was received)
	 */
	public String getContentType() {
		return contentType;
	}

	protected Envelope invokeInternal(InputStream in, OutputStream out, URL url, Envelope requestEnvelope) throws Exception {
		if(requestEnvelope==null)
			throw new Exception("No Envelope.");

		// The request and the response are both handled as UTF-8, matching the charset that
		// httpHeader declares.
		String content = new String(invokeInternal(in,out,url,false,requestEnvelope.toString().getBytes("UTF-8")),"UTF-8");
		return SoapParserDom.read(content);
	}

	/**
	 * send to out stream a http header and the param to invoke the SOAP method
	 * read the result from the in stream and return the body of the response
	 */
	protected byte[] invokeInternal(InputStream in, OutputStream out, URL url, boolean fault, byte[] param) throws Exception {

		// the cookies of this host
		Cookie[] jar = (Cookie[]) hostCookies.get(url.getHost());
		// The first call for a host creates its empty pair. The key is the host alone, so
		// different ports on one host share cookies.
		if(jar==null) {
		    jar = new Cookie[] {new Cookie(), new Cookie()};
		    hostCookies.put(url.getHost(), jar);
		}
		// Switched before httpHeader runs, so both the Cookie header sent and the Set-Cookie
		// update below apply to this host.
		cookie = jar[0];
		cookie2 = jar[1];

		// line building the request
		out.write(httpHeader(url,param.length,fault).getBytes());

		// line sending the param
		out.write(param);
		out.flush();

                // reading the result request using buffer
                int size=0;
		// Grows when size+read reaches capacity by doubling, 4096 to 8192 to 16384 and so on,
		// capped at 1024*1024*1024 bytes.
		byte[] receivedContent = new byte[4096];
		byte[] buffer = new byte[4096];
		int read = in.read(buffer);
		// Reads until end of stream, which the Connection: close header makes the server send. No
		// Content-Length is used.
		while(read>=0) {

			// resize if insufficient size
                        if(size+read>=receivedContent.length) {
                            receivedContent = (byte[]) Util.resizeArray(receivedContent,byte.class,receivedContent.length*2<1024*1024*1024?receivedContent.length*2:1024*1024*1024);
			}

			// concat
			System.arraycopy(buffer,0,receivedContent,size,read);
			size+=read;
                        read = in.read(buffer);
		}

		// skip the status line
		int offset=0;
		// Leaves offset on the '\n' of the status line, or on a lone '\r', so headers start at
		// offset+1. For "HTTP/1.0 200 OK\r\n" offset ends at 16 and headers start at 17.
		while(offset<size && receivedContent[offset]!='\n') {
			// another line ending rule '\r'
			if(receivedContent[offset]=='\r') {
				if(offset+1<size) {
                                    if(receivedContent[offset+1]=='\n')
					offset++;
				}
				break;
			}
			offset++;
		}

		// read the header till it is completely read
		HashMap headerResponse = new HashMap();
		int bodyOffset = Util.readHeader(receivedContent,offset+1,size,headerResponse);

                // the body response
                byte[] bodyResponse = new byte[size-bodyOffset];
                // The body is every byte after the header, copied out of the receive buffer.
                System.arraycopy(receivedContent,bodyOffset,bodyResponse,0,size-bodyOffset);

                // store the result ?
                if(received)
                    receivedBytes = bodyResponse;
                else
                    receivedBytes = null;

                // get content type ?
                this.contentType=(String) headerResponse.get("content-type");

		// read cookie if any
                String setCookie = (String)headerResponse.get("set-cookie");
                // cookie is this host's jar entry, so the update is kept for later calls to the
                // same host.
                if(setCookie!=null)
                    cookie.addToCookie(setCookie);

                String setCookie2 = (String)headerResponse.get("set-cookie2");
                if(setCookie2!=null)
                    this.cookie2.addToCookie(setCookie2);

		return bodyResponse;
	}

	/**
	 * Contruct the corresponding HTTP header for SOAP
	 */
	protected String httpHeader(URL url, int length, boolean get) {

		StringBuffer header = new StringBuffer();

		// are we through a proxy ?
		if(proxy!=null) {
			// Through a proxy the request line carries the absolute URL; a direct request carries
			// only the path and query.
			header.append("POST "+url.toString()+" HTTP/1.0\r\n");
                } else {
			header.append("POST "+url.getFile()+" HTTP/1.0\r\n");
                }

                // constant header
		header.append("Host: "+url.getHost()+"\r\n");
		// Basic credentials are base64 of "user:password", encoded with the platform default
		// charset, and sent only when both parts are set.
		if(user!=null && password!=null)
                    header.append("Authorization: Basic "+base64.encode((user+":"+password).getBytes())+"\r\n");

                // we go throught a proxy ?
                if(proxyuser!=null && proxypassword!=null)
                    header.append("Proxy-Authorization: Basic "+base64.encode((proxyuser+":"+proxypassword).getBytes())+"\r\n");

                // constant header
		if(cookies) {
			String cookieHeader = this.cookie.toString();
			// An empty cookie string adds no header.
			if(cookieHeader.length()>0)
				header.append("Cookie: "+cookieHeader+"\r\n");
			String cookie2Header = this.cookie2.toString();
			if(cookie2Header.length()>0)
				header.append("Cookie2: "+cookie2Header+"\r\n");
		}
		header.append("Content-Type: text/xml; charset=utf-8\r\n");
                // length must be the byte count of the body; the caller passes param.length.
                header.append("Content-Length: "+length+"\r\n");
                // This lets the read loop in invokeInternal end at end of stream.
                header.append("Connection: close"+"\r\n");

                // ending of http header
		header.append("\r\n");

                return header.toString();
	}

	/**
	 * set the timeout of the socket
	 */
	public void setTimeout(int timer) {
		timeout=timer;
	}

        /**
         * inner returning class for cookies
         */
        public class Cookie {
	    /**
	     * Maps each name to a list holding one value, or to null for a flag written without '='.
	     */
	    private HashMap values;

            public Cookie() {
		values = new HashMap();
	    }

            /**
             * add a cookie header value received from the server
	     */
	    public void addToCookie(String cooks) {

		// parse elements
		StringTokenizer toke = new StringTokenizer(cooks,";");
		// Attributes such as path and expires are stored as keys like any name; toString drops
		// them.
		while(toke.hasMoreTokens()) {
		    String keyvalue =  toke.nextToken().trim();
		    int index = keyvalue.indexOf("=");
		    // single key
		    if(index==-1) {
			// !secure shouldn't overide! here we do, no heavy complexity
			// need again to modify the parser if (! strict)
			if(!values.containsKey(keyvalue.toUpperCase())) {
			    values.put(keyvalue,null);
			}
			continue;
		    }
		    // normal key, its name kept as the server wrote it
		    String key = keyvalue.substring(0,index).trim();
		    String value = keyvalue.substring(index+1).trim();
		    // add new ?
		    if(!values.containsKey(key)) {
			ArrayList list = new ArrayList();
			list.add(value);
			values.put(key,list);
		    // else the new value replaces the old one
		    } else {
			ArrayList list = (ArrayList)values.get(key);
			list.clear();
			list.add(value);
		    }
		}
	    }

            /**
             * get the value of a key
             */
            public List getKey(String key) {
		return (List)values.get(key);
	    }

            /**
             * return a string valid for HTTP server
             */
	    public String toString() {
		// Pairs come out in HashMap order, not in arrival order. For {A=[1], SECURE=null} the
		// result is "A=1".
		StringBuffer concat = new StringBuffer();
		String key;
		Iterator keys = values.entrySet().iterator();
		while(keys.hasNext()) {
		    Map.Entry entry = (Map.Entry)keys.next();
		    key = (String)entry.getKey();
		    // should drop out those keywords
		    if(key.equalsIgnoreCase("PATH") || key.equalsIgnoreCase("EXPIRES") || key.equalsIgnoreCase("DOMAIN") || key.equalsIgnoreCase("SECURE"))
			;
		    // multiple values
		    else {
			ArrayList valueList = (ArrayList)entry.getValue();
			// single key
			if(valueList==null)
			    concat.append("; "+key);
			// normal case
			else {
			    for(int i=0;i<valueList.size();i++)
				concat.append("; "+key+"="+valueList.get(i));
			}
		    }
		}
                // return the string avoiding the first "; "
                if(concat.length()>1)
                    return concat.toString().substring(2);
                else
                    return concat.toString();
	    }
        }
}
