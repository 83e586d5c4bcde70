package com.belretec.runtime.interfaces.logging;

/**
 * Logging utility for WindRiver Workbench. Implementations will write
 * to various targets. Other component developers can implement this to 
 * create a private log. 
 */
public interface IWrsLog
{
	/**
	 * Levels passed to log(). The implementations shown treat any other value as unknown: stdout
	 * prints no prefix, and the Eclipse log uses an OK status.
	 */
	public static final int SEVERE = 0;
	public static final int WARNING = 1;
	public static final int INFO = 2;
	
	// Logging methods
	public void log(int logLevel, String message, Throwable throwable);
	public void severe(String message, Throwable throwable);
	public void severe(String message);
	public void warning(String message, Throwable throwable);
	public void warning(String message);
	public void info(String message, Throwable throwable);
	public void info(String message);
	
}
