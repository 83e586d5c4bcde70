package com.belretec.runtime.jni.profiler;

/**
 * An implementation keeps one start mark plus a running sum; stop updates both, reset clears only
 * the sum.
 */
public interface ITimer {
    public abstract void start();

    /**
     * @return the timer's stop time. This call updates an internal member variable used to help 
     * the next call to this timer. Calls to this timer can be mixed with calls to other 
     * timers. Within this timer, it should be called after a start() call. 
     */
    public abstract double stop();

    /**
     * Set the timer's accumulated data back to zero.
     */
    public abstract void reset();

    /**
     * Return the timer's sum time. Within this timer, it should be called after one or
     * more calls to stop which is preceeded by a call to start. 
     * 
     * @return the timer's accumulated time. 
     */
    public abstract double sum();
}
