/*
 * Routes each level-named convenience method to the one abstract log(int, String, Throwable),
 * passing SEVERE, WARNING or INFO and a null throwable where none is given, so subclasses
 * implement only log.
 */
package com.belretec.runtime.internal.logging;

import com.belretec.runtime.interfaces.logging.IWrsLog;

public abstract class AbstractWrsLog implements IWrsLog
{

	@Override
	public void info(String message, Throwable throwable)
	{
		log(INFO, message, throwable);
	}

	@Override
	public void info(String message)
	{
		log(INFO, message, null);
	}

	@Override
	public void severe(String message, Throwable throwable)
	{
		log(SEVERE, message, throwable);
	}

	@Override
	public void severe(String message)
	{
		log(SEVERE, message, null);
	}

	@Override
	public void warning(String message, Throwable throwable)
	{
		log(WARNING, message, throwable);
	}

	@Override
	public void warning(String message)
	{
		log(WARNING, message, null);
	}

}
