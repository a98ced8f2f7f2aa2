/*
 * Base for request wrappers that decode a protocol body from the wrapped request. getReader and
 * getInputStream give subclasses a character or byte view of that body. getWrappingDesc reports
 * the names of the nested wrappers from the innermost outward. setWrapperMetadata must run before
 * getWrappingDesc, which reads the wrapper name from the metadata.
 */
package org.tortador.protocol.wrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.tortador.filter.wrapper.RequestWrapper;
import org.tortador.filter.wrapper.WrapperMetadata;

public abstract class AbstractProtocolRequestWrapper extends HttpServletRequestWrapper implements RequestWrapper {
	
	/**
	 * Null until setWrapperMetadata is called; getWrappingDesc dereferences it.
	 */
	protected WrapperMetadata metadata;

	public AbstractProtocolRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	public String getWrappingDesc() {
		
		// Joins names with commas from the innermost wrapper outward. An inner wrapper named A
		// under this one named B gives "A,B". A plain request adds nothing, so a single wrapper
		// returns just its own name.
		ServletRequest inner = this.getRequest();
		String innerDesc = null;
		if(inner instanceof RequestWrapper) {
			RequestWrapper wrapper = (RequestWrapper) inner;
			innerDesc = wrapper.getWrappingDesc();
		}
		
		
		return (innerDesc == null) ? metadata.getWrapperName() : innerDesc + "," + metadata.getWrapperName();
	}

	@Override
	public void setWrapperMetadata(WrapperMetadata metadata) {
		this.metadata = metadata;
	}
	
	public BufferedReader getReader() throws IOException {
		
		BufferedReader reader;
		
		// A null or unsupported encoding falls back to the platform default charset instead of
		// failing.
		String encoding = getCharacterEncoding();
		try {
			if(encoding != null &&  Charset.isSupported(encoding)) {
				reader = new BufferedReader(new InputStreamReader(getInputStream(), encoding));
			} else {
				reader = new BufferedReader(new InputStreamReader(getInputStream()));
			}
		} catch(IllegalCharsetNameException e){
			reader = new BufferedReader(new InputStreamReader(getInputStream()));
		}
		
        

        return reader;

	}
	
	 /**
	  * Wraps the inner stream unless it is already this delegating type, so a wrapped request is
	  * not wrapped twice. The adapter keeps no state, so reads go straight to the request body.
	  */
	 public ServletInputStream getInputStream() throws IOException {
		 ServletInputStream in = this.getRequest().getInputStream();
		 if(in instanceof DefaultServletInputStream) {
			 return in;
		 } else {
			 return new DefaultServletInputStream(in);
		 }
	 }
	
	 /**
	  * Adapter that lets any InputStream serve as a ServletInputStream; each method forwards to
	  * the held stream.
	  */
	 protected class DefaultServletInputStream extends ServletInputStream {
		 protected InputStream in;
		 
		 protected DefaultServletInputStream(InputStream in) {
			 this.in = in;
		 }

		 public int available() throws IOException {
			return this.in.available();
		}

		 public void close() throws IOException {
			 this.in.close();
		}

		 public synchronized void mark(int readlimit) {
			 this.in.mark(readlimit);
		}

		 public boolean markSupported() {
			
			return this.in.markSupported();
		}

		 public int read() throws IOException {
			
			return this.in.read();
		}

		 public int read(byte[] buffer, int offset, int length)
				throws IOException {
			
			return this.in.read(buffer, offset, length);
		}

		 public int read(byte[] buffer) throws IOException {
			
			return this.in.read(buffer);
		}

		 public synchronized void reset() throws IOException {
			 this.in.reset();
		}

		 public long skip(long n) throws IOException {
			
			return this.in.skip(n);
		}
		 
		 
	 }
}
