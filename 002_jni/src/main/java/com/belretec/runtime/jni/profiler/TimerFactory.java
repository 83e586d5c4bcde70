/*
 * Creates new independent ITimer instances, so decorators depend only on the interface.
 */
package com.belretec.runtime.jni.profiler;

public abstract  class TimerFactory {

	public static ITimer newCPUTimer() {
		return new CPUTimer();
	}
	
    public static ITimer newHRTimer() {
    	return new HRTimer();
    }
    
	private TimerFactory() {}
}
