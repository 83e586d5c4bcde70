package com.belretec.runtime.utils.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the file names that match a regular expression as a whole.
 */
public class WRRegexFilenameFilter implements FilenameFilter {

	private final Pattern fPattern;

	/**
	 * @param regex
	 *            the regular expression the whole file name must match.
	 */
	public WRRegexFilenameFilter(String regex) {
		fPattern = Pattern.compile(regex);
	}

	@Override
	public boolean accept(File dir, String name) {
		return fPattern.matcher(name).matches();
	}
}
