/*
 * Converts between xsd:date text in yyyy-MM-dd form and GregorianCalendar values, using the
 * default time zone both ways, so a decoded calendar holds local midnight of the parsed day.
 */
package org.tortador.protocol.soap.encoding;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.tortador.protocol.soap.AbstractEncoding;
import org.tortador.protocol.soap.Entry;
import org.tortador.protocol.soap.Parameter;
import org.tortador.protocol.soap.SoapException;
import org.tortador.protocol.soap.util.ObjectMap;

/**
 * 
 * This maps a xsd:date into a Calendar object.
 * 
 */

public class xsdDate extends AbstractEncoding {
  public Class getType() { return GregorianCalendar.class; }
  public String getSoapType() { return "date"; }

  public Object getValue(Parameter p,Entry e,HashMap h,List n,String s) throws SoapException {
    SimpleDateFormat parser=new SimpleDateFormat("yyyy-MM-dd");

    GregorianCalendar cal=new GregorianCalendar();

    if (e.hasValue()) {
      Date d;
      try {
	// parse(String) needs only a leading match, so text after the day, such as a zone suffix, is
	// ignored; text without a leading date returns null.
	d=parser.parse(e.getValue().trim());
      } catch (Exception ex) {
	return null;
      }

      cal.setTime(d);
      return cal;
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
      // Only a GregorianCalendar is accepted here; the format drops its time of day.
      Date ts=((GregorianCalendar)value).getTime();
      SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");

      ret.setValue(formatter.format(ts));
    }

    return ret;
  }

}
