package com.belretec.runtime.jni.profiler;

/**
 * Base class for the profiler decorators. Forwards log messages to the shared
 * output handler, which is chosen from the PROFILER_LOG system property.
 */

abstract class AbstractTimerDecorator {

    /**
     * Each subclass assigns this in its constructor, after super() has chosen the handler.
     */
    protected ITimer fTimer;

	/**
	 * One handler for all decorators; logging methods require it to be non-null.
	 */
	private static IProfilerOutputHandler fHandler;
    
    protected AbstractTimerDecorator() {
    	// Only the first decorator built chooses the handler; later ones keep it.
    	if (getHandler() == null) {
    	    // Matched case-sensitively against "stdout", "xml" and "wheel"; any other value, or no
    	    // property, selects the discarding handler.
    	    String logger = System.getProperty("PROFILER_LOG");
        	if (logger != null) {
        		if (logger.equals("stdout"))
        			setHandler(new StdoutProfilerOutputHandler());
        		else if (logger.equals("xml")) 
        			setHandler(new XMLProfilerOutputHandler());
        		else if (logger.equals("wheel")) 
        			setHandler(new WheelProfilerOutputHandler());
        		else
        			setHandler(new NullProfilerOutputHandler());
        	} else {
        	    setHandler(new NullProfilerOutputHandler());
        	}
    	}
    }
    
    protected void logStop(String message, double result) {
        fHandler.logStop(message, result);
    }

    protected void logSum(String message, double result) {
        fHandler.logSum(message, result);
    }
    
	protected void logStart(String message) {
        fHandler.logStart(message);
	}
	
	protected void logReset(String message) {
        fHandler.logReset(message);
	}
	
	protected void logMemoryUsage(String message, long usage) {
        fHandler.logMemoryUsage(message, usage);
	}
	
	protected void logMemoryDiff(String message, long diff) {
	    fHandler.logMemoryDiff(message, diff);
	}
	
    /**
     * Flushes the collected data of the output handler.
     * 
     * @param append Use true to append to an existing file
     * @param filename The name of the file where the data is to be saved
     */
    public void flush(boolean append, String filename) {
        fHandler.flush(append, filename);
    }

    /**
     * @return the underlying timer.
     */
    public ITimer getTimer() {
        return fTimer;
    }
    
    /**
     * Replaces the handler for every existing and future decorator.
     */
    public static void setHandler(IProfilerOutputHandler newHandler) {
    	fHandler = newHandler;
    }
    
    public static IProfilerOutputHandler getHandler() {
    	return fHandler;
    }
 
}
