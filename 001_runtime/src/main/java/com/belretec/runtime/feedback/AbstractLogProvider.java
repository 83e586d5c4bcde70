package com.belretec.runtime.feedback;

import com.belretec.runtime.interfaces.feedback.IWRLogProvider;
import com.belretec.runtime.utils.file.WRRegexFilenameFilter;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;

/**
 * Base class that <em>can</em> be used to read log files.
 */
public abstract class AbstractLogProvider implements IWRLogProvider {

    // #########################################################################

    /**
     * Collects all readable files (using the passed filter).
     * 
     * @param logFiles
     *            the list where all (filtered) files from the passed folder are added to.
     * @param logFileLocation
     *            the directory to scan for files.
     * @param filter
     *            the filter matching files by their name.
     */
    protected final void collectFilesFiltered(List<IPath> logFiles, IPath logFileLocation, WRRegexFilenameFilter filter) {
        Assert.isNotNull(logFiles);
        Assert.isNotNull(logFileLocation);
        Assert.isNotNull(filter);
        // File.list returns null when the location is not a directory or cannot be read; in that
        // case nothing is added.
        String[] fileNames = logFileLocation.toFile().list(filter);
        if (fileNames != null) {
            for (String fileName : fileNames) {
                IPath exceptionFileLoc = logFileLocation.append(fileName);
                // Unreadable matches are skipped. Paths are appended to the caller's list without
                // clearing it or removing duplicates.
                if (exceptionFileLoc.toFile().canRead()) {
                    logFiles.add(exceptionFileLoc);
                }
            }
        }
    }

}
