/*
 * Boots one Equinox framework per JVM for the tests and gives them helpers around it. start
 * installs the platform jars found through well-known classes, plus the runtime, jni and test
 * bundle folders, then starts them and records every Eclipse log status in LOGGED. logged and
 * stdout let tests read what was logged or printed. getBundle serves OSGi's FrameworkUtil lookup:
 * with boot delegation to the application class loader, classes come from the class path, so a
 * bundle is found by its entries instead.
 */
package com.belretec.runtime.tests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.prefs.Preferences;

/**
 * Runs the bundles in a real Equinox inside the test JVM, one class space shared
 * with the class path. As the FrameworkUtilHelper of the tests it maps a class
 * to the installed bundle holding its .class entry.
 */
public class Equinox implements FrameworkUtilHelper {

	/**
	 * Set only inside start and never reset, so every later call reuses the running framework.
	 * Until it is set, getBundle answers empty.
	 */
	private static Framework framework;

	/** The statuses written to the Eclipse log. */
	public static final List<IStatus> LOGGED = Collections.synchronizedList(new ArrayList<>());

	/** Starts the framework and the bundles once. */
	public static synchronized BundleContext start() throws Exception {
		// Only the first call configures anything, so changing the jni.bundle property after that
		// has no effect.
		if (framework == null) {
			Map<String, String> config = new HashMap<>();
			config.put(Constants.FRAMEWORK_STORAGE, new File("target/equinox-storage").getAbsolutePath());
			// Clean storage on first init means state left in target/equinox-storage by an earlier
			// run is dropped.
			config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
			// Boot delegation of every package to the application class loader puts the bundles in
			// the class space of the test class path.
			config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
			config.put("osgi.parentClassloader", "app");
			config.put("osgi.instance.area", new File("target/instance").getAbsolutePath());
			// Takes the first FrameworkFactory on the class path; with none, next() throws
			// NoSuchElementException.
			Framework started = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
			started.start();
			BundleContext context = started.getBundleContext();
			List<Bundle> bundles = new ArrayList<>();
			// Each class is used only to find the jar it was loaded from, which is then installed
			// as a bundle.
			for (Class<?> c : new Class<?>[] { SafeRunner.class, IExtensionRegistry.class, Job.class, Preferences.class,
					InstanceScope.class, IContentType.class, IApplication.class, Platform.class, VariablesPlugin.class })
				bundles.add(context.installBundle(c.getProtectionDomain().getCodeSource().getLocation().toString()));
			// Folder bundles are installed by reference and used in place; the jni folder can be
			// swapped through the jni.bundle system property.
			for (String folder : new String[] { "../001_runtime/target/classes", System.getProperty("jni.bundle", "../002_jni/target/classes"),
					"target/test-classes/testbundle" })
				bundles.add(context.installBundle("reference:" + new File(folder).toURI()));
			// Assigned before the bundles start, so getBundle can already map classes while their
			// activators run.
			framework = started;
			for (Bundle bundle : bundles)
				bundle.start();
			// The listener is added once and LOGGED is never cleared, so it collects statuses from
			// every test in the JVM.
			Platform.addLogListener((status, plugin) -> LOGGED.add(status));
		}
		return framework.getBundleContext();
	}

	/** The messages logged with the given severity. */
	public static List<String> logged(int severity) {
		List<String> messages = new ArrayList<>();
		// Iterating a synchronized list needs its lock, otherwise a status logged meanwhile could
		// break the loop.
		synchronized (LOGGED) {
			for (IStatus status : LOGGED)
				if (status.getSeverity() == severity)
					messages.add(status.getMessage());
		}
		return messages;
	}

	/** What the action prints to stdout. */
	public static String stdout(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush is on, and restoring the old stream in finally keeps System.out right even
		// when the action throws; the bytes are decoded with the default charset.
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		if (framework != null) {
			// For example com.belretec.runtime.tests.Equinox becomes
			// com/belretec/runtime/tests/Equinox.class.
			String entry = classFromBundle.getName().replace('.', '/') + ".class";
			// Bundle 0 is the system bundle and is skipped; the first other bundle returned that
			// holds the entry wins.
			for (Bundle bundle : framework.getBundleContext().getBundles())
				if (bundle.getBundleId() != 0 && bundle.getEntry(entry) != null)
					return Optional.of(bundle);
		}
		return Optional.empty();
	}
}
