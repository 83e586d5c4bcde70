/*
 * Forwards log calls to the Eclipse platform log of one bundle. SEVERE, WARNING and INFO become
 * IStatus ERROR, WARNING and INFO, and each status carries the bundle's symbolic name as its
 * plug-in id.
 */
package com.belretec.runtime.internal.logging;

import com.belretec.runtime.interfaces.logging.IWrsLog;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * WrsLog which will utilize an underlying Eclipse-style Log. 
 */
public class EclipseWrsLog extends AbstractWrsLog
{
	private ILog fEclipseLog = null;
	private String fPluginId = null;

	public EclipseWrsLog(Bundle bundle)
	{
		assert (bundle != null);
		// The platform log and the id are looked up once here and reused for every later call.
		fEclipseLog = Platform.getLog(bundle);
		fPluginId = bundle.getSymbolicName();
	}
	
	/**
	 * 
	 * @see com.belretec.runtime.interfaces.logging.IWrsLog#log(int, String, Throwable)
	 */
	@Override
	public void log(int severity, String message, Throwable throwable)
	{
		// convert severity to Eclipse Log severity
		int eclipseSeverity = IStatus.OK;
		switch (severity)
		{
			case IWrsLog.SEVERE :
				eclipseSeverity = IStatus.ERROR;
				break;
			case IWrsLog.WARNING :
				eclipseSeverity = IStatus.WARNING;
				break;
			case IWrsLog.INFO :
				eclipseSeverity = IStatus.INFO;
				break;
			// An unknown level leaves the severity at IStatus.OK, so a call with level 7 is still
			// logged, as an OK status.
			default:
				break;
		}
		// The status code is always 0.
		fEclipseLog.log(new Status(eclipseSeverity, fPluginId, 0, message, throwable));
	}

}
