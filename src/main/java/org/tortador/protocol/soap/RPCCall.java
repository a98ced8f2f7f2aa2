/*
 * Builds a SOAP RPC request and decodes its response. The constructor prepares an envelope with
 * xsi and xsd namespaces, an empty body and the default encoding style; setObjectMethod must come
 * before setParameter and getEnvelope, which throw while no operation is set. The first
 * getEnvelope encodes the collected parameters into the body and freezes the call, so later
 * setParameter calls fail and later getEnvelope calls return the same envelope unchanged.
 * getResults and getExpectedResults turn the children of a response body's first child into a
 * ParamBag.
 */
package org.tortador.protocol.soap;

import java.util.List;

public class RPCCall {

  private Envelope env;
  private String encodingStyle;
  private Entry operation = null;
  private ParamBag bag;

  private boolean finish;

  public RPCCall() {
    this(null, null);
  }

  public RPCCall(String urn, String objMeth) {
    env = new Envelope();
    env.addNamespace("xsi", Const.XSI_DEFAULT);
    env.addNamespace("xsd", Const.XSD_DEFAULT);

    new Body(env);
    encodingStyle = Const.ENV_ENCODING;

    if ((urn != null) && (objMeth != null)) {
      setObjectMethod(urn, objMeth);
    }

    bag = new ParamBag();
    finish = false;
  }

  public void setNamespace(String xsi, String xsd) {
    env.removeNamespace("xsi");
    env.removeNamespace("xsd");
    env.addNamespace("xsi", xsi);
    env.addNamespace("xsd", xsd);
  }

  public Envelope getEnvelope() throws SoapException {
    if (operation == null) {
      throw new SoapException("Object and Method are not set!");
    }
    if (!finish) {
      if (encodingStyle != null) {
        // Set again here so that a style changed after setObjectMethod still applies; a null style
        // leaves any earlier attribute in place.
        operation.setAttribute("SOAP-ENV:encodingStyle", encodingStyle);
      }
      bag.setChildren(env.getBody());
    }
    finish = true;
    return env;
  }

  public void setObjectMethod(String urn, String objMeth) {
    SoapConfig soapConfig = SoapConfig.getInstance();

    // Clearing the body drops any previous operation, so the new one is its only child and the one
    // ParamBag.setChildren encodes under; parameters already added stay in the bag.
    env.getBody().setChildren(null);
    // The prefix from getNextNamespace, taken against the body's namespaces, is bound to urn on
    // the operation entry.
    String ns = soapConfig.getNextNamespace(env.getBody().getNamespaces());

    operation = new Entry(env.getBody(), ns + ":" + objMeth);
    operation.addNamespace(ns, urn);

    if (encodingStyle != null) {
      operation.setAttribute("SOAP-ENV:encodingStyle", encodingStyle);
    }
  }

  public void setParameter(String paraName, Object obj, Class cls) throws SoapException {
    if (finish) {
      throw new SoapException("Envelope already generated!");
    }
    if (operation == null) {
      throw new SoapException("Object and Method are not set!");
    }
    bag.addObject(paraName, obj, cls);
  }

  public void setEncodingStyle(String es) {
    encodingStyle = es;
  }

  public String getEncodingStyle() {
    return encodingStyle;
  }

  public ParamBag getResults(Envelope enve) throws SoapException {
    if (enve == null) {
      throw new SoapException("There is no envelope ...");
    } else if (enve.getBody() == null) {
      throw new SoapException("There is no body ...");
    } else {
      Entry response = enve.getBody().getRootChild();
      if (response == null) {
        throw new SoapException("There is no response ...");
      } else {
        List kids = response.getChildren();
        ParamBag pb = new ParamBag();
        int size = 0;
        if (kids != null) {
          size = kids.size();
        }
        for (int i = 0; i < size; i++) {
          pb.addEntry((Entry) kids.get(i));
        }
        return pb;
      }
    }
  }

  public ParamBag getExpectedResults(Envelope enve, Class[] c) throws SoapException {
    if (enve == null) {
      throw new SoapException("There is no envelope ...");
    } else if (enve.getBody() == null) {
      throw new SoapException("There is no body ...");
    } else if (c == null) {
      throw new SoapException("No types?!?");
    } else {
      Entry response = enve.getBody().getRootChild();
      if (response == null) {
        throw new SoapException("There is no response ...");
      } else {
        List kids = response.getChildren();
        ParamBag pb = new ParamBag();
        int size = 0;
        if (kids != null) {
          size = kids.size();
        }
        // Each result needs exactly one expected class, matched by position.
        if (size != c.length) {
          throw new SoapException("#types != #results");
        }
        for (int i = 0; i < size; i++) {
          pb.addEntry((Entry) kids.get(i), c[i]);
        }
        return pb;
      }
    }
  }
}
