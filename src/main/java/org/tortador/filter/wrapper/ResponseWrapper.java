package org.tortador.filter.wrapper;

public interface ResponseWrapper {

	/**
	 * Names of the wrappers from the innermost to this one, joined by ",".
	 */
	public String getWrappingDesc();

	/**
	 * Receives the configured name, class and init-params after construction.
	 */
	public void setWrapperMetadata(WrapperMetadata metadata);

	/**
	 * Sets the output type (the charset); the outermost wrapper hands it on to the inner ones.
	 */
	public void setDefineType(String defineType);

	/**
	 * True when the wrapper writes the whole response itself and the rest of the chain must not run.
	 */
	public boolean requireStopChain();
}
