/*
 * Base for response wrappers that emit a protocol-formatted body. It lets a subclass override the
 * character encoding and builds one cached PrintWriter over the wrapped output stream. It also
 * turns a 301 redirect into body content. Setting the Location header and status 301, in either
 * order, records both; once both are present, processRedirect calls sendRedirect, which prints a
 * MapData holding the target and marks the response committed. isCommitted reports that flag
 * together with the wrapped response's own state.
 */
package org.tortador.protocol.wrapper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.tortador.data.MapData;
import org.tortador.filter.wrapper.ResponseWrapper;
import org.tortador.filter.wrapper.WrapperMetadata;

public abstract class AbstractProtocolResponseWrapper extends HttpServletResponseWrapper implements ResponseWrapper {
	protected WrapperMetadata metadata;
	/**
	 * Set by sendRedirect, so later calls see the response as committed even though the container
	 * has not committed it.
	 */
	protected boolean alreadyCommitted = false;
	
	/**
	 * Status and location are captured by setStatus and setHeader and are not passed on to the
	 * wrapped response; processRedirect acts only once location is non-null and status is 301.
	 */
	protected int status;
	protected String location;
	/**
	 * setCharEnc ignores blank values, so a blank override never hides the wrapped response's
	 * encoding.
	 */
	private String charSet;
	
	
	/**
	 * Built once by getWriter and shared by every later caller, including sendRedirect.
	 */
	protected PrintWriter writer = null;

	public AbstractProtocolResponseWrapper(HttpServletResponse response) {
		super(response);
	}
	
	protected void setCharEnc(String charSet) {
		if(charSet != null && !"".equals(charSet.trim())) {
			this.charSet = charSet;
		}
	}
	
	public String getCharacterEncoding() {
		
		// Returns the recorded override when present, otherwise the wrapped response's encoding.
		if(charSet != null && !"".equals(charSet.trim())) {
			return charSet;
		} 
		
		return this.getResponse().getCharacterEncoding();
	}

	public String getWrappingDesc() {
		
		ServletResponse inner = this.getResponse();
		String innerDesc = null;
		if(inner instanceof ResponseWrapper) {
			ResponseWrapper wrapper = (ResponseWrapper) inner;
			innerDesc = wrapper.getWrappingDesc();
		}
		
		return (innerDesc == null) ? metadata.getWrapperName() : innerDesc + "," + metadata.getWrapperName();
	}

	public void setWrapperMetadata(WrapperMetadata metadata) {
		this.metadata = metadata;
	}
	
	public PrintWriter getWriter() throws IOException {
		// Created on first use and reused, so all callers share one writer and its pending output.
		// Autoflush is off, so text reaches the stream only when the writer is flushed or closed.
		// The encoding falls back to the platform default the same way the request reader does.
		if(writer == null) {
			String encoding = getCharacterEncoding();
			try {
				if(encoding != null &&  Charset.isSupported(encoding)) {
					writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), encoding), false);
				} else {
					writer = new PrintWriter(new OutputStreamWriter(getOutputStream()), false);
				}
			} catch(IllegalCharsetNameException e){
				writer = new PrintWriter(new OutputStreamWriter(getOutputStream()), false);
			}
		    
		}

        return writer;
	}
	
	 public ServletOutputStream getOutputStream() throws IOException {
		 ServletOutputStream out = this.getResponse().getOutputStream();
		 if(out instanceof DefaultServletOutputStream) {
			 return out;
		 } else {
			 return new DefaultServletOutputStream(out);
		 }
	 }
	 
	 public void sendRedirect(String location) throws IOException {
		 // A second redirect throws here, because the first one sets alreadyCommitted.
		 if(isCommitted()) {
			 throw new IllegalStateException("Response has already committed.");
		 }
		 
		 // Goes through getWriter, so a subclass's writer and this wrapper's encoding shape the
		 // redirect output.
		 PrintWriter writer = getWriter();
			
			MapData data = new MapData("root");
			data.put("EXRIAREDIRECT", location);
			
			writer.print(data);
			
		 this.alreadyCommitted = true;
     }
	 
	 public boolean isCommitted() {
		 return alreadyCommitted || super.isCommitted();
	 }
	 
	 public void setHeader(String name, String value) {
		 // Location is matched in any letter case.
		 if("Location".equalsIgnoreCase(name)) {
			 location = value;
			 processRedirect();
		 } else {
			 super.setHeader(name, value);
		 }
	 }
	 
	 public void setStatus(int sc, String sm) {
		 // Only 301 is intercepted; every other status code passes straight through.
		 if(SC_MOVED_PERMANENTLY == sc) {
			 status = sc;
			 processRedirect();
		 } else {
			 super.setStatus(sc, sm);
		 }
	 }
	 
	 public void setStatus(int sc) {
		 if(SC_MOVED_PERMANENTLY == sc) {
			 status = sc;
			 processRedirect();
		 } else {
			 super.setStatus(sc);
		 }
	 }
	 
	 /**
	  * Failures are printed and swallowed, so setHeader and setStatus never throw because of a
	  * redirect.
	  */
	 protected void processRedirect() {
		 if(location != null && status == SC_MOVED_PERMANENTLY) {
			 try {
				 sendRedirect(location);
			 } catch (Exception e) {
				e.printStackTrace();
			}
		 }
	 }
}
