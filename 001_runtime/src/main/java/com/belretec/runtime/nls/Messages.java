/*
 * Holds localized message strings, which the static initializer loads through NLS into the public
 * static String fields, matching the keys in the bundle to the field names.
 */
package com.belretec.runtime.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the resource bundle that supplies the field values.
	 */
	private static final String BUNDLE_NAME = "com.belretec.runtime.nls.Messages"; //$NON-NLS-1$

	// Extension handling
	public static String Extension_error_missingRequiredAttribute;
	public static String Extension_error_duplicateExtension;
	public static String Extension_error_invalidExtensionPoint;
	
	// WRSafeRunnable
	public static String WRSafeRunnable_defaultErrorMessage;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);	
	}

}
