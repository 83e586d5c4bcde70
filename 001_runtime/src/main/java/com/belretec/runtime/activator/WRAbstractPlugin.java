package com.belretec.runtime.activator;

import com.belretec.runtime.logging.WRLogManager;

import org.eclipse.core.runtime.Plugin;

/**
 * Base class of the WR plug-in activators. Logs through a {@link WRLogManager}
 * made for the plug-in's bundle.
 */
public abstract class WRAbstractPlugin extends Plugin {

	/** Created on first use, when the bundle is known. */
	private WRLogManager fLogManager;

	private WRLogManager getLogManager() {
		if (fLogManager == null)
			fLogManager = new WRLogManager(getBundle());
		return fLogManager;
	}

	/**
	 * @see WRLogManager#logInfo(String, Throwable)
	 */
	public void logInfo(String message, Throwable throwable) {
		getLogManager().logInfo(message, throwable);
	}

	/**
	 * @see WRLogManager#logError(String, Throwable)
	 */
	public void logError(String message, Throwable throwable) {
		getLogManager().logError(message, throwable);
	}
}
