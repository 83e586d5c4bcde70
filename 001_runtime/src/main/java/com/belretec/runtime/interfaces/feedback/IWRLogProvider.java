package com.belretec.runtime.interfaces.feedback;

import org.eclipse.core.runtime.IPath;

/**
 * Implemented by extensions in the extension point 
 * <code>com.belretec.runtime.logProvider</code>.
 */
public interface IWRLogProvider {

	/**
	 * The implementation shall return the paths of all relevant files
	 * that contain log data like error or warning messages, runtime
	 * statistics, or other relevant information.
	 * <p>
	 * The list of files is dynamically obtained, since files may be 
	 * generated while user actions are performed. 
	 * 
	 * @return a list with paths to local log files
	 */
	public IPath[] getLogLocations();
	
	/**
	 * Called when the temporary files returned by
	 * {@link #getLogLocations()} are no longer needed
	 * and can now be deleted.
	 */
	public void notifyTempFilesExpired();
}
