/*
 * Models a SOAP envelope: the prefix of its envelope namespace, attributes that include the xmlns
 * declarations, a namespace map, an optional header and a body, all of which toString writes out
 * as an XML document. Header and body are linked back to the envelope when set, so entries below
 * them can reach it. check requires a body, validates namespace prefixes and accepts only the
 * default SOAP envelope namespace. response turns a checked request into a reply skeleton holding
 * an empty method Response entry, and addResponse then appends results beneath that entry.
 */
package org.tortador.protocol.soap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.tortador.protocol.soap.util.Util;

public class Envelope
implements Encodable {
  /**
   * The namespace prefix of the soap Nsprefix (usually <code>SOAP-ENV</code>
   * by default).
   */
  private String          soapEnvNS;

  /**
   * The SOAP envelope header.
   */
  private Header          header;

  /**
   * The SOAP envelope body.
   */
  private Body            body;

  /**
   * The attributes of the SOAP envelope.
   */
  private HashMap         attr;

  /**
   * The namespaces of the SOAP envelope.
   */
  private HashMap         namespaces;
  
  /**
   * The XML encoding of the SOAP envelope.
   */
  private String          encoding;
  
  public Envelope() {
    this(Const.SOAP_ENV, Const.SOAP_ENV_DEFAULT);
  }
  
  /**
   * The argument is the envelope namespace URI; the prefix stays SOAP-ENV.
   */
  public Envelope(String soapEnvNS) {
    this(Const.SOAP_ENV, soapEnvNS);
  }
  
  /**
   * Both maps exist before addNamespace, which writes into each of them; with SOAP-ENV and the
   * default URI this yields the attribute xmlns:SOAP-ENV.
   */
  public Envelope(String envPrefix, String envNS) {
    header     = null;
    body       = null;
    attr       = new HashMap();
    namespaces = new HashMap();
    encoding   = DEFAULT_ENCODING;
    setSoapEnvNS(envPrefix);
    addNamespace(getSoapEnvNS(), envNS);
  }
  
  public String getSoapEnvNS() { return soapEnvNS; }
  
  /**
   * A null or empty prefix gives an empty string so element names stay unprefixed; SOAP-ENV gives
   * SOAP-ENV: instead.
   */
  public String getSoapEnvNSPrefix() { 
    if (soapEnvNS == null || soapEnvNS.length() == 0) return ""; 
    return soapEnvNS + ":"; 
  }

  public void setEncoding(String e) { encoding = e; }
  public String getEncoding() { return encoding; }
  
  public void setSoapEnvNS(String soapEnvNS) { this.soapEnvNS = soapEnvNS; }

  public HashMap getAttributes() { return attr; }
  
  public String getAttribute(String attrName) {
      if (attr != null) {
        return (String)attr.get(attrName);
      }
      return null;
  }
  
  public void setAttributes(HashMap a) { attr = a; }
  
  public void setAttribute(String attrName, String attrVal) {
    if (attr == null) attr = new HashMap();
    attr.put(attrName, attrVal);
  }
  
  public HashMap getNamespaces() { return namespaces; }
  public void setNamespaces(HashMap namespaces) { this.namespaces = namespaces; }
  public String getNamespace(String prefix) {
     return (String)getNamespaces().get(prefix);
  }

  public void addNamespace(String prefix, String uri) {
    namespaces.put(prefix, uri);
    // A null or empty prefix declares the default namespace through a plain xmlns attribute.
    if (prefix == null || prefix.equals("")) attr.put("xmlns", uri);
    else attr.put("xmlns:" + prefix, uri);
  }

  public void removeNamespace(String prefix) {
    namespaces.remove(prefix);
    if (prefix.equals("")) attr.remove("xmlns");
    else attr.remove("xmlns:" + prefix);
  }
   
  /**
   * Reads the declaration for the envelope prefix, or the plain xmlns when there is no prefix,
   * from the attributes; an undeclared prefix or any URI other than Const.SOAP_ENV_DEFAULT fails.
   */
  public boolean supported() {
    String xmlns;
    
    if (soapEnvNS != null && soapEnvNS.length() >= 1) {
      xmlns  = (String)attr.get("xmlns:" + soapEnvNS);
    } else {
      xmlns  = (String)attr.get("xmlns");
    }

    if (xmlns == null) return false;
    else if (!xmlns.equals(Const.SOAP_ENV_DEFAULT)) return false;
    
    return true;
  }

  public void setHeader(Header header) { 
    this.header = header; 
    if (header != null) header.setEnvelope(this);
  }

  public Header getHeader() { return header; }

  public void setBody(Body body) { 
    this.body = body; 
    if (body != null) body.setEnvelope(this);
  }

  /**
   * Creates the body on first access; the Body constructor registers itself back through setBody.
   */
  public Body getBody() {
    if (body == null) body = new Body(this);
    return body; 
  }
  
  /**
   * Throws when the request fails check() or its body has no root child; attribute and namespace
   * maps are copied into new maps, so later edits to the reply leave the request maps unchanged.
   */
  public Envelope response()
  throws SoapException {
    
    if (check() == false) {
      throw new SoapException("Envelope is not wellformed.");
    }
    
    Envelope ret = new Envelope(soapEnvNS, getNamespace(soapEnvNS));
    
    if (getAttributes() != null) {
      ret.setAttributes(new HashMap(getAttributes()));
    }
    if (getNamespaces() != null) {
      ret.setNamespaces(new HashMap(getNamespaces()));
    }

    // Constructing the body with ret registers it as ret's body, so no setBody call is needed.
    Body body = new Body(ret);

    if (this.body.getAttributes() != null) {
      body.setAttributes(new HashMap(this.body.getAttributes()));
    }    
    if (this.body.getEntryNamespaces() != null) {
      body.setEntryNamespaces(new HashMap(this.body.getEntryNamespaces()));
    }
    
    Entry root = this.body.getRootChild();
    if (root == null) {
      throw new SoapException("No method found.");
    }
    
    // Names the reply entry after the request method, so ns1:getQuote becomes
    // ns1:getQuoteResponse, and it becomes the body's first child, which getRootChild later finds
    // for addResponse.
    Entry responseRoot = new Entry(body, root.getName() + "Response");
    // encodingStyle is set on the reply envelope, not on the response entry.
    ret.setAttribute(soapEnvNS + ":encodingStyle", Const.ENV_ENCODING);
    
    if (root.getAttributes() != null) {
      responseRoot.setAttributes(new HashMap(root.getAttributes()));
    }
    if (root.getEntryNamespaces() != null) {
      responseRoot.setEntryNamespaces(new HashMap(root.getEntryNamespaces()));
    }

   return ret;
  }
  
  /**
   * Appends under the body's first root child, which on a reply built by response is the method
   * Response entry; it returns silently when there is no such child.
   */
  public void addResponse(Entry response) {
    Entry method = body.getRootChild();
    if (method == null) return;
      
    method.addChild(response);
  }

  /**
   * Creates a body when none exists; setFault then replaces any existing children.
   */
  public void addFault(Fault fault) {
    if (body == null) body = new Body(this);
    body.setFault(fault);
  }
  
  public boolean hasFault() {
     if (body == null) return false;
     return body.hasFault();
  }
  
  public Fault getFault() {
     if (body == null) return null;
     return body.getFault();
  }
  
  /**
   * Requires a body whose own prefix resolves to a declared namespace, a header that passes the
   * same check when present, and a supported envelope namespace.
   */
  public boolean check() {
    if (body == null) {
      return false;
    } else if (body.check(true) == false) {
      return false;
    }
      
    if (header != null && (header.check(true) == false)) {
      return false;
    }
    
    if (supported() == false) {
      return false;
    }

    return true;
  }

  /**
   * Writes the XML declaration with the current encoding, then the envelope start tag with each
   * attribute passed through Util.normalize, then the header and body in that order.
   */
  public String toString() {
    StringBuffer strbuf = new StringBuffer();
    
    strbuf.append("<?xml version=\"1.0\" encoding=\"");
      strbuf.append(encoding);
      strbuf.append("\"?><");
      strbuf.append(getSoapEnvNSPrefix());
      strbuf.append("Envelope");
      
      if (attr != null) {
        Map.Entry me;
        Iterator  iter = attr.entrySet().iterator();
        while (iter.hasNext()) {
          me = (Map.Entry)iter.next();
          
          strbuf.append(" " + Util.normalize((String)me.getKey()) + 
                         "=\"" + Util.normalize((String)me.getValue()) + "\"");
        }
      }
      
      strbuf.append(">");
    if (header != null) {
      header.toStringBuffer(strbuf);
    }
    if (body != null) {
      body.toStringBuffer(strbuf);
    }
    strbuf.append("</" + getSoapEnvNSPrefix() + "Envelope>");
    
    return strbuf.toString();
  }
}
