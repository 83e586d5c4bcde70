package com.belretec.runtime.interfaces.extensions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>
 * This interface is a simplified version of org.eclipse.jface.operation.IRunnableWithProgress.
 * It is used as substitute to minimize direct dependency on UI specific classes.
 * </p>
 */
public interface IMonitoredRunnable {

    /**
     * The operation represented by this runnable. Clients are expected to
     * implement this method.
     *
     * @param monitor
     *            the progress monitor to use to display progress and receive
     *            requests for cancelation
     * @exception InvocationTargetException
     *                if the run method must propagate a checked exception, it
     *                should wrap it inside an <code>InvocationTargetException</code>
     * @exception InterruptedException
     *                if the operation detects a request to cancel, using
     *                <code>IProgressMonitor.isCanceled()</code>, it should
     *                exit by throwing <code>InterruptedException</code>
     */
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
