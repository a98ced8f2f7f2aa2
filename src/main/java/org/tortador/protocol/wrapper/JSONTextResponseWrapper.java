/*
 * Response wrapper whose writer renders Convertible objects as JSON, for a filter chain that
 * continues after it. setDefineType only sets the content type or forwards the charset. getWriter
 * wraps the base class's cached writer once in a JSONPrintWriter, so callers can print model
 * objects directly.
 */
package org.tortador.protocol.wrapper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.io.OutputResolver;
import org.tortador.util.Convertible;
import org.tortador.util.Convertor;
import org.tortador.util.ConvertorToJSON;

public class JSONTextResponseWrapper extends AbstractProtocolResponseWrapper {

	/**
	 * Created on first getWriter call and reused afterwards.
	 */
	private PrintWriter out;
	
	public JSONTextResponseWrapper(HttpServletResponse response, HttpServletRequest request) {
		super(response);
	}
	
	public PrintWriter getWriter() throws IOException {
		if(out == null) {
			out = new JSONPrintWriter(super.getWriter());
		}
		
		return out;
	}
	
	public void setDefineType(String charSet) {
		setCharEnc(charSet);
		ServletResponse response = getResponse();
		// An inner wrapper receives the charset; otherwise the JSON content type is set here, with
		// the charset only when it is non-blank.
		if(response instanceof ResponseWrapper) {
			((ResponseWrapper)response).setDefineType(charSet);
		} else {
			if(charSet != null && !"".equals(charSet.trim())) {
				response.setContentType("application/json;charset="+charSet);
			} else { 
				response.setContentType("application/json");
			}
		}
	}
	
	@Override
	public boolean requireStopChain() {
		return false;
	}
	
	class JSONPrintWriter extends PrintWriter {
		/**
		 * The convertor writes back through this same writer via OutputResolver, so converted JSON
		 * lands in the same stream as plain prints.
		 */
		private Convertor convertor = new ConvertorToJSON(new OutputResolver(this));
		
		JSONPrintWriter(PrintWriter out) {
			super(out);
		}

		public void print(Object object) {
			// Convertible values go to the convertor; anything else prints as its string form.
			if(object instanceof Convertible) {
				((Convertible)object).accept(convertor);
			} else {
				super.print(object);
			}
		}
		
		public void println(Object object) {
			// Convertible values are handled exactly as in print, with no line separator added.
			if(object instanceof Convertible) {
				((Convertible)object).accept(convertor);
			} else {
				super.println(object);
			}

		}
	}
}
