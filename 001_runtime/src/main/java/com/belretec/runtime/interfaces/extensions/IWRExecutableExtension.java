package com.belretec.runtime.interfaces.extensions;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * <p>
 * An executable extension for the WR platform. It can act as proxy for extensions
 * that use configuration elements specified as xml in the 'plugin.xml'.
 * </p>
 */
public interface IWRExecutableExtension extends IExecutableExtension, IAdaptable {

	/**
	 * <p>
	 * Provide the id of the extension.
	 * </p>
	 * 
	 * @return the ID if there is any ID, or an empty String.
	 */
	public String getId();

	/**
	 * <p>
	 * Provide the label of the extension.
	 * </p>
	 * 
	 * @return the label or an empty String.
	 */
	public String getLabel();

	/**
	 * <p>
	 * Provide the description of the extension.
	 * </p>
	 * 
	 * @return the description or empty String.
	 */
	public String getDescription();

}
