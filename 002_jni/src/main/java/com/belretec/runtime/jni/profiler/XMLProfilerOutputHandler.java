/*
 * Collects profiler events as text lines and writes them out as XML. Each log method appends a
 * tagged line such as "stop:name:1.250" to fLogMessages; flush hands that list to encode, writes
 * the result to a file and then empties the list. encode serializes through the inner XMLWriter,
 * which nests elements recursively and indents them by the static fLevel counter, shared by every
 * instance and subclass, so each element must leave that counter where it found it. Subclasses can
 * override encode and the log methods to change the line format and the XML layout.
 */
package com.belretec.runtime.jni.profiler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class XMLProfilerOutputHandler implements IProfilerOutputHandler {

	/**
	 * Builds one XML document in its own buffer; it takes its indentation depth from the outer
	 * class's static level, not from state of its own.
	 */
	private class XMLWriter {

		@Override
		public String toString() {
			return fBuffer.toString();
		}
		XMLWriter() {
		}

		void initXMLWriter(boolean withHeader) {
			fBuffer.setLength(0);
			if (withHeader) {
				writeHeader();
			}
		}

		private void startElement(String elem) {
			indentLine();
			fBuffer.append("<");
			fBuffer.append(elem);
			fBuffer.append(">");
		}

		private void endElement(String elem) {
			fBuffer.append("</");
			fBuffer.append(elem);
			fBuffer.append(">");
		}

		private void newLine() {
			fBuffer.append("\n");
		}

		private void indentLine() {
			for (int i= 0; i < getLevel(); i++)
				fBuffer.append("\t");
		}

		/**
		 * Escapes only '<' and '&', so "a<b&c" becomes "a&lt;b&amp;c"; other characters, quotes
		 * included, are copied unchanged.
		 */
		private void chardata(String text) {
			int length= text.length();
			for (int i= 0; i < length; i++) {
				char c= text.charAt(i);
				switch (c) {
					case '<' :
						fBuffer.append("&lt;");
						break;
					case '&' :
						fBuffer.append("&amp;");
						break;
					default :
						fBuffer.append(c);
						break;
				}
			}
		}

		private void write(String text) {
			fBuffer.append(text);
		}

		/**
		 * A list of one string "a" at level 0 traces to "<list>\n\t<string>a</string>\n</list>\n".
		 * A null value, or any type not handled here, reaches the final branch and throws.
		 */
		void writeObject(Object what) throws IOException {
			if (what instanceof String) {
				startElement("string");
				chardata(what.toString());
				endElement("string");
				newLine();
			} else if (what instanceof Integer) {
				startElement("int");
				write(what.toString());
				endElement("int");
				newLine();
			} else if (what instanceof Boolean) {
				startElement("bool");
				write(((Boolean) what).booleanValue() ? "true" : "false");
				endElement("bool");
				newLine();
			} else if (what instanceof Double || what instanceof Float) {
				startElement("double");
				write(what.toString());
				endElement("double");
				newLine();
			} else if (what instanceof List<?>) {
				startElement("list");
				newLine();
				List<?> list= (List<?>) what;
				Iterator<?> iter= list.iterator();
				while (iter.hasNext()) {
					// Raising the level only around each child keeps the closing list tag at the
					// list's own depth.
					incLevel();
					writeObject(iter.next());
					decLevel();
				}
				indentLine();
				endElement("list");
				newLine();
			} else if (what instanceof Map<?, ?>) {
				startElement("map");
				newLine();
				Map<?, ?> map= (Map<?, ?>) what;
				Iterator<?> iter= map.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<?, ?> entry= (Map.Entry<?, ?>) iter.next();
					Object nextkey= entry.getKey();
					Object nextval= entry.getValue();

					// The key is wrapped in a key element two levels deep, and the value follows
					// as a sibling one level in, with no element around it.
					incLevel();
					startElement("key");
					newLine();
					incLevel();
					writeObject(nextkey);
					decLevel();
					indentLine();
					endElement("key");
					decLevel();
					newLine();

					incLevel();
					writeObject(nextval);
					decLevel();
				}
				indentLine();
				endElement("map");
				newLine();
			} else {
				throw new IOException("XML encoding failed: cannot serialize object " + what);
			}
		}

		private void writeHeader() {
			if (fBuffer == null)
				return;
			fBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		}

		private StringBuffer fBuffer= new StringBuffer();
	}

	/**
	 * Static, so concurrent encoding in two handlers shares one indentation depth.
	 */
	private static int fLevel = 0;
	ArrayList<String> fLogMessages;
	DecimalFormat fFormat= new DecimalFormat();
	private String fSaveLocation;
	
	protected static void incLevel(){
		fLevel++;
	}

	protected static void decLevel(){
		fLevel--;
	}
	
	protected static void clearLevel(){
		fLevel=0;
	}
	
	protected static int getLevel(){
		return fLevel;
	}

	@Override
	public void logStop(String message, double duration) {
		if (message != null) {
			fLogMessages.add("stop:" + message + ":" + fFormat.format(duration));
		}
	}

	@Override
	public void logSum(String message, double sum) {
		if (message != null)
			fLogMessages.add("sum:" + message + ":" + fFormat.format(sum));
	}

	@Override
	public void logStart(String message) {
		if (message != null)
			fLogMessages.add("start:" + message);
	}

	@Override
	public void logReset(String message) {
		if (message != null)
			fLogMessages.add("reset:" + message);
	}

	@Override
	public void logMemoryUsage(String message, long value) {
		if (message != null)
			fLogMessages.add(message + " " + value);
	}

	@Override
	public void logMemoryDiff(String message, long value) {
		if (message != null)
			fLogMessages.add(message + " " + value);
	}
	
	/**
	 * A null fileName falls back to the location picked in the constructor. On an IOException the
	 * error is printed and the messages are kept, because clearing happens only after a successful
	 * write.
	 */
	@Override
	public void flush(boolean appendToExisting, String fileName) {
		try {
			FileWriter fileWriter=null;
			boolean withHeader = true;

			File outputFile;
			
			if (fileName == null)
				outputFile= new File(fSaveLocation);
			else
				outputFile= new File(fileName);

			// The XML header is left out only when appending to an existing file, so appending does
			// not repeat it.
			if(outputFile.exists()){
				withHeader=!appendToExisting;
				fileWriter= new FileWriter(outputFile, appendToExisting);
			} else {
				fileWriter= new FileWriter(outputFile);
			}
			try {
				String stream = encode(fLogMessages, withHeader);
				fileWriter.write(stream);
				fileWriter.flush();
			} finally {
				fileWriter.close();
			}
			fLogMessages.clear();
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	/**
	 * Synchronized so that calls on one handler do not interleave their changes to the shared
	 * level.
	 */
	protected synchronized String encode(List<String> args, boolean withHeader) throws IOException {
		XMLWriter writer= new XMLWriter();
		writer.initXMLWriter(withHeader);
		writer.writeObject(args);
		return writer.toString();
	}

	public XMLProfilerOutputHandler() {
		// Fixes three fraction digits, so a duration of 1.25 is logged as 1.250 where the default
		// locale uses a decimal point.
		fFormat.setMinimumFractionDigits(3);
		fFormat.setMaximumFractionDigits(3);
		fLogMessages = new ArrayList<String>();
		
		// The PROFILER_LOG_FILE system property, if set, overrides the default file in the
		// temporary directory.
		String loggerFile = System.getProperty("PROFILER_LOG_FILE");
		
		if (loggerFile != null){
			fSaveLocation = loggerFile;
		}
		else{ 
			String tmpDir = System.getProperties().getProperty("java.io.tmpdir");
			fSaveLocation = tmpDir + File.separator + "xxx.log";
		}
	}
}
