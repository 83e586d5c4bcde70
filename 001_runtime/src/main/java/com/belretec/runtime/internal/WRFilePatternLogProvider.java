/*
 * Resolves a configured path pattern into the log files that currently exist. getLogLocations
 * expands string variables in the pattern, splits the result into a directory and a last segment,
 * builds a Pattern from that segment with GlobMatcher and has collectLogFiles list the directory
 * entries whose names match. A failed substitution or pattern compilation is logged and yields an
 * empty array. No temporary files are created, so expiry needs no work.
 */
package com.belretec.runtime.internal;

import com.belretec.runtime.activator.WRRuntimePlugin;
import com.belretec.runtime.interfaces.feedback.IWRLogProvider;
import com.belretec.runtime.utils.GlobMatcher;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Internal utility to create a file pattern based {@link IWRLogProvider}.
 */
public class WRFilePatternLogProvider implements IWRLogProvider {

	/**
	 * Shared zero-length result for the error paths, so callers always get an array and never
	 * null.
	 */
	private static final IPath[] NO_PATH = new IPath[0];
	
	private final String fPattern;
	
	public WRFilePatternLogProvider(String pattern) {
		fPattern = pattern;
	}

	@Override
	public IPath[] getLogLocations() {
		try {
			IStringVariableManager mgr = VariablesPlugin.getDefault().getStringVariableManager();
			String expandedPath = mgr.performStringSubstitution(fPattern);
			IPath filePath = Path.fromOSString(expandedPath);
			IPath dirPath = filePath.removeLastSegments(1);
			String filePattern = filePath.lastSegment();
			
			Pattern pattern = GlobMatcher.createRE(filePattern);
			return collectLogFiles(dirPath, pattern);
		} catch (PatternSyntaxException e) {
			WRRuntimePlugin.getDefault().logError("Cannot compile pattern in logProvider extension: "
					+ fPattern, e);
		} catch (CoreException e) {
			WRRuntimePlugin.getDefault().logError("Cannot substitute variables of file pattern: " + fPattern, e);
		}
		return NO_PATH;
	}

	private IPath[] collectLogFiles(IPath dirPath, final Pattern re) {
		String[] fileNames = dirPath.toFile().list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// matches() requires the whole file name to fit the pattern, not just a substring
				// of it.
				return re.matcher(name).matches();
			}
		});
		
		// File.list returns null when the directory does not exist or cannot be read, and that
		// case yields an empty array.
		IPath[] result = new IPath[fileNames != null ? fileNames.length : 0];
		for (int i = 0; i < result.length; i++)
			result[i] = dirPath.append(fileNames[i]);
		return result;
	}

	@Override
	public void notifyTempFilesExpired() {
		// nothing to do here
	}

}
