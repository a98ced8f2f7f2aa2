/*
 * Plain holder filled through setters; the name and class stay null until they are set.
 */
package org.tortador.filter.wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * A wrapper's name, class and init-params, as configured.
 */
public class WrapperMetadata {

	private String	wrapperName;
	private Class	wrapperClass;
	/**
	 * Setting a name again replaces its value; getParameter gives null for a name never set, so
	 * callers supply their own default.
	 */
	private Map		parameters	= new HashMap();

	public String getParameter(String name) {
		return (String) parameters.get(name);
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public Class getWrapperClass() {
		return wrapperClass;
	}

	public void setWrapperClass(Class wrapperClass) {
		this.wrapperClass = wrapperClass;
	}

	public String getWrapperName() {
		return wrapperName;
	}

	public void setWrapperName(String wrapperName) {
		this.wrapperName = wrapperName;
	}
}
