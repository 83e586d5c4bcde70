package com.belretec.runtime.interfaces.feedback;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

/**
 * Supersedes and extends the functionality of the {@link IWRLogProvider}
 * interface.
 */
public interface IWRLogProvider2 extends IWRLogProvider
{
	/**
	 * The implementation shall return the paths of all relevant
	 * directories, grouped by name.
	 * 
	 * @param logContext the context to obtain relevant information
	 *        from
	 * @return a map keyed by name, values are the local 
	 *         paths
	 */
	public Map<String, List<IPath>> getDirectoryLogLocations(IAdaptable logContext);
	
	/**
	 * The implementation shall return a map of stream log entries. It  
	 * maps key based strings, similar to System Properties, to streams
	 * whose content represents the content to upload.
	 * 
	 * @return a map keyed by key based name
	 */
	public Map<String, InputStream> getStreamLogEntries();
} // IWRLogProvider2
