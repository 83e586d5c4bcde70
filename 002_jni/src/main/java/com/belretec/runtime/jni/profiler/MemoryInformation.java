package com.belretec.runtime.jni.profiler;

/**
 * A utility class for Java memory instrumentation.
 *
 */
public class MemoryInformation {

    /**
     * Force a full garbage collection. This cannot be accurate since it is not
     * possible to know when the JVM has completed
     * collecting all garbage, which suggests that System.gc() is not
     * reliable.
     */
    public static void runGC() {
        // Four full rounds; any exception ends them early and is ignored.
        try {
            for (int i = 0; i < 4; i++)
                _runGC();
        } catch (Exception ex) {
        }
    }

    /**
     * Retrieve the current memory usage and remember it for diffMemory. 
     * @param runGarbageCollector whether to run the garbage collector first
     * @return the used memory stored in a long
     */
    public static long usedMemory(boolean runGarbageCollector) {
    	if (runGarbageCollector) {
    		runGC();
    	}
        // Becomes the baseline that diffMemory subtracts.
        fUsedMemory = _usedMemory();
        return fUsedMemory;
    }

    /**
     * Retrieve the change of memory usage since the last call to usedMemory. 
     * @param runGarbageCollector whether to run the garbage collector first
     * @return the difference of the used memory
     */
    public static long diffMemory(boolean runGarbageCollector) {
    	if (runGarbageCollector) {
    		runGC();
    	}
        long currentMemory = _usedMemory();
        // Negative when memory was freed; before any usedMemory call the baseline is 0, so this is
        // the absolute usage.
        return (currentMemory - fUsedMemory);
    }

    private static void _runGC() throws Exception {
        // usedMem2 starts at Long.MAX_VALUE so the loop body runs at least once.
        long usedMem1 = _usedMemory(), usedMem2 = Long.MAX_VALUE;
        // Repeats while usage keeps falling, capped at 500 rounds.
        for (int i = 0; (usedMem1 < usedMem2) && (i < 500); ++i) {
            s_runtime.runFinalization();
            s_runtime.gc();
            Thread.yield();

            usedMem2 = usedMem1;
            usedMem1 = _usedMemory();
        }
    }

    private static long _usedMemory() {
        // Allocated heap minus its free part, e.g. 256 MB total with 200 MB free gives 56 MB used.
        return s_runtime.totalMemory() - s_runtime.freeMemory();
    }

    /**
     * Static, so it is set at class initialization before any method runs.
     */
    private static final Runtime s_runtime = Runtime.getRuntime();
    private static long fUsedMemory;
    
}
