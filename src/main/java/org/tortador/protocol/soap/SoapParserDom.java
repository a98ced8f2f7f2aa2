package org.tortador.protocol.soap;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.tortador.protocol.soap.util.Util;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads a SOAP message with the JDK's DOM into an Envelope with its Header, Body and entries. A
 * Fault in the body becomes a Fault. Namespaces are read from the xmlns attributes, so an unbound
 * prefix is left for Envelope.check to find.
 */
public class SoapParserDom {

  private SoapParserDom() {
  }

  public static Envelope read(String text) throws SoapException {
    Element root;
    try {
      // The factory is left namespace-unaware, so node names keep their prefixes and Util splits
      // them.
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(text))).getDocumentElement();
    } catch (Exception e) {
      // Any parse failure becomes a SoapException, which execute answers with a Client fault.
      throw new SoapException("Message does not parse: " + e.getMessage());
    }
    String name = root.getNodeName();
    if (!Util.getLocal(name).equals("Envelope")) {
      throw new SoapException("No SOAP envelope: " + name);
    }
    String prefix = Util.getPrefix(name);
    // The envelope's namespace is the xmlns or xmlns:prefix attribute on the root; DOM's
    // getAttribute gives "" when it is absent.
    Envelope env = new Envelope(prefix, root.getAttribute(prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix));
    NamedNodeMap attrs = root.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Node a = attrs.item(i);
      if (a.getNodeName().equals("xmlns") || a.getNodeName().startsWith("xmlns:")) {
        // substring(5) leaves "" for xmlns and ":p" for xmlns:p.
        env.addNamespace(Util.getLocal(a.getNodeName().substring(5)), a.getNodeValue());
      } else {
        env.setAttribute(a.getNodeName(), a.getNodeValue());
      }
    }
    // Only Header and Body are read, by local name; other child elements and text are ignored.
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE) continue;
      String local = Util.getLocal(n.getNodeName());
      if (local.equals("Header")) {
        fill(new Header(env), (Element) n);
      } else if (local.equals("Body")) {
        Body body = new Body(env);
        fill(body, (Element) n);
        Entry first = body.getFirstChild();
        // Only the first body entry is checked for a Fault.
        if (first != null && first.getLocal().equals("Fault")) {
          Fault.convert(first);
        }
      }
    }
    return env;
  }

  /**
   * Copies the attributes, namespaces and children, or the text when there are none, of e.
   */
  private static void fill(Entry entry, Element e) {
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Node a = attrs.item(i);
      String name = a.getNodeName();
      if (name.equals("xmlns") || name.startsWith("xmlns:")) {
        entry.addNamespace(Util.getLocal(name.substring(5)), a.getNodeValue());
      } else {
        entry.setAttribute(name, a.getNodeValue());
      }
    }
    boolean children = false;
    NodeList nodes = e.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
        children = true;
        fill(new Entry(entry, nodes.item(i).getNodeName()), (Element) nodes.item(i));
      }
    }
    // Text is kept only for elements without element children; text beside child elements is
    // dropped.
    if (!children) {
      entry.setValue(e.getTextContent());
    }
  }
}
