package com.belretec.runtime.activator;

import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class WRRuntimePlugin extends WRAbstractPlugin {

	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "com.belretec.runtime";

	// The shared instance
	private static WRRuntimePlugin plugin;

	/**
	 * Returns the shared instance of this plug-in
	 * @return The singleton instance of this plug-in
	 */
	public static WRRuntimePlugin getDefault() {
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
}
