package org.tortador.protocol.soap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import org.tortador.reflect.ProcessorLoader;

/**
 * Runs SOAP-RPC calls on the server side.
 */
public class SoapParser {

  private SoapParser() {
  }

  /**
   * Answers the response envelope of the call in soapText, or one holding a Fault: Client for a
   * message that doesn't parse, fails Envelope.check or has a header entry that must be understood;
   * Server for an unknown service or method and for an exception, whose own Fault a SoapException
   * brings. The body's root element names the method, and the part of its namespace after the
   * last '/' or ':' the class in the package servicePath; serviceUri, the base WSDL documents give
   * that namespace, takes no part in finding it. The method runs on a new instance of the class.
   */
  public static Envelope execute(String serviceUri, String servicePath, String soapText) {
    Envelope env;
    try {
      env = SoapParserDom.read(soapText);
    } catch (SoapException e) {
      // A message that doesn't parse is the sender's error, so it is answered with a Client fault.
      return fault("Client", e.getMessage());
    }
    if (!env.check()) {
      return fault("Client", "Envelope is not wellformed.");
    }
    Entry header = (env.getHeader() == null) ? null : env.getHeader().mustUnderstandChild();
    if (header != null) {
      return fault("Client", "Header entry '" + header.getName() + "' is not understood.");
    }

    try {
      Entry root = env.getBody().getRootChild();
      if (root == null) {
        throw new SoapException("No method found.");
      }
      String ns = root.getNamespace(root.getPrefix());
      if (ns == null) {
        throw new SoapException("No service namespace on '" + root.getName() + "'.");
      }
      String service = ns.substring(Math.max(ns.lastIndexOf('/'), ns.lastIndexOf(':')) + 1);
      Class cls = ProcessorLoader.getClass(servicePath, service);

      List args = root.getChildren();
      int n = (args == null) ? 0 : args.size();
      Method method = null;
      Method[] methods = cls.getMethods();
      // If several public methods share this name and argument count, the last one getMethods
      // lists is used.
      for (int i = 0; i < methods.length; i++) {
        if (methods[i].getName().equals(root.getLocal()) && methods[i].getParameterTypes().length == n) {
          method = methods[i];
        }
      }
      if (method == null) {
        throw new SoapException("Method '" + root.getLocal() + "' with " + n + " parameters not found in " + service + ".");
      }

      Class[] types = method.getParameterTypes();
      ParamBag bag = new ParamBag();
      for (int i = 0; i < n; i++) {
        bag.addEntry((Entry) args.get(i), types[i]);
      }
      // A parameter the bag did not take leaves it short, and the call is refused before anything
      // is invoked.
      if (bag.size() != n) {
        throw new SoapException("Parameters of '" + root.getLocal() + "' could not be read.");
      }
      Object[] values = new Object[n];
      for (int i = 0; i < n; i++) {
        values[i] = bag.get(i);
      }
      // The class needs a public no-argument constructor; a failure here becomes a Server fault.
      Object result = method.invoke(cls.newInstance(), values);

      Envelope res = env.response();
      SoapConfig sc = SoapConfig.getInstance();
      HashMap namespaces = res.getBody().getNamespaces();
      // The xsi and xsd prefixes are added only when the response body doesn't already bind them,
      // so the typed result has prefixes to use.
      if (sc.getSchemaInstance(namespaces) == null) {
        res.addNamespace("xsi", Const.XSI_DEFAULT);
      }
      if (sc.getSchema(namespaces) == null) {
        res.addNamespace("xsd", Const.XSD_DEFAULT);
      }
      // A void method answers an empty body.
      if (method.getReturnType() != void.class) {
        ParamBag out = new ParamBag();
        out.addObject("result", result, method.getReturnType());
        out.setChildren(res.getBody());
      }
      return res;
    } catch (InvocationTargetException e) {
      // Unwraps the service's own exception, so its message, or the Fault a SoapException carries,
      // reaches the answer.
      return fault(e.getTargetException());
    } catch (Exception e) {
      return fault(e);
    }
  }

  private static Envelope fault(Throwable t) {
    if (t instanceof SoapException && ((SoapException) t).getFault() != null) {
      Envelope env = new Envelope();
      env.addFault(((SoapException) t).getFault());
      return env;
    }
    // An exception without a message is reported by its toString, which then gives only its class
    // name.
    return fault("Server", (t.getMessage() == null) ? t.toString() : t.getMessage());
  }

  private static Envelope fault(String code, String message) {
    Envelope env = new Envelope();
    // Passing the body to the constructor is what places the Fault in the answer; the same text
    // fills both message arguments.
    new Fault(env.getBody(), code, message, message);
    return env;
  }
}
