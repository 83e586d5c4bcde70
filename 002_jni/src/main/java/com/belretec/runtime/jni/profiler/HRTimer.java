package com.belretec.runtime.jni.profiler;

/**
 * A simple timer class that protects the user from having to call 
 * stop() before calling start(). Note: the timer cannot be paused.
 *
 */

final class HRTimer implements ITimer {

    /** The member variable that stores the data. */
    private double m_data;

    /** The member variable that stores the sum of the data. */
    private double fSum;
    
    /**
     * Needs its native library loaded before the first call, otherwise an UnsatisfiedLinkError is
     * thrown.
     */
    private static native double getTime(); // Declare the native method.

    /**
     * The start method can be called many times without having to call stop between calls
     * to this method.
     */
    public void start() {
        m_data = getTime();
    }

    /**
     * @return the timer's stop time. This call updates an internal member variable used to help 
     * the next call to this timer. Calls to this timer can be mixed with calls to other 
     * timers. Within this timer, it should be called after a start() call. 
     */
    public double stop() {
        double data = getTime();
        // m_data turns from a mark into an interval, so each stop needs its own start; e.g. 2.0
        // then 2.75 gives 0.75.
        m_data = data - m_data;
        fSum += m_data;
        return m_data;
    }
    
    public void reset() {
        // Clears only the sum, not the start mark.
        fSum = 0;
    }
    
    public double sum() {
        return fSum;
    }
}
