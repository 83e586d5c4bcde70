/*
 * Rebuilds the jni bundle without its os folder, moves the native files into target/lib, and
 * checks that the bundle still starts and loads wrjni. Pointing jni.bundle at the copy only works
 * if this is the first Equinox.start in the JVM.
 */
package com.belretec.runtime.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretec.runtime.jni.activator.WRRuntimeJniPlugin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** Job 7 for a jni bundle without an os folder: wrjni comes from the JVM library path. */
public class JniLibraryPathTest {

	@Test
	public void bundleWithoutOsFolderLoadsTheLibraryFromTheLibraryPath() throws Exception {
		Path classes = Path.of("../002_jni/target/classes"), bundle = Path.of("target/jni-without-os"), lib = Path.of("target/lib");
		Files.createDirectories(lib);
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path from : (Iterable<Path>) files::iterator) {
				Path relative = classes.relativize(from);
				Path to = relative.startsWith("os") ? lib.resolve(from.getFileName()) : bundle.resolve(relative);
				if (Files.isDirectory(from))
					Files.createDirectories(relative.startsWith("os") ? lib : to);
				else
					Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		System.setProperty("jni.bundle", bundle.toString());
		Equinox.start();
		assertEquals(Bundle.ACTIVE, Platform.getBundle(WRRuntimeJniPlugin.PLUGIN_ID).getState());
		assertTrue(WRRuntimeJniPlugin.getDefault().checkLoadLibrary());
	}
}
