package com.belretec.runtime.jni.activator;

import com.belretec.runtime.activator.WRAbstractPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class WRRuntimeJniPlugin extends WRAbstractPlugin {

    /**
     * The plug-in ID
     */
    public static final String PLUGIN_ID = "com.belretec.runtime.jni";
    
    // The shared instance
	private static WRRuntimeJniPlugin plugin;
	
	/**
	 * Returns the shared instance of this plug-in
	 * @return The singleton instance of this plug-in
	 */
	public static WRRuntimeJniPlugin getDefault() {
	    return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before loading the library because checkLoadLibrary reaches the bundle through
		// getDefault(); with a null instance the lookup throws, the error is swallowed and the
		// library never loads.
		plugin = this;
		boolean loaded = checkLoadLibrary();
		// Only checked when assertions are enabled; otherwise a failed load passes silently here.
		assert loaded : "Could not load native lib!";
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}
	
	/* 
	 * Loads the native library from the bundle's $os$ folder if that folder
	 * can be located and holds it, otherwise from the library path.
	 */
	private static boolean fLibraryLoaded = false;
	/**
	 * The flag is static, so a successful load happens once; a failed attempt leaves it false and
	 * the next call tries again.
	 */
	public final boolean checkLoadLibrary() {
        if ( fLibraryLoaded ) {
            // Loading  library suceeded.
            return true; 
        }
        try {
            String dir = null;
            try {
                URL os = FileLocator.find(getDefault().getBundle(), new Path("$os$"), null);
                if (os != null) {
                    dir = FileLocator.toFileURL(os).getFile();
                }
            } catch (IOException e) {
                // Fall down 
            }
            // No locatable $os$ folder, or one without the library (the lookup ends at the bundle
            // root), falls back to the JVM library path.
            if ((dir == null) || (dir.length() == 0) || !new File(dir, System.mapLibraryName("wrjni")).exists()){
                System.loadLibrary("wrjni");
            } else {
                // mapLibraryName adds the platform prefix and suffix, e.g. "libwrjni.so" on Linux
                // or "wrjni.dll" on Windows.
                String file = dir + '/' + System.mapLibraryName("wrjni");
                System.load(file);
            }
            fLibraryLoaded = true;
        } catch (Throwable th) {
            // Outside debug mode a load failure is reported only by the false return value.
            if (Platform.inDebugMode()) {
                th.printStackTrace();
            }
        }
        return fLibraryLoaded;	    
	}
}
