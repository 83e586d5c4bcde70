/*
 * Checks the jni bundle's Java API against the running framework and the real file system. It
 * covers library loading, environment variables, registry calls, stat-style queries, tree copy and
 * delete, stream filtering and profiler output. Files live in a per-test TemporaryFolder. Errors
 * are checked through Equinox.logged, which holds statuses from every test so far.
 */
package com.belretec.runtime.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belretec.runtime.jni.Env;
import com.belretec.runtime.jni.FileUtilities;
import com.belretec.runtime.jni.FileUtilities.FilterAction;
import com.belretec.runtime.jni.Stat;
import com.belretec.runtime.jni.User;
import com.belretec.runtime.jni.activator.WRRuntimeJniPlugin;
import com.belretec.runtime.jni.profiler.CPUTimerDecorator;
import com.belretec.runtime.jni.profiler.HRTimerDecorator;
import com.belretec.runtime.jni.profiler.MemoryUsageDecorator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;

/** Jobs 7 to 12: the jni bundle and its native library wrjni. */
public class JniBundleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startEquinox() throws Exception {
		Equinox.start();
	}

	@Test
	public void bundleStartsWithItsLibrary() {
		// The bundle must be ACTIVE in the shared framework started by startEquinox, and its
		// library load check must return true.
		assertEquals(Bundle.ACTIVE, Platform.getBundle(WRRuntimeJniPlugin.PLUGIN_ID).getState());
		assertTrue(WRRuntimeJniPlugin.getDefault().checkLoadLibrary());
	}

	@Test
	public void environmentIsSetAndRead() {
		// setEnv returns 0 here, and the value with a space must come back unchanged.
		assertEquals(0, Env.setEnv("WRJNI_TEST", "one two"));
		assertEquals("one two", Env.getEnv("WRJNI_TEST"));
		assertNull(Env.getEnv("WRJNI_UNSET"));
		// On an unset name, checkEnvVar returns false, logs an error and sets the fallback both as
		// environment variable and as system property. A second check then finds the variable set
		// and returns true, even with a different fallback.
		assertFalse(Env.checkEnvVar("WRJNI_UNSET", "fallback"));
		assertEquals("fallback", Env.getEnv("WRJNI_UNSET"));
		assertEquals("fallback", System.getProperty("WRJNI_UNSET"));
		assertTrue(Equinox.logged(IStatus.ERROR).contains("WRJNI_UNSET is not set!"));
		assertTrue(Env.checkEnvVar("WRJNI_UNSET", "other"));
	}

	@Test
	public void registryAnswersNothingOffWindows() {
		// Every registry call is expected to answer null or false; this is asserted
		// unconditionally, so the test assumes a host other than Windows.
		assertNull(Env.getWin32RegHKLM("SOFTWARE\\Vendor", "Path"));
		assertNull(Env.getWin32RegHKCU("SOFTWARE\\Vendor", "Path"));
		assertFalse(Env.setWindRegistryKeyString(Env.HKEY_CURRENT_USER, "SOFTWARE/Vendor/Path", "x"));
		assertFalse(Env.setWindRegistryKeyDouble(Env.HKEY_CURRENT_USER, "SOFTWARE/Vendor/Count", 3L));
		assertFalse(Env.deleteRegistryNode(Env.HKEY_CURRENT_USER, "SOFTWARE/Vendor"));
	}

	@Test
	public void statLstatReadlinkAndUserNames() throws Exception {
		File file = tmp.newFile("data.txt");
		Files.writeString(file.toPath(), "12345");
		File link = new File(tmp.getRoot(), "link");
		Files.createSymbolicLink(link.toPath(), file.toPath());

		// getStats follows the link: the mode is that of the regular file, and the size is the 5
		// bytes of 12345.
		int[] stats = Stat.getStats(link.getPath());
		assertEquals(Stat.S_IFREG, stats[Stat.ST_MODE] & Stat.S_IFMT);
		assertEquals(5, stats[Stat.ST_SIZE]);
		// The modification time is in whole seconds, so milliseconds are divided by 1000; for
		// example 1234567 ms gives 1234.
		assertEquals(file.lastModified() / 1000, stats[Stat.ST_MTIME]);
		// lstat describes the link itself, and readlink returns the target path as given when the
		// link was made.
		assertEquals(Stat.S_IFLNK, Stat.lstat(link.getPath())[Stat.ST_MODE] & Stat.S_IFMT);
		assertEquals(file.getPath(), Stat.readlink(link.getPath()));
		// Null marks a file that is not a link for readlink and a missing path for lstat, while
		// getStats throws FileNotFoundException instead.
		assertNull(Stat.readlink(file.getPath()));
		assertNull(Stat.lstat(new File(tmp.getRoot(), "missing").getPath()));
		try {
			Stat.getStats(new File(tmp.getRoot(), "missing").getPath());
			fail("a missing file has no stats");
		} catch (FileNotFoundException expected) {
		}
		// The owner and group names found from the uid and gid in the stats must match what NIO
		// reports for the same file.
		assertEquals(Files.getOwner(file.toPath()).getName(), User.getUserName(stats[Stat.ST_UID]));
		assertEquals(Files.readAttributes(file.toPath(), java.nio.file.attribute.PosixFileAttributes.class).group().getName(),
				User.getGroupName(stats[Stat.ST_GID]));
	}

	@Test
	public void copyAndDeleteTreesWithoutFollowingLinks() throws Exception {
		File outside = tmp.newFolder("outside");
		File kept = new File(outside, "kept.txt");
		Files.writeString(kept.toPath(), "keep");
		File src = tmp.newFolder("src");
		new File(src, "sub").mkdir();
		Files.writeString(new File(src, "sub/a.txt").toPath(), "a");
		File copy = tmp.newFolder("copy");
		// copyFiles must copy the nested sub folder and its file into copy.
		FileUtilities.copyFiles(src, copy);
		assertEquals("a", FileUtilities.fileToString(new File(copy, "sub/a.txt")));

		// A link inside the copy points at a folder outside the tree; deleting the tree must
		// remove the link but keep kept.txt.
		Files.createSymbolicLink(new File(copy, "sub/outside").toPath(), outside.toPath());
		assertTrue(FileUtilities.deleteDirTree(copy));
		assertFalse(copy.exists());
		assertTrue(kept.exists());
		// src still holds sub, so deleteDir must fail and log its error message with the path.
		assertFalse(FileUtilities.deleteDir(src));
		assertTrue(Equinox.logged(IStatus.ERROR).contains("Cannot delete directory '" + src + "'!"));

		kept.setReadOnly();
		assertTrue(FileUtilities.setWritable(kept.getPath()));
		// 0200 is the owner write bit of the mode, so after setWritable the masked value must
		// equal 0200.
		assertEquals(0200, Stat.getStats(kept.getPath())[Stat.ST_MODE] & 0200);
	}

	@Test
	public void filterStreamReplacesTokenLinesAndAppendsAtTheEnd() throws Exception {
		Map<String, FilterAction> actions = new HashMap<>();
		FilterAction path = new FilterAction("PATH=/opt/bin");
		path.appendPrecedeLine("# path");
		actions.put("PATH", path);
		FilterAction end = new FilterAction("# end");
		end.appendFollowLine("DONE=1");
		actions.put("ENDOFFILE", end);
		File out = tmp.newFile("out.txt");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// The input mixes a CRLF line, a token line with spaces around PATH and an empty line;
			// the bytes use the default charset.
			FileUtilities.filterStream(actions, new ByteArrayInputStream("A=Zoë\r\n PATH =/usr/bin\n\nB=2\n".getBytes()), stream);
		}
		// Trace: the CR is dropped, and the PATH line is replaced by its precede line and then its
		// replacement. The empty line is expected as a single space, and the ENDOFFILE action adds
		// its line and then its follow line at the end.
		assertEquals("A=Zoë\n# path\nPATH=/opt/bin\n \nB=2\n# end\nDONE=1\n", FileUtilities.fileToString(out.getPath()));
		// Each action that was applied is removed from the map, so an empty map shows both were
		// used.
		assertTrue(actions.isEmpty());
	}

	@Test
	public void profilerWritesStoppedEntriesOnFlush() throws Exception {
		File xml = new File(tmp.getRoot(), "profile.xml");
		// With PROFILER_LOG set to xml, flush writes an XML file to the path it is given, holding
		// the stopped timer as stop:real-time:name:value.
		System.setProperty("PROFILER_LOG", "xml");
		HRTimerDecorator real = new HRTimerDecorator();
		real.start("compile");
		real.stop("compile");
		real.flush(false, xml.getPath());
		String written = FileUtilities.fileToString(xml);
		assertTrue(written, written.startsWith("<?xml"));
		assertTrue(written, written.matches("(?s).*<string>stop:real-time:compile:[\\d.,]+</string>.*"));

		File wheel = new File(tmp.getRoot(), "wheel.xml");
		// With wheel, flush gets no path and the output goes to the file named by
		// PROFILER_LOG_FILE instead.
		System.setProperty("PROFILER_LOG", "wheel");
		System.setProperty("PROFILER_LOG_FILE", wheel.getPath());
		// The handler is reset to null before the CPU timer is made; the properties set in this
		// test stay set after it.
		CPUTimerDecorator.setHandler(null);
		CPUTimerDecorator cpu = new CPUTimerDecorator();
		new MemoryUsageDecorator().diffMemory("heap", false);
		cpu.start("link");
		cpu.stop("link");
		cpu.flush(false, null);
		written = FileUtilities.fileToString(wheel);
		assertFalse(written, written.contains("<testsuite"));
		// The wheel output must hold a testclass element for link with cpu-time, date and time
		// attributes, and no testsuite element.
		assertTrue(written, written.matches("(?s).*<testclass name=\"link\" cpu-time=\"[\\d.,]+\" date=\"\\d{4}-\\d\\d-\\d\\d\" time=\"\\d\\d:\\d\\d:\\d\\d\">.*"));
	}
}
