/*
 * Wraps a CPU timer from TimerFactory and reports its readings to the shared profiler output
 * handler chosen by the base constructor, prefixing every message with "cpu-time:"; a null message
 * skips only the logging, never the timer action.
 */
package com.belretec.runtime.jni.profiler;

/**
 * Measures process CPU time and logs the results with a "cpu-time:" prefix.
 */

public class CPUTimerDecorator extends AbstractTimerDecorator {
    

    public CPUTimerDecorator() {
        super();
        fTimer = TimerFactory.newCPUTimer();
    }
    
    /**
     * Logs before starting the timer so the handler's own work is not measured.
     */
    public void start(String message) {
        if (message != null) {
        	logStart("cpu-time:"+message);
    	}
        fTimer.start();
    }

    /**
     * Logs a start without restarting the timer, for a timer already started.
     */
    public void postStart(String message) {
        if (message != null) {
        	logStart("cpu-time:"+message);
    	}
    }
    
    public void stop(String message) {
        double result = fTimer.stop();
        if (message != null) {
        	logStop("cpu-time:"+message, result);
        }
    }
    
    public void reset(String message) {
        fTimer.reset();
        if (message != null) {
        	logReset("cpu-time:"+message);
        }
    }
    
    public void sum(String message) {
        double result = fTimer.sum();
        if (message != null) {
        	logSum("cpu-time:"+message, result);
        }
    }
}
