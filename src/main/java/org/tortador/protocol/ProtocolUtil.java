/*
 * Singleton helper that copies every request parameter into a request attribute of the same name,
 * merging with any attribute already stored under that name.
 */
package org.tortador.protocol;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class ProtocolUtil {
	
	// 单态模式实例
	private static ProtocolUtil util = new ProtocolUtil();
	
	private ProtocolUtil() {
		
	}
	
	/**
	 * 获取单态模式实例
	 * @return ProtocolUtil 对象
	 */
    public static ProtocolUtil getInstance() {
    	return util;
    }
    
    /**
     * 把request中的参数（parameter）复制到request的an attribute中
     * 
     * @param request	request对象
     */
	public void parameterConvert(HttpServletRequest request) {
		// Calling this twice on one request appends the values again, because the first call's
		// attributes then count as existing ones.
		Enumeration paramNames = request.getParameterNames();
		while(paramNames.hasMoreElements()) {
			String paramName = (String)paramNames.nextElement();
			String[] paramValues = request.getParameterValues(paramName);
			
			Object attr = request.getAttribute(paramName);
			if(attr == null) {
				// A single value is stored as a plain String and several as the String[] itself,
				// e.g. a=1&a=2 gives attribute a = {"1","2"}.
				if(paramValues.length == 1) {
					request.setAttribute(paramName, paramValues[0]);
				}
				else {
					request.setAttribute(paramName, paramValues);
				}
			}
			else {
				// The merged result is a new Object[] with parameter values first and the old
				// content after: old {"x"} plus params {"1","2"} gives {"1","2","x"}.
				Object targetArray = null;
				if(attr.getClass().isArray()) {
					Object[] attrArray = (Object[])attr;
					Object[] array = new Object[attrArray.length + paramValues.length];
					System.arraycopy(paramValues, 0, array, 0, paramValues.length);
					System.arraycopy(attrArray, 0, array, paramValues.length, attrArray.length);
					
					targetArray = array;
				}
				else {
					// A non-array attribute is appended after the parameter values.
					Object[] array = new Object[paramValues.length + 1];
					System.arraycopy(paramValues, 0, array, 0, paramValues.length);
					array[array.length - 1] = attr;
					
					targetArray = array;
				}
				request.setAttribute(paramName, targetArray);
			}
		}		
	}
}
