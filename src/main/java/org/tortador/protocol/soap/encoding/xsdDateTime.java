package org.tortador.protocol.soap.encoding;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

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
      // Fractions beyond milliseconds are cut off, so the patterns read at most three digits.
      String content=e.getValue().trim().replaceFirst("(\\.\\d{3})\\d+", "$1");
      SimpleDateFormat parser=null;
      // A time with 'Z' or an offset is read as UTC, and the offset is applied below; a time
      // without either is read in the default time zone.
      TimeZone zone=content.matches(".*(Z|[+-]\\d\\d:\\d\\d)") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();

      // Patterns are tried in order and the first one that parses wins; parse accepts a matching
      // prefix, so the first pattern may match before a longer pattern does. If none matches, d
      // stays null.
      for (int i=0; i<patterns.length; i++) {
        parser=new SimpleDateFormat(patterns[i]);
        parser.setTimeZone(zone);
	try {
	  d=parser.parse(content);
	  break;
	} catch (Exception ex) {
	}
      }

      SimpleDateFormat offsetParser;
      int idx;
      // Searches the whole string, so the hyphens in the date part also match here. Any parse
      // failure in this adjustment is ignored. The offset is read as a UTC time of day, its length.
      if ((idx=content.lastIndexOf("-"))>-1) {
        offsetParser=new SimpleDateFormat("HH:mm");
        offsetParser.setTimeZone(TimeZone.getTimeZone("UTC"));
	try {
	  Date ts=offsetParser.parse(content.substring(idx+1));
	  d=new Date(d.getTime()+ts.getTime());
	} catch (Exception ex) {
	}
      }

      if ((idx=content.lastIndexOf("+"))>-1) {
        offsetParser=new SimpleDateFormat("HH:mm");
        offsetParser.setTimeZone(TimeZone.getTimeZone("UTC"));
	try {
	  Date ts=offsetParser.parse(content.substring(idx+1));
	  d=new Date(d.getTime()-ts.getTime());
	} catch (Exception ex) {
	}
      }

      return d;
    }

    return null;
  }

  public Entry getEntry(Entry parent, String name, Object value,
			Class clazz, ObjectMap objectMap,
			String xsdPrefix,
			String xsiPrefix) throws SoapException {
    Entry ret=super.getEntry(parent, name, value, clazz, objectMap,
			     xsdPrefix,
			     xsiPrefix);

    if (value!=null) {
      // The time is written in UTC, with the 'Z' suffix.
      SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
      ret.setValue(formatter.format((Date) value));
    }

    return ret;
  }

}
