/*
 * Exercises the runtime bundle in the shared Equinox: activator logging, WRLogManager's choice
 * between stdout and the Eclipse log, safe runnables, and log providers that list files from glob
 * or regular-expression patterns. Log checks read Equinox.logged, so messages are searched among
 * all statuses recorded so far.
 */
package com.belretec.runtime.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belretec.runtime.activator.WRRuntimePlugin;
import com.belretec.runtime.feedback.AbstractLogProvider;
import com.belretec.runtime.internal.WRFilePatternLogProvider;
import com.belretec.runtime.internal.WRSafeRunnable;
import com.belretec.runtime.logging.WRLogManager;
import com.belretec.runtime.utils.file.WRRegexFilenameFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;

/** Jobs 1, 4 and 5: start and logging, safe runnables, finding log files. */
public class RuntimeBundleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startEquinox() throws Exception {
		Equinox.start();
	}

	@Test
	public void pluginLogsToItsEclipseLog() {
		assertEquals(Bundle.ACTIVE, Platform.getBundle(WRRuntimePlugin.PLUGIN_ID).getState());
		WRRuntimePlugin.getDefault().logInfo("info note", null);
		// With a null message, the logged error text is expected to be the cause's message.
		WRRuntimePlugin.getDefault().logError(null, new IllegalStateException("the cause"));
		assertTrue(Equinox.logged(IStatus.INFO).contains("info note"));
		assertTrue(Equinox.logged(IStatus.ERROR).contains("the cause"));
		// Loops over every status recorded in the JVM so far, not only these two, and requires the
		// runtime plug-in ID on each.
		for (IStatus status : Equinox.LOGGED)
			assertEquals(WRRuntimePlugin.PLUGIN_ID, status.getPlugin());
	}

	@Test
	public void testLogPropertyAndMissingBundleChooseTheTarget() {
		Bundle bundle = Platform.getBundle(WRRuntimePlugin.PLUGIN_ID);
		// Without a bundle, the manager prints to stdout with a severity prefix.
		assertEquals("Warning: careful\n", Equinox.stdout(() -> new WRLogManager(null).logWarning("careful")));
		try {
			// TEST_LOG=stdout sends output to stdout even with a bundle, with padding after
			// Error:. The value silent drops the message.
			System.setProperty("TEST_LOG", "stdout");
			assertEquals("Error:   to stdout\n", Equinox.stdout(() -> new WRLogManager(bundle).logError("to stdout", null)));
			System.setProperty("TEST_LOG", "silent");
			assertEquals("", Equinox.stdout(() -> new WRLogManager(null).logInfo("dropped")));
		} finally {
			// Cleared in finally so a failed assert does not leave later tests logging to stdout.
			System.clearProperty("TEST_LOG");
		}
		assertFalse(Equinox.logged(IStatus.ERROR).contains("to stdout"));
	}

	@Test
	public void failingSafeRunnableIsLoggedWithItsMessage() {
		// Without a message, the logged error is the default text An operation failed.; with a
		// message, that message is logged.
		SafeRunner.run(new WRSafeRunnable() {
			@Override
			public void run() throws Exception {
				throw new Exception("boom");
			}
		});
		SafeRunner.run(new WRSafeRunnable("copy failed") {
			@Override
			public void run() throws Exception {
				throw new Exception("boom");
			}
		});
		List<String> errors = Equinox.logged(IStatus.ERROR);
		assertTrue(errors.toString(), errors.contains("An operation failed."));
		assertTrue(errors.contains("copy failed"));
	}

	@Test
	public void filePatternListsTheMatchingFiles() throws Exception {
		File dir = tmp.getRoot();
		for (String name : new String[] { "a.log", "b.log", "a.txt", "log", "ab.log" })
			new File(dir, name).createNewFile();
		System.setProperty("WIND_HOME", dir.getPath());
		try {
			// The glob ?.l[aeiou]g matches one character, then .l, a vowel and g, so a.log and
			// b.log pass while ab.log, log and a.txt do not. WIND_HOME is found through the system
			// property.
			IPath[] found = new WRFilePatternLogProvider("${wind:WIND_HOME}/?.l[aeiou]g").getLogLocations();
			// Sorted because the directory listing order is not fixed.
			Arrays.sort(found, (x, y) -> x.toString().compareTo(y.toString()));
			IPath base = Path.fromOSString(dir.getPath());
			assertArrayEquals(new IPath[] { base.append("a.log"), base.append("b.log") }, found);
			// An unclosed [ makes the pattern fail to compile; the provider logs this and returns
			// no locations.
			assertEquals(0, new WRFilePatternLogProvider("${wind:WIND_HOME}/[ab.log").getLogLocations().length);
		} finally {
			System.clearProperty("WIND_HOME");
		}
		// A variable that cannot be substituted also yields an empty array and a logged error.
		assertEquals(0, new WRFilePatternLogProvider("${no_such_variable}/*.log").getLogLocations().length);
		List<String> errors = Equinox.logged(IStatus.ERROR);
		assertTrue(errors.contains("Cannot compile pattern in logProvider extension: ${wind:WIND_HOME}/[ab.log"));
		assertTrue(errors.contains("Cannot substitute variables of file pattern: ${no_such_variable}/*.log"));
	}

	@Test
	public void collectFilesFilteredAddsReadableMatches() throws Exception {
		File dir = tmp.getRoot();
		for (String name : new String[] { "err1.log", "err22.log", "xerr1.log" })
			new File(dir, name).createNewFile();
		List<IPath> files = new ArrayList<>();
		// An anonymous subclass reaches the protected collectFilesFiltered; its return value is
		// ignored and the results land in files.
		new AbstractLogProvider() {
			public IPath[] getLogLocations() {
				// The filter must match the whole name, so xerr1.log is left out while err1.log
				// and err22.log are added.
				collectFilesFiltered(files, Path.fromOSString(dir.getPath()), new WRRegexFilenameFilter("err\\d+\\.log"));
				return null;
			}

			public void notifyTempFilesExpired() {
			}
		}.getLogLocations();
		files.sort((x, y) -> x.toString().compareTo(y.toString()));
		IPath base = Path.fromOSString(dir.getPath());
		assertEquals(List.of(base.append("err1.log"), base.append("err22.log")), files);
	}
}
