/*
 * Chosen by AbstractTimerDecorator when PROFILER_LOG is unset or unrecognised, so profiling calls
 * cost almost nothing.
 */
package com.belretec.runtime.jni.profiler;

/**
 * An output handler that discards all profiler data.
 *
 */
public class NullProfilerOutputHandler implements IProfilerOutputHandler {

	public void logStop(String message, double result) {
	}

	public void logSum(String message, double result) {
	}

	public void logStart(String message) {
	}

	public void logReset(String message) {
	}

	public void flush(boolean append, String filename) {
	}

	public void logMemoryUsage(String message, long usage) {
	}

	public void logMemoryDiff(String message, long usage) {
	}

	/**
	 * Protected, so instances come from this package, such as AbstractTimerDecorator, or from
	 * subclasses.
	 */
	protected NullProfilerOutputHandler() {}
}
