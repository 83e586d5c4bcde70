package com.belretec.runtime.feedback;

import com.belretec.runtime.interfaces.feedback.IWRLogProvider2;

/**
 * <p>
 * A standard support to read log files.
 * </p>
 * <p>
 * Provide support for {@link IWRLogProvider2}
 * </p>
 */
public abstract class AbstractLogProvider2 extends AbstractLogProvider implements IWRLogProvider2 {

}
