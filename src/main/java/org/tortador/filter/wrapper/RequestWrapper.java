package org.tortador.filter.wrapper;

public interface RequestWrapper {

	/**
	 * The wrapper names from the innermost to this one, joined by ",".
	 */
	public String getWrappingDesc();

	/**
	 * Receives the wrapper's configured name, class and init-params after construction.
	 */
	public void setWrapperMetadata(WrapperMetadata metadata);
}
