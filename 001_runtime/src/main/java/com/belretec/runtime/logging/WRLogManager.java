package com.belretec.runtime.logging;

import com.belretec.runtime.interfaces.logging.IWrsLog;
import com.belretec.runtime.internal.logging.AbstractWrsLog;
import com.belretec.runtime.internal.logging.EclipseWrsLog;
import com.belretec.runtime.internal.logging.StdoutWrsLog;

import org.osgi.framework.Bundle;

/**
 * Logging utility for WindRiver Workbench.
 * This utility will log to either the Eclipse Log or System.out
 * depending on if a {@link Bundle} is provided, and if the
 * system property "TEST_LOG" (case sensitive) is set to "stdout"
 * (to write to stdout) or "silent" (log nothing).
 */
public class WRLogManager
{
	// The Eclipse bundle where this plugin was created
	private final Bundle fBundle;
	/**
	 * Created on the first getLog() call and reused afterwards.
	 */
	private IWrsLog fWrsLog;
	
	// Creates a new instance of the manager for a given Eclipse
	// bundle.
	public WRLogManager(Bundle bundle)
	{
		fBundle = bundle;
	}
	
	/**
	 * Returns the bundle associated with this plugin.
	 * 
	 * @return The bundle.
	 */
	protected final Bundle getBundle()
	{
		return fBundle;
	}

	/**
	 * Returns the logger for this manager, creating it on first use.
	 */
	public final IWrsLog getLog()
	{
		// TEST_LOG is read only once, on first use; changing it later has no effect on this
		// manager.
		if (fWrsLog == null)
		{
			// configure the single logger instance to use for this plug-in
			// we always log to either the Eclipse Log if provided
			// or stdout if not
			fWrsLog = (getBundle() != null) ? new EclipseWrsLog(getBundle()) : new StdoutWrsLog();
			
			// See if a log type was provided
			String logger = System.getProperty("TEST_LOG");
			// Matching is exact and case sensitive; any other value keeps the bundle-based choice.
			if(logger != null)
			{
				if(logger.equals("stdout"))
				{
					fWrsLog = new StdoutWrsLog();
				}
				else if(logger.equals("silent"))
				{
					// This logger discards every message at every level.
					fWrsLog = new AbstractWrsLog() {
						@Override
						public void log(int logLevel, String message, Throwable throwable)
						{
							// do nothing
						}
					};
				}
			}
		}
		return fWrsLog;
	}

	/**
	 * Write an info-level message to the log with the given description text.
	 * 
	 * @param message
	 *            A short description providing additional information about
	 *            the problem
	 */
	public final void logInfo(String message)
	{
		getLog().info(message);
	}
	
	/**
	 * Write an info-level message to the log using the given throwable and a
	 * description text. If the given description is {@code null} or empty, the
	 * throwable's localized message will be used instead.
	 * 
	 * @param note
	 *            A short description providing additional information about
	 *            the problem. If the given description is {@code null} or
	 *            empty, the throwable's localized message will be used instead.
	 * @param exception
	 *            {@link Throwable} containing the error trace.
	 */
	public final void logInfo(String note, Throwable exception)
	{
		// A note that is null, empty or only whitespace is replaced by the throwable's localized
		// message, which can itself be null. Without a throwable the note is logged as given.
		if (exception != null && (note == null || note.trim().length() == 0))
		{
			note = exception.getLocalizedMessage();
		}
		getLog().info(note, exception);
	}

	/**
	 * Write a warning-level message to the log with the given description text.
	 * 
	 * @param message
	 *            A short description providing additional information about
	 *            the problem
	 */
	public final void logWarning(String message)
	{
		getLog().warning(message);
	}

	/**
	 * Writes a warning-level message to the log using the given throwable and a
	 * description text. If the given description is {@code null} or empty,
	 * the throwable's localized message will be used instead.
	 * 
	 * @param note
	 *            A short description providing additional information about
	 *            the problem. If the given description is {@code null} or
	 *            empty, the throwable's localized message will be used instead.
	 * @param exception
	 *            {@link Throwable} containing the error trace.
	 */
	public final void logWarning(String note, Throwable exception)
	{
		// Same substitution rule as logInfo(String, Throwable).
		if (exception != null && (note == null || note.trim().length() == 0))
		{
			note = exception.getLocalizedMessage();
		}
		getLog().warning(note, exception);
	}

	/**
	 * Write an error-level message to the log using the given throwable.
	 * 
	 * @param throwable
	 *            {@link Throwable} containing the error trace. May be
	 *            {@code null}.
	 */
	public final void logError(Throwable throwable)
	{
		// With a null note the throwable's message is used. If the throwable is null too, a null
		// message is logged at severe level.
		logError(null, throwable);
	}

	/**
	 * Write an error-level message to the log using the given throwable and a
	 * description text. If the given description is {@code null} or empty,
	 * the throwable's localized message will be used instead.
	 * 
	 * @param note
	 *            A short description providing additional information about
	 *            the problem. If the given description is {@code null} or
	 *            empty, the throwable's localized message will be used instead.
	 * @param exception
	 *            {@link Throwable} containing the error trace.
	 */
	public final void logError(String note, Throwable exception)
	{
		// Same substitution rule as logInfo(String, Throwable).
		if (exception != null && (note == null || note.trim().length() == 0))
		{
			note = exception.getLocalizedMessage();
		}
		getLog().severe(note, exception);
	}


}
