package org.tortador.config;

import javax.servlet.FilterConfig;

/**
 * Configuration read for a servlet filter; subclasses reach the filter's init-params through
 * filterConfig.
 */
public abstract class AbstractConfiguration implements Configuration {

	/**
	 * Set once by the constructor; subclasses read the filter's init-params through it.
	 */
	protected FilterConfig	filterConfig;

	public AbstractConfiguration(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}
}
