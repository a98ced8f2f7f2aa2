package org.tortador.protocol.soap.encoding;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.util.ObjectMap;

/**
 * 
 * This interface maps xsd:dateTime/java.util.Date types from/to SOAP.
 * 
 */

public class xsdDateTime extends AbstractEncoding {
  public Class getType() { return java.util.Date.class; }
  public String getSoapType() { return "dateTime"; }

  public Object getValue(Parameter p,Entry e,HashMap h,List n,String s) throws SoapException {
    String patterns[]={
      "yyyy-MM-dd'T'HH:mm:ss'Z'",
      "yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'",
      "yyyy-MM-dd'T'HH:mm:ss'.'SSSSSSS'Z'",
      "yyyy-MM-dd'T'HH:mm:ss",
      "yyyy-MM-dd'T'HH:mm:sszzz",
      "yyyy-MM-dd'T'HH:mm:ss'.'SSS",
      "yyyy-MM-dd'T'HH:mm:ss'.'SSSzzz",
      "yyyy-MM-dd'T'HH:mm:ss'.'SSSSSSS",
      "yyyy-MM-dd'T'HH:mm:ss'.'SSSSSSSzzz"
    };

    Date d=null;

    if (e.hasValue()) {
      String content=e.getValue().trim();
      SimpleDateFormat pars2=null;

      // Patterns are tried in order and the first one that parses wins; parse accepts a matching
      // prefix, so the first pattern may match before a longer pattern does. If none matches, d
      // stays null.
      for (int i=0; i<patterns.length; i++) {
        pars2=new SimpleDateFormat(patterns[i]);
	try {
	  d=pars2.parse(content);
	  break;
	} catch (Exception ex) {
	}
      }

      SimpleDateFormat pars3;
      int idx;
      // Searches the whole string, so the hyphens in the date part also match here. Any parse
      // failure in this adjustment is ignored.
      if ((idx=content.lastIndexOf("-"))>-1) {
        pars3=new SimpleDateFormat("HH:mm");
	try {
	  Date ts=pars3.parse(content.substring(idx+1));
	  d=new Date(d.getTime()+ts.getTime()+3600000);
	} catch (Exception ex) {
	}
      }

      if ((idx=content.lastIndexOf("+"))>-1) {
        pars3=new SimpleDateFormat("HH:mm");
	try {
	  Date ts=pars3.parse(content.substring(idx+1));
	  d=new Date(d.getTime()-ts.getTime()-3600000);
	} catch (Exception ex) {
	}
      }

      return d;
    }

    return null;
  }

  public Entry getEntry(Entry parent, String name, Object value,
			Class clazz, ObjectMap objectMap,
			String m_sNamespaceURI,
			String namespace) throws SoapException {
    Entry ret=super.getEntry(parent, name, value, clazz, objectMap,
			     m_sNamespaceURI,
			     namespace);

    if (value!=null) {
      // Output always uses the 'Z' suffix, but the time is formatted in the default time zone with
      // no offset applied.
      SimpleDateFormat pars=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      ret.setValue(pars.format((Date) value));
    }

    return ret;
  }

}
