/*
 * Prints each profiler event to standard output as soon as it arrives, one line per event, and
 * skips events whose message is null.
 */
package com.belretec.runtime.jni.profiler;

import java.text.DecimalFormat;

/**
 * An output handler that prints profiler data to standard output.
 *
 */
public class StdoutProfilerOutputHandler implements IProfilerOutputHandler {

	/**
	 * Set in the constructor to exactly three fraction digits, so a stop result of 12.5 prints as
	 * "stop:cpu-time:<message> 12.500ms".
	 */
	private DecimalFormat fFormat = new DecimalFormat();
	
	public void logStop(String message, double result) {
		if (message != null) {
	        System.out.println("stop:"+message+ 
	        		" "+fFormat.format(result)+"ms");
		}
	}

	public void logSum(String message, double result) {
		if (message != null) {
	        System.out.println("sum:"+message+ 
	        		" "+fFormat.format(result)+"ms");
		}
	}

	public void logStart(String message) {
		if (message != null) {
	        System.out.println("start:"+message);
		}
	}

	public void logReset(String message) {
		if (message != null) {
			System.out.println("reset:"+message);
		}
	}

	/**
	 * Lines are printed immediately, so there is nothing to flush.
	 */
	public void flush(boolean append, String filename) {
	}

	/**
	 * The message already carries the decorator's prefix, and the raw long is printed unformatted.
	 */
	public void logMemoryUsage(String message, long usage) {
		if (message != null) {
			System.out.println(message+" "+usage);
		}
	}

	public void logMemoryDiff(String message, long usage) {
		if (message != null) {
			System.out.println(message+" "+usage);
		}
	}

	protected StdoutProfilerOutputHandler() {
		fFormat.setMinimumFractionDigits(3);
        fFormat.setMaximumFractionDigits(3);
	}
}
