package com.belretec.runtime.jni;

import java.io.FileNotFoundException;

/**
 * files status routines. see stat info.
 *
 */
public final class Stat {
	
	/**
	 * Indices into the array returned by stat and lstat.
	 */
	public static final int ST_MODE  = 0;
	public static final int ST_INO   = 1;
	public static final int ST_DEV   = 2;
	public static final int ST_NLINK = 3;
	public static final int ST_UID   = 4;
	public static final int ST_GID   = 5;
	public static final int ST_SIZE  = 6;
	public static final int ST_ATIME = 7;
	public static final int ST_MTIME = 8;
	public static final int ST_CTIME = 9;
	
	/**
	 * Octal, as in stat.h. The type is found by masking: 0120755 & S_IFMT gives 0120000, which is
	 * S_IFLNK.
	 */
	public static final int S_IFMT 	= 0170000;	   /* bit mask for the file type bit fields */
	public static final int S_IFSOCK = 0140000; /* socket */
	public static final int S_IFLNK 	= 0120000;	   /* symbolic link */
	public static final int S_IFREG 	= 0100000;	   /* regular */
	public static final int S_IFBLK 	= 0060000;	   /* block special */
	public static final int S_IFDIR 	= 0040000;	   /* directory */
	public static final int S_IFCHR 	= 0020000;	   /* character special */
	public static final int S_IFIFO 	= 0010000;	   /* fifo */
	/**
	 * Unlike the type values, these are single bits and are tested individually.
	 */
	public static final int S_ISUID 	= 0004000;	   /* set user id on execution */
	public static final int S_ISGID 	= 0002000;	   /* set group id on execution */
	public static final int S_ISVTX 	= 0001000;		/* sticky bit */
		

	/**
	 * Does not follow symbolic links. Callers treat a null result as failure.
	 */
	public native static int[] lstat( String f );

	private native static int[] stat( String f );

	public static int[] getStats(String file) throws FileNotFoundException {
		// This follows links, unlike lstat, and a null result is turned into
		// FileNotFoundException.
		int[] toBeReturned = stat(file);
		
		if (toBeReturned == null)
		{
			throw new FileNotFoundException("Could not stat file: "+file+"! Does not exist!");		
		}
		
		return toBeReturned;
	}
    /**
     * Read value of a symbolic link 
     * @param fname name of the symbolic link file
     * @return the target of the symbolic link
     */   	  
    public native static String readlink(String fname);
}
