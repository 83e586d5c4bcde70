package com.belretec.runtime.jni.profiler;

/**
 * A utility class to obtain system information using JNI.
 *
 */
public abstract class SystemInformation {

    /**
     * @return the current operating system process ID for the java VM.
     */
    public native static int getProcessID();
    
    
    /**
     * @return the current process cumulative CPU time.
     */
    public native static long getProcessCPUTime();
    
    /**
     * @return the current process CPU Usage.
     */
    public native static double getProcessCPUUsage();
    
    
    /**
     * No instances; only the static native methods, which need the native library loaded.
     */
    private SystemInformation() {
    }
}
