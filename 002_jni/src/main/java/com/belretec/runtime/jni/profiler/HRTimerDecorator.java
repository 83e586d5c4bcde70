/*
 * Wraps the native high resolution timer from TimerFactory and reports its readings to the shared
 * output handler, prefixing every message with "real-time:". A null message skips only the
 * logging; the timer still starts, stops, resets or sums.
 */
package com.belretec.runtime.jni.profiler;

/**
 * Measures real time with the native high resolution timer and logs the
 * results with a "real-time:" prefix.
 */

public class HRTimerDecorator extends AbstractTimerDecorator {
    
    public HRTimerDecorator() {
        super();
        fTimer = TimerFactory.newHRTimer();
    }
    
    public void start(String message) {
        if (message != null) {
            logStart("real-time:"+message);
        }
        fTimer.start();
    }

    public void postStart(String message) {
        if (message != null) {
            logStart("real-time:"+message);
        }
    }
    
    /**
     * Reads the timer before logging, so handler time stays out of the result and out of the
     * running sum.
     */
    public void stop(String message) {
        double result = fTimer.stop();
        if (message != null) {
            logStop("real-time:"+message, result);
        }
    }
    
    public void reset(String message) {
        fTimer.reset();
        if (message != null) {
            logReset("real-time:"+message);
        }
    }
    
    /**
     * Reports the total of all stop results since the last reset.
     */
    public void sum(String message) {
        double result = fTimer.sum();
        if (message != null) {
            logSum("real-time:"+message, result);
        }
    }
}
