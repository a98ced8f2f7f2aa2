/*
 * Turns a JSON request body, together with the wrapped request's ordinary parameters, into the map
 * that backs this wrapper's parameter methods. The constructor reads the whole body and parses it;
 * an empty or blank body becomes an empty object. It then puts each original parameter into that
 * object and wraps the result in an ObjectTreeMap, which getParameter, getParameterMap,
 * getParameterNames and getParameterValues read.
 */
package org.tortador.protocol.wrapper;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.tortador.data.servlet.ObjectTreeMap;
import org.tortador.data.servlet.TreeMap;
import org.tortador.json.JSONObject;
import org.tortador.json.JSONObjectWrapper;
import org.tortador.protocol.ProtocolException;
import org.tortador.util.Collector;
import org.tortador.util.IteratorEnumeration;

public class JSONTextRequestWrapper extends AbstractProtocolRequestWrapper {

	
	private final TreeMap treeMap;
	
	private final int bufferSize = 2048;
	
	public JSONTextRequestWrapper(HttpServletRequest request) {
		super(request);
		BufferedReader reader;
		CharArrayWriter out = null;
		try {
			reader = getReader();
			
			out = new CharArrayWriter();
			
			char charbuffer[] = new char[bufferSize];
			int len;
			// Reads in 2048-char chunks; only the len characters actually read are copied.
			while((len = reader.read(charbuffer)) != -1) {
				out.write(charbuffer, 0, len);
			}
			String jsonText = out.toString();
			
			JSONObject json = null;
			if(jsonText == null || "".equals(jsonText.trim())) {
				json = new JSONObject();
			} else {
				json = new JSONObject(jsonText);
			}
			
			// Reads parameters from the original request, not this wrapper, because this wrapper's
			// getParameterMap returns the tree map built below.
			Map map = request.getParameterMap();
			if(map != null) {
				Iterator i = map.entrySet().iterator();
				
				while(i.hasNext()) {
					Map.Entry data = (Map.Entry) i.next();

						json.put((String)data.getKey(), data.getValue());
	
				}
			}
			
			treeMap = new ObjectTreeMap(new JSONObjectWrapper(json));
		} catch (IOException e) {
			throw new ProtocolException(e);
		} catch (Exception e) {
			throw new ProtocolException(e);
		} finally {
			Collector.release(out);
		}
		
	}
	
	public String getParameter(String name) {
		
		// Expects the tree map to return String[] values. Returns the first element, or null when
		// the name has no entry.
		String[] parameter = (String[]) treeMap.get(name);
		
		return parameter == null ? null : parameter[0];
	}
	
	public Map getParameterMap() {
		return treeMap;
	}
	
	public Enumeration getParameterNames() {
		return new IteratorEnumeration(treeMap.keySet().iterator());
	}
	
	public String[] getParameterValues(String name) {
		return (String[])treeMap.get(name);
	}

	/**
	 * The attribute methods forward unchanged to the wrapped request.
	 */
	public Object getAttribute(String name) {
		return super.getAttribute(name);
	}

	@SuppressWarnings("unchecked")
	public Enumeration getAttributeNames() {
		return super.getAttributeNames();
		
	}


	public void setAttribute(String name, Object o) {
		super.setAttribute(name, o);
	}

	public void removeAttribute(String name) {
		super.removeAttribute(name);
	}
	
}
