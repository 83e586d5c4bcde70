package com.belretec.runtime.internal;

import com.belretec.runtime.activator.WRRuntimePlugin;
import com.belretec.runtime.nls.Messages;

import org.eclipse.core.runtime.ISafeRunnable;

/**
 * Internal base class that may be used to implement an instance of an
 * {@link ISafeRunnable}. It uses
 * {@link WRRuntimePlugin#logError(String, Throwable)} to log any exception.
 * 
 * Components can implement the run-method instead of an ISafeRunnable.
 * 
 * Example:
 * 
 * <pre>
 * class ExampleOperation
 * {
 * 	public void execute()
 * 	{
 * 		ISafeRunnable r = new WRSafeRunnable(&quot;ExampleOperation failed&quot;)
 * 		{
 * 			@Override
 * 			public void run() throws Throwable
 * 			{
 * 				// do something
 * 			};
 * 		};
 * 
 * 		SafeRunner.run(r);
 * 	}
 * }
 * </pre>
 * 
 * @see WRRuntimePlugin#logError(String, Throwable)
 * @see Messages#WRSafeRunnable_defaultErrorMessage
 */
public abstract class WRSafeRunnable implements ISafeRunnable
{
	/**
	 * The message logged when an exception is handled.
	 */
	private String errorMessage;

	/**
	 * Convenience constructor that sets up this instance of
	 * {@link WRSafeRunnable} with the default error message.
	 */
	public WRSafeRunnable()
	{
		// A null message selects Messages.WRSafeRunnable_defaultErrorMessage in the other
		// constructor.
		this(null);
	}

	/**
	 * Sets up this instance of {@link WRSafeRunnable} with a custom error
	 * message.
	 * 
	 * @param errorMessage
	 *        user friendly error message that describes the failing operation.
	 *        May be {@code null} to get the default error message
	 *        {@link Messages#WRSafeRunnable_defaultErrorMessage}.
	 */
	public WRSafeRunnable(String errorMessage)
	{
		if (errorMessage != null)
			this.errorMessage = errorMessage;
		else
			this.errorMessage = Messages.WRSafeRunnable_defaultErrorMessage;
	}

	/**
	 * Default implementation logs the given exception to the runtime plug-in's
	 * log. Subclasses may override.
	 */
	public void handleException(Throwable exception)
	{
		// This only logs; the throwable is not rethrown, so the failure stops here unless a
		// subclass overrides this method. The message is the one fixed at construction and never
		// null.
		WRRuntimePlugin.getDefault().logError(errorMessage, exception);
	}
}
