/*
 * Represents the SOAP Body element: a parentless entry that keeps its own envelope link, so
 * Entry.getEnvelope walks stop here, and that merges the envelope's namespaces beneath its own
 * declarations.
 */
package org.tortador.protocol.soap;

import java.util.HashMap;

public class Body
extends Entry {
   private Envelope env;
   private Fault fault = null;
   
   public Body(Envelope env) {
      super(null, Const.SOAP_ENV+":Body");
      this.env = env;
      if (env != null) env.setBody(this);
   }
   
   public void setEnvelope(Envelope env) {
      this.env = env;
   }
   
   public Envelope getEnvelope() {
      return this.env;
   }
   
   public String getName() {
      return getSoapEnvNSPrefix() + "Body";
   }
   
   /**
    * Ignores the given text; a body never holds a value of its own.
    */
   public void setValue(String v) {
      hasValue = false;
   }
   
   public boolean hasFault() {
      return (fault != null);
   }
   
   public void setFault(Fault fault) {
      this.fault = fault;
      // Setting a fault drops every existing child, so the body then holds only the fault.
      setChildren(null);
      addChild(this.fault);
   }
   
   public Fault getFault() {
      return this.fault;
   }
   
   public HashMap getNamespaces() {
      HashMap ret = new HashMap();
      if (env != null) {
         ret.putAll(env.getNamespaces());
      }
      ret.putAll(super.getNamespaces());
      return ret;
   }   
}
