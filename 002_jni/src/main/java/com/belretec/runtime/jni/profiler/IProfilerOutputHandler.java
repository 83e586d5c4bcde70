package com.belretec.runtime.jni.profiler;

/**
 * Receives the messages and measurements produced by the profiler decorators.
 */
public interface IProfilerOutputHandler {
    /**
     * The message arrives already prefixed by the decorator, e.g. "cpu-time:"; result is the
     * interval or sum.
     */
    public abstract void logStop(String message, double result);

    public abstract void logSum(String message, double result);

    public abstract void logStart(String message);

    public abstract void logReset(String message);

    /**
     * @param append Use true to append to an existing file
     * @param filename The name of the file where the data is to be saved
     */
    public abstract void flush(boolean append, String filename);

    /**
     * usage and diff are heap bytes from MemoryInformation.
     */
    public abstract void logMemoryUsage(String message, long usage);

    public abstract void logMemoryDiff(String message, long diff);

}
