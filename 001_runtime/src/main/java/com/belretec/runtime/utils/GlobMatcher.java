package com.belretec.runtime.utils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Turns file name globs into regular expressions.
 */
public final class GlobMatcher {

	/**
	 * Creates the regular expression of a glob: <code>*</code> matches any run of
	 * characters, <code>?</code> one character, <code>[...]</code> is kept as a
	 * character class, everything else is literal.
	 * 
	 * @param glob
	 *            the glob, e.g. <code>*.log</code>
	 * @return the compiled pattern
	 * @throws PatternSyntaxException
	 *             if the glob is not valid, e.g. has an unbalanced <code>[</code>
	 */
	public static Pattern createRE(String glob) throws PatternSyntaxException {
		StringBuilder re = new StringBuilder();
		for (int i = 0; i < glob.length(); i++) {
			char c = glob.charAt(i);
			if (c == '*') {
				re.append(".*");
			} else if (c == '?') {
				re.append('.');
			} else if (c == '[') {
				int end = glob.indexOf(']', i + 1);
				if (end == -1)
					throw new PatternSyntaxException("Unclosed character class", glob, i);
				re.append(glob, i, end + 1);
				i = end;
			} else {
				// a backslash before any character that is no letter or digit makes it literal
				if (!Character.isLetterOrDigit(c))
					re.append('\\');
				re.append(c);
			}
		}
		return Pattern.compile(re.toString());
	}

	private GlobMatcher() {
	}
}
