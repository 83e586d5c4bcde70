package com.belretec.runtime.interfaces.extensions;

/**
 * <p>
 * Provide an abstracted interface to a context of the currently used build
 * environment.
 * </p>
 */
public interface IWRBuildContext {

	/**
	 * @return the context.
	 */
	Object getContext();

}
