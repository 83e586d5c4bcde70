package com.belretec.runtime.internal.logging;

import com.belretec.runtime.interfaces.logging.IWrsLog;

/**
 * Used for bundles which don't expose a way to access the Eclipse Log.
 */

public class StdoutWrsLog extends AbstractWrsLog
{
	// always log to stdout
	@Override
	public void log(int severity, String message, Throwable throwable)
	{
		// Prefixes are padded to the same width so messages line up. Unknown levels print the
		// message with no prefix.
		switch (severity)
		{
			case IWrsLog.SEVERE:
				System.out.print("Error:   ");
				break;
			case IWrsLog.WARNING:
				System.out.print("Warning: ");
				break;
			case IWrsLog.INFO:
				System.out.print("Info:    ");
				break;
			default:
				break;
		}
		if (throwable != null)
		{
			System.out.print(message);
			System.out.println();
			// The stack trace goes to standard error, not standard output, so the two streams may
			// interleave.
			throwable.printStackTrace();
		}
		else
		{
			System.out.println(message);
		}
	}

}
