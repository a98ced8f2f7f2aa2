/*
 * Reads a JSON-RPC request body in full during construction. When metadata arrives, it resolves
 * the service name from the request URI and runs the call through JSONRPCBridge, keeping the
 * JSONRPCResult for the response wrapper to write. The body must be read before setWrapperMetadata
 * runs, and getResult returns null until that call.
 */
package org.tortador.protocol.wrapper;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.tortador.filter.wrapper.WrapperMetadata;
import org.tortador.json.JSONObject;
import org.tortador.protocol.ProtocolException;
import org.tortador.protocol.json.rpc.JSONRPCBridge;
import org.tortador.protocol.json.rpc.JSONRPCResult;
import org.tortador.util.Collector;

public class JSONRPCRequestWrapper extends AbstractProtocolRequestWrapper {

	private final static String SERVICE_PATH_PARAM_NAME = "tortador.json.defaultpackage";
	
	private final int bufferSize = 2048;
	private String jsonRpcData;
	private JSONRPCResult jsonResult;
	
	public JSONRPCRequestWrapper(HttpServletRequest request) {
		super(request);
		
		BufferedReader reader;
		CharArrayWriter out = null;
		try {
			reader = new BufferedReader(getReader());
			
			out = new CharArrayWriter();
			
			char charbuffer[] = new char[bufferSize];
			int len;
			// Copies the body in 2048-char chunks until end of stream; an empty body yields an
			// empty string.
			while((len = reader.read(charbuffer, 0, bufferSize)) != -1) {
				out.write(charbuffer, 0, len);
			}
			
			jsonRpcData = out.toString();
			
			
		} catch (IOException e) {
			throw new ProtocolException(e);
		} finally { 
			Collector.release(out);
		}


	}
	
	public void setWrapperMetadata(WrapperMetadata metadata) {
		super.setWrapperMetadata(metadata);
		String reqUri = getRequestURI();
		// Takes the last path segment and cuts it at its first dot. For example,
		// /app/rpc/UserService.do yields UserService, and a.b.c yields a.
		String uri = reqUri.substring(reqUri.lastIndexOf("/") + 1).trim();
		String servicePath = metadata.getParameter(SERVICE_PATH_PARAM_NAME);
		
		if(uri.indexOf(".") > -1) {
			uri = uri.substring(0, uri.indexOf("."));
		}
		
		JSONObject data = null;
		JSONRPCBridge bridge = new JSONRPCBridge(servicePath);
		
		try {
			data = new JSONObject(jsonRpcData);
			// The resolved name travels to the bridge inside the request object under serviceUrn.
			data.put("serviceUrn", uri);
			// Execute the request.
			jsonResult = bridge.call(data);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or call failure becomes a result with code 590 instead of an exception, so
			// the response wrapper always has a result to write.
			jsonResult =  new JSONRPCResult(
					590,
					"couldn't parse request arguments");
		}
	}
	
	public JSONRPCResult getResult() {
		return jsonResult;
	}
	
	
}
