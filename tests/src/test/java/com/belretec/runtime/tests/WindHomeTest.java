/*
 * Resolves ${wind:WIND_HOME} through the variables manager and checks both the value and the
 * WIND_HOME_ORIGIN property the resolver sets. The sources are the WIND_HOME system property, the
 * test resolver's ENV map and the windHome preference, and all three are cleared after each test.
 */
package com.belretec.runtime.tests;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.VariablesPlugin;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: ${wind:WIND_HOME} through the test bundle's resolver subclass. */
public class WindHomeTest {

	private static IEclipsePreferences PREFS;

	@BeforeClass
	public static void startEquinox() throws Exception {
		Equinox.start();
		PREFS = InstanceScope.INSTANCE.getNode("com.belretec.runtime");
	}

	@After
	public void clear() {
		System.clearProperty("WIND_HOME");
		TestWindHomeResolver.ENV.clear();
		PREFS.remove("windHome");
	}

	private static String windHome() throws Exception {
		return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution("${wind:WIND_HOME}");
	}

	private static void assertResolved(String expected, String origin) throws Exception {
		assertEquals(expected, windHome());
		assertEquals(origin, System.getProperty("WIND_HOME_ORIGIN"));
	}

	@Test
	public void resolvesInOrderPropertyEnvironmentPreference() throws Exception {
		PREFS.put("windHome", "/opt/pref");
		TestWindHomeResolver.ENV.put("WIND_HOME", "/opt/env");
		System.setProperty("WIND_HOME", "/opt/prop");
		assertResolved("/opt/prop", "System Property");
		System.clearProperty("WIND_HOME");
		assertResolved("/opt/env", "Environment");
		TestWindHomeResolver.ENV.clear();
		assertResolved("/opt/pref", "Preferences");
	}

	@Test
	public void wrenvSkipsTheEnvironmentUnlessItNamesTheSameFolder() throws Exception {
		PREFS.put("windHome", "/opt/pref");
		TestWindHomeResolver.ENV.put("WIND_PREFERRED_PACKAGES", "vxworks");
		TestWindHomeResolver.ENV.put("WIND_HOME", "/opt/env");
		assertResolved("/opt/pref", "Preferences");
		TestWindHomeResolver.ENV.put("WIND_HOME", "/opt//pref/");
		assertResolved("/opt//pref/", "Environment");
	}

	@Test
	public void walksUpToTheFolderHoldingWorkbench4() throws Exception {
		File marker = new File("target/workbench-4");
		marker.mkdirs();
		try {
			assertResolved(new File("target").getAbsolutePath(), "Directory Walk");
		} finally {
			marker.delete();
		}
	}
}
