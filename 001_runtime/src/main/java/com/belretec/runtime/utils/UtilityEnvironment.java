package com.belretec.runtime.utils;

import org.eclipse.core.runtime.Platform;

/**
 * Tells about the environment the runtime is used in.
 */
public final class UtilityEnvironment {

	/**
	 * @return <code>true</code> if the Eclipse platform is running; stand-alone
	 *         use is not interactive.
	 */
	public static boolean isInteractive() {
		return Platform.isRunning();
	}

	private UtilityEnvironment() {
	}
}
