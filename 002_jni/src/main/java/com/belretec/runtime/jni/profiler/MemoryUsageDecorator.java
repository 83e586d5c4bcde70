package com.belretec.runtime.jni.profiler;

/**
 * Logs Java memory usage with the profiler output handler.
 *
 */
public class MemoryUsageDecorator extends AbstractTimerDecorator {

    /**
     * Force a full garbage collection. This cannot be accurate since it is not 
     * possible to know when the JVM has completed collecting 
     * all garbage, which suggests that System.gc() is not reliable.
     */
    public void runGC() {
        // Does not log anything.
        MemoryInformation.runGC();
    }

    /**
     * Log the current memory usage. 
     * @param runGarbageCollector whether to run the garbage collector first
     */
    public void usedMemory(String message, boolean runGarbageCollector) {
    	// The baseline is updated even when message is null.
    	long mem = MemoryInformation.usedMemory(runGarbageCollector);
    	if (message != null) {
    		logMemoryUsage("usedMemory:"+message, mem);
    	}
    }

    /**
     * Log the change of memory usage since the last call to usedMemory. 
     * @param runGarbageCollector whether to run the garbage collector first
     */
    public void diffMemory(String message, boolean runGarbageCollector) {
    	// Leaves the baseline alone, so repeated diffs all measure from the last usedMemory call.
    	long diff = MemoryInformation.diffMemory(runGarbageCollector);
    	if (message != null) {
    		logMemoryDiff("diffMemory:"+message, diff);
    	}
    }
    
}
