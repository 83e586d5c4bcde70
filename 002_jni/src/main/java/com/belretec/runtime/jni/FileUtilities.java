package com.belretec.runtime.jni;

import com.belretec.runtime.jni.activator.WRRuntimeJniPlugin;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.Path;

public final class FileUtilities
{		
	/**
	 * copies an input stream to an output stream.
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copyStream( InputStream in, OutputStream out ) throws IOException
	{
		// Neither stream is closed, and the caller keeps ownership of both.
		assert in  != null;
		assert out != null;
		
		int    count;
		byte[] buf = new byte[4096];
		while( (count = in.read( buf )) > 0 ) {
			out.write( buf, 0, count );
		}
	}
	 
	/**
	 * copies a file input to an output
	 * 
	 * @param src source file
	 * @param dest destination file
	 * @throws IOException
	 */
	public static void copyFile( File src, File dest )
			throws IOException
	{
		FileInputStream  in  = new FileInputStream  ( src  );
		// The nested try blocks close the input even when opening the destination fails. The
		// output is closed before the input.
		try {
			FileOutputStream out = new FileOutputStream ( dest );
			try {
				copyStream  ( in, out );
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
	/**
	* makes the given file writable.
	* 
	* @param toBeSetWritable
	* @return
	*/
	public native static boolean setWritable(String toBeSetWritable);
	/**
	 * copies multiple file to a destination directory. 
	 * @param src source file
	 * @param dest destination directory
	 * @throws IOException
	 */
	public static void copyFiles( File[] src, File dest )
			throws IOException
	{
		for( int i = 0; i < src.length; ++i )
		{
			// Only the file name is kept, so sources with the same name from different directories
			// overwrite each other in dest.
			copyFile( src[i], new File( dest, src[i].getName() ) );
		}
	}
	/**
	 * copies the directory underneath a file to a location.
	 * @param src	source directory
	 * @param dest	destination directory
	 * @throws IOException
	 */
	public static void copyFiles( File src, File dest )
			throws IOException
	{
		// A src that is not a directory copies nothing and throws nothing. dest itself must
		// already exist; only the subdirectories below it are created.
		if ( src.isDirectory() )
		{
			File[] files = src.listFiles();
			if ( files != null ) 
			{
				for ( File file : files )
				{
					if ( file.isDirectory() )
					{
						File subdir = new File( dest, file.getName() );
						// The mkdir result is not checked. A failure shows up as an IOException
						// from copyFile.
						if ( ! subdir.exists() ) subdir.mkdir(); 
						copyFiles( file, subdir );
					}
					else
					{
						copyFile( file, new File( dest, file.getName() ) );
					}
				}
			}
		}
	}
	
	/**
	 * deletes a file from a directory. 
	 * 
	 * @param file 
	 * @return success
	 */
	public static boolean deleteFile( File file )
	{	
		// Directories are never deleted here. They return false without logging.
		if ( ! file.isDirectory() )
		{
			if ( file.delete() ) return true;
			WRRuntimeJniPlugin.getDefault().logError( "Cannot delete file '"+file.toString()+"'!",null );
		}
		return false;
	}
	/**
	 * deletes a directory. makes no attempt to delete underlying directories.
	 * @param dir
	 * @return
	 */
	public static boolean deleteDir( File dir )
	{	
		if ( dir.isDirectory() )
		{
			File[] files = dir.listFiles();
			if ( files != null ) 
			{
				for ( File file : files )
				{
					// File.delete only removes empty directories. A non-empty subdirectory is
					// therefore logged here and then makes dir.delete fail.
					if ( ! file.delete() )
					{
						WRRuntimeJniPlugin.getDefault().logError( "Cannot delete file in directory '"+file.toString()+"'!",null );
					}
				}
			}		
			if ( dir.delete() ) return true;
			WRRuntimeJniPlugin.getDefault().logError( "Cannot delete directory '"+dir.toString()+"'!",null );
		}
		return false;
	}
	/**
	 * deletes a directory tree by recursing the file objects underneath.
	 * @param dir
	 * @return
	 */
	public static boolean deleteDirTree( File dir )
	{	
		if ( dir.isDirectory() )
		{
			File[] files = dir.listFiles();
			if ( files != null ) 
			{
				for ( File file : files )
				{
					if ( file.isDirectory() )
					{
						// isDirectory follows links but lstat does not. A symlink to a directory
						// is therefore removed as a link, and its target's contents are left
						// alone.
						int[] statbuf = Stat.lstat( file.getAbsolutePath() );
						// An entry that cannot be stat'ed is left in place, so the final delete of
						// dir fails.
						if ( statbuf == null )
						{
							WRRuntimeJniPlugin.getDefault().logError( "Cannot stat directory '"+file.toString()+"'!",null );
						}
						else
						{
							int mode = statbuf[Stat.ST_MODE] & Stat.S_IFMT;	
							if ( mode == Stat.S_IFLNK )
							{
								if ( ! file.delete() )
								{
									WRRuntimeJniPlugin.getDefault().logError( "Cannot delete file in directory tree '"+file.toString()+"'!",null );
								}
							}
							else
							{
								// The result is ignored. A failure shows up when dir itself cannot
								// be deleted.
								deleteDirTree( file );							
							}
						}
					}
					else
					{
						if ( ! file.delete() )
						{
							WRRuntimeJniPlugin.getDefault().logError( "Cannot delete file in directory tree '"+file.toString()+"'!",null );
						}
					}
				}
			}		
			if ( dir.delete() ) return true;
			WRRuntimeJniPlugin.getDefault().logError( "Cannot delete directory tree '"+dir.toString()+"'!",null );
		}
		return false;
	}
	
	/**
	 * returns a list of files with a specified extension
	 * from a given directory.
	 * 
	 * @param dir
	 * @param ext
	 * @return
	 */
	 public static File[] getFilteredFiles(File dir, final String ext)
	 {
	    File[] files = dir.listFiles(new FilenameFilter() {
	      public boolean accept(File dir, String name) {	    	  
	        String e2 = new Path( name ).getFileExtension();
	        // The extension is compared without the dot and is case-sensitive, so names without an
	        // extension never match. The result is null when dir cannot be listed.
	        return e2 != null && e2.equals( ext );
	      }
	    });
	    return files;
	 }
	
	/**
	 * this routine performs the filtering of a specified list of filter actions
	 * against the stream and stores the filtered results in the specified output
	 * file.
	 * 
	 * @param filterActions list of filter actions. a map from tokens to commands
	 * @param in input stream to filter
	 * @param out output stream to store filtered results in
	 * @throws IOException
	 */	
	public static void filterStream( Map<String, FilterAction> filterActions,
			                         InputStream in, FileOutputStream out ) throws IOException
	{
		// Each token is acted on only at its first match and is then removed from the caller's
		// map. Once the map is empty, the rest of the input is copied byte for byte.
		boolean allreplaced = false;

		if ( filterActions.isEmpty() )
		{
			allreplaced = true;
		}
		String line;
		String nl = "\n";
		while( ! allreplaced ) 
		{
			line = readString( in );
			if ( line == null ) 
			{
				// ENDOFFILE is a pseudo-token. At end of input, a synthetic "ENDOFFILE=" line lets
				// its action append lines at the end. Once it has been consumed, the next null
				// breaks out, so unmatched tokens do not loop.
				if ( ! ( filterActions.isEmpty() ) && 
						filterActions.get("ENDOFFILE") != null ) {
					line = "ENDOFFILE=";
				} else {
					break;
				}
			}
			// The token is the text before the first '=', trimmed: " PATH =x" looks up "PATH".
			// Lines without '=' pass through unchanged.
			int equal = line.indexOf('=');
			if ( equal == -1 )
			{
				// Lines up to the last match are rewritten with "\n" endings, with CRs dropped.
				out.write( line.getBytes() );
				out.write( nl.getBytes() );				
			}
			else
			{
				String token = line.substring( 0, equal ).trim();
				FilterAction fa = filterActions.get( token );
				if ( fa != null )
				{
					Vector<String> v = fa.getPrecedeLines();
					if ( v != null )
					{
						Iterator<String> i = v.iterator();
						while( i.hasNext() )
						{
							line = i.next();
							out.write( line.getBytes() );
							out.write( nl.getBytes() );	
						}
					}
					// With replaceLine false, the original token=value line is kept.
					if ( fa.getReplaceLine() ) {
						line = fa.getTokenLine();
					}
					out.write( line.getBytes() );
					out.write( nl.getBytes() );	
					v = fa.getFollowLines();
					if ( v != null )
					{
						Iterator<String> i = v.iterator();
						while( i.hasNext() )
						{
							line = i.next();
							out.write( line.getBytes() );
							out.write( nl.getBytes() );	
						}
					}
					filterActions.remove( token );
					if ( filterActions.isEmpty() )
					{
						allreplaced = true;
					}
				}
				else
				{
					out.write( line.getBytes() );
					out.write( nl.getBytes() );				
				}
			} /* if equal */
		} /* while */
		copyStream( in, out );
	}
	
	/**
	 * This buffer is shared by every readString call, so readString must not run on two threads at
	 * once.
	 */
	static StringBuffer
		bf = new StringBuffer(255);
	private static final int BLKSIZ = 8192;
	
	/**
	 * reads a whole line from an inputstream. 
	 * 
	 * @param in
	 * @return line or null if end of stream
	 * @throws IOException
	 */
	public static String  readString( InputStream in ) throws IOException
	{
		int ch;
		bf.setLength(0);
		while ( ( ch = in.read() ) >= 0 )
		{
			// CR is dropped anywhere in the line and LF ends it, so CRLF and LF input read the
			// same.
			if ( ch==13 ) continue; 
		    if ( ch==10 ) break;
		    bf.append( (char) ch );
		}
		if ( ch < 0 && bf.length() == 0 ) return null;
		// Each char holds one byte, so the line is decoded with the default charset here.
		String r = new String( bf.toString().getBytes( StandardCharsets.ISO_8859_1 ) );
		// An empty line comes back as a single space, so it cannot be confused with the null
		// returned at end of stream.
		if ( r.length() == 0 ) r = " ";
		return r;
	}	
	
	/**
	 * converts Reader bytes into String
	 * 
	 * @param rd
	 * @return the String of text reprsented by the 
	 * reader.
	 * @throws IOException
	 */
	public static String readerToString(Reader rd) throws IOException
	{
		

		StringBuffer sb  = new StringBuffer( );
		char[]       buf = new char[BLKSIZ];
		int          k;
		
		while ( (k = rd.read( buf ) ) >0 ){
			sb.append( buf, 0, k );			
		}
		
		return sb.toString();
	}
	
	/**
	 * reads a file's bytes
	 * 
	 * @param filename a file name
	 * @return the bytes in the given file.
	 * @throws IOException
	 */
	public static byte[] fileToBytes(String filename) throws IOException
	{
		byte[] buffer;
		int    n;
		ByteArrayOutputStream baos = null;
		FileInputStream rd = new FileInputStream(filename);
		try {
			buffer = new byte[BLKSIZ];
			baos   = new ByteArrayOutputStream( BLKSIZ );
			baos.reset();
	
			while( (n = rd.read(buffer, 0, buffer.length ) ) != -1)
			{
				baos.write( buffer, 0, n ); 
			}		
		} finally {
			rd.close();
		}
		return baos.toByteArray();
	}
	
	/**
	 * converts stream to a String
	 * 
	 * @param is a stream
	 * @return the String of text representation of the 
	 * bytes in the given input stream.
	 * @throws IOException
	 */
	public static String inputStreamToString( InputStream is ) throws IOException
	{
		// This uses the platform default charset and leaves the stream open.
		return readerToString(new InputStreamReader(is));
	}
	/**
	 * writes a data string to a specified file 
	 * 
	 * @param data the data 
	 * @param fname the file name
	 * @throws IOException 
	 */
	public static void stringToFile(String data, String fname) throws IOException
	{
		// This overload overwrites the file; the File overload appends.
		BufferedWriter bw = new BufferedWriter(new FileWriter(fname));
		try {
			bw.write(data);
			bw.flush();
		} finally {		
			bw.close();
		}
	}
	/**
	 * appends a data string to a specified file 
	 * 
	 * @param data the data 
	 * @param file the file reference
	 * @throws IOException 
	 */
	public static void stringToFile(String data, File file) throws IOException
	{
		// Opened in append mode, unlike the String overload.
		BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
		try {
			bw.write(data);
			bw.flush();
		} finally {		
			bw.close();
		}
	}
	/**
	 * converts a file to a string. 
	 * 
	 * @param fname the file name
	 * @throws IOException
	 */
	public static String fileToString(String fname) throws IOException
	{
		
		
		FileReader fr = new FileReader(fname);
		try {
			return readerToString(fr);
		} finally {
			fr.close();
		}
	}
	
	/**
	 * converts a file to a string. 
	 * 
	 * @param file the file reference
	 * @throws IOException
	 */
	public static String fileToString( File file ) throws IOException
	{
		FileReader fr = new FileReader(file);
		try {
			return readerToString(fr);
		} finally {
			fr.close();
		}
	}
	
	public static class FilterAction
	{
		
		String _token;
		Vector<String> _precede = null;
		Vector<String> _follow  = null;
		boolean _replace_line   = true;
			
		/**
		 * this class is used to store information about the filter.
		 * each token must be recognized, by initializing a filter
		 * action for it. Once a token is defined value may be set
		 * it can include tacking on lines before 
		 * or after, and whether tokenLine should replace the
		 * line and possibly if anything should follow.
		 * 
		 * @param tok line written in place of the matched token line.
		 */
		public FilterAction( String tok )
		{
			// This is the replacement line that gets written out, not the key. The map key is what
			// is matched.
			_token = tok;
		}
		
		public String getTokenLine()
		{
			return _token;
		}
		
		/**
		 * by default a token=value line in the file is replaced by
		 * the token line. This content can optionally be retained by 
		 * setting replaceLine to false.
		 * 
		 * @param onoff
		 */
		
		public void setReplaceLine(boolean onoff)
		{
			_replace_line = onoff;
		}
		
		public boolean getReplaceLine()
		{
			return _replace_line;
		}
		
		/**
		 * lines added here are written right before the
		 * token line.
		 * 
		 * @param line
		 */		
		
		public void appendPrecedeLine( String line )
		{
			if ( _precede == null )
			{
				_precede = new Vector<String>();
			}
			_precede.addElement(line);
		}
		
		public void insertPrecedeLine( String line )
		{
			if ( _precede == null )
			{
				_precede = new Vector<String>();
			}
			// Inserts at the front, so several inserts appear in reverse order of the calls.
			_precede.insertElementAt(line, 0);
		}
				
		public Vector<String> getPrecedeLines()
		{
			return _precede;
		}
		
		/**
		 * if anything has to be written after the current
		 * token line, do it here.
		 * @param line
		 */
		
		public void appendFollowLine( String line )
		{
			if ( _follow == null )
			{
				_follow = new Vector<String>();
			}
			_follow.addElement(line);
		}
		
		public void insertFollowLine( String line )
		{
			if ( _follow == null )
			{
				_follow = new Vector<String>();
			}
			// Inserts at the front, so several inserts appear in reverse order of the calls.
			_follow.insertElementAt(line, 0);
		}
		
		public Vector<String> getFollowLines()
		{
			return _follow;
		}
	}
	public static void copySingleFile(String file, String fromDir, String toDir) throws IOException {
			// The same relative name is used in both directories.
			File from = new File( fromDir, file );
			File to = new File( toDir, file );
			copyFile(from, to);
	}
}
