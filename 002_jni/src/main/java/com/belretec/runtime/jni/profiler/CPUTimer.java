package com.belretec.runtime.jni.profiler;

/**
 * A simple timer class that protects the user from having to call 
 * stop() before calling start(). Note: the timer cannot be paused.
 *
 */

final class CPUTimer implements ITimer {

    /** The member variable that stores the data. */
    private long m_data;

    /** The member variable that stores the sum of the data. */
    private long fSum;

    /**
     * The start method can be called many times without having to call stop between calls
     * to this method.
     */
    public void start() {
        // Overwrites any earlier mark, so calling start again simply restarts the interval.
        m_data = getProcessCPUTime();
    }

    /**
     * @return the timer's stop time. This call updates an internal member variable used to help 
     * the next call to this timer. Calls to this timer can be mixed with calls to other 
     * timers. Within this timer, it should be called after a start() call. 
     */
    public double stop() {
        long data = getProcessCPUTime();
        // After this m_data holds the interval, not a mark, so each stop needs its own start; e.g.
        // start at 1000, stop at 1500 gives 500 and adds 500 to the sum.
        m_data = data - m_data;
        fSum += m_data;
        return m_data;
    }
    
      /**
       * @return the current cumulative process CPU time.
       */
      private static long getProcessCPUTime() {
        return SystemInformation.getProcessCPUTime();
      }
      
      /**
       * @return the current process CPU Usage.
       */
      private static double getProcessCPUUsage() {
        return SystemInformation.getProcessCPUUsage();
      }
    
      public void reset() {
        // Clears only the running sum; the current start mark stays.
        fSum = 0L;
      }
      
      public double sum() {
        // Widened to double to fit the ITimer contract; units are whatever the native call
        // reports.
        return fSum;
      }
    
      /**
       * @return the CPU Usage of the current process.
       */
      public double getCPUUsage() {
        return getProcessCPUUsage();
      }
}
