package com.belretec.runtime.jni.profiler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public class WheelProfilerOutputHandler extends XMLProfilerOutputHandler {

	/**
	 * Static, so an open suite survives across writers and flushes until a closing entry clears
	 * it. Slots are [0] suite name, [1] measure kind, [2] closing value, [3] date and [4] time.
	 */
	private static String[] fEnclosingSuiteSpec = null;
	
	protected static String[] getEnclosingSuiteSpec(){
		return fEnclosingSuiteSpec;
	}
	
	protected static void setEnclosingSuiteSpec(String[] spec){
		fEnclosingSuiteSpec= spec;
	}
	
	/**
	 * Turns the colon-separated entries of one flush into testsuite, testclass and testcase
	 * elements. A new instance is made per encode call, but the suite spec and indent level are
	 * static and carry over.
	 */
	private class WheelXMLWriter {

		@Override
		public String toString() {
			return fBuffer.toString();
		}

		WheelXMLWriter() {
			fTestCases = new Hashtable<String, Hashtable<String, String>>();
			// This changes the outer handler's shared format, so after the first encode logged
			// values lose the three-digit padding set by the base constructor, e.g. 1.5 prints as
			// "1.5", not "1.500".
			fFormat.setMinimumFractionDigits(0);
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

		private void emptyElement(String elem) {
			indentLine();
			fBuffer.append("<");
			fBuffer.append(elem);
			fBuffer.append("/>");
		}

		private void newLine() {
			fBuffer.append("\n");
		}

		private void indentLine() {
			for (int i= 0; i < getLevel(); i++)
				fBuffer.append("\t");
		}

		/**
		 * The first entry carries suite info, the last describes the test class, and the entries
		 * in between are its test cases.
		 */
		void augment(List<String> arguments) throws IOException {
			boolean notOfInterest = false;
			
			// Early exit in case there is nothing to augment with...
			if (arguments == null || arguments.isEmpty())
				return;
			
			// The removals below change the caller's list. This array keeps the original first and
			// last entries for lookupSuite and the class lookup.
			String[] originalArguments = arguments.toArray(new String[arguments.size()]);

			// look up the enclosing test suite, if one is there
			// returns 0 in case no 1st or 2nd marker is found
			//         1 in case the 1st marker is found
			//         2 in case the 2nd marker is found
			short action = lookupSuite(originalArguments);
			
			// Get rid of the suite info in the first chunk of the input
			arguments.remove(0);
			
			// fist check whether an indeed valid description of a testclass can be found at all. 
			// Otherwise bail out.
			String[] lastArgumentSplit = originalArguments[originalArguments.length-1].split(":");
			String testClassXMLDescription = augmentTestClass(lastArgumentSplit);
			
			// A lone entry served as both suite info and class data, so nothing is left for test
			// cases.
			if(testClassXMLDescription == null || arguments.size() == 0){
				notOfInterest = true;
			}
			
			// action found
			if (action==fcStartOfEnclosingSuiteFound){
				// The opening tag goes out before the class so the class nests inside the suite.
				// The level raised here stays raised across later flushes until the suite closes.
				String testSuiteXMLDescription = augmentTestSuite();
				assert testSuiteXMLDescription != null :
						"Wheel is broken, some root suite could not be determined!";
				startElement(testSuiteXMLDescription);
				newLine();
				// increase 
				incLevel();
			}
			
			if (!notOfInterest){
				// get rid of the interpreted class-data
				arguments.remove(arguments.size()-1);

				// start the current test class
				startElement(testClassXMLDescription);
				newLine();
			
				// walk through all elements
				Iterator<String> iter = arguments.iterator();
				while (iter.hasNext()) {
					augmentTestCase(iter.next());
				}
				
				// write out all test cases found into the xml file
				dumpTestCases();
				
				// finish the current class
				indentLine();
				incLevel();
				endElement("testclass");
				decLevel();
				newLine();
			}

		
			// decrease
			if(action==fcEndOfEnclosingSuiteFound){
				// Writes e.g. <time cpu-time="1.234"/>, with the kind taken from the opening entry
				// and the value from the closing one. It then resets level and spec so a later
				// flush can open a new suite.
				emptyElement("time " + fEnclosingSuiteSpec[1] + "=\"" + fEnclosingSuiteSpec[2] + "\"");
				newLine();
				decLevel();
				endElement("testsuite");
				newLine();
				
				clearLevel();
				setEnclosingSuiteSpec(null);
			}
		}

		/**
		 * Keeps "stop:<kind>:<name>:<value>:<date>:<time>" (6 fields) and "<memory
		 * kind>:<name>:<value>:<date>:<time>" (5 fields). Other entries, such as start, reset and
		 * sum, are ignored.
		 */
		private void augmentTestCase(Object testCase){
			if(!(testCase instanceof String))
				return;
			
			String logEntry = (String)testCase;
			boolean worthLooking = false;
			Hashtable<String, String> testCaseEntry = null;

			
			String[] contents = logEntry.split(":");
			String name = null;
			String measureType = null;
			
			if(contents[0].equals(fcMeasureTypeMemory) || 
					contents[0].equals(fcMeasureTypeMemoryDiff)){
				assert contents.length == 5: 
					"Something is wrong with the outputhandler, not all arguments found!";
				worthLooking = true;
				measureType = contents[0];
				name = contents[1];
			} else if(contents[0].equals("stop")){
				assert contents.length == 6: 
					"Something is wrong with the outputhandler, not all arguments found!";
				worthLooking = true;
				measureType = contents[1];
				name = contents[2];
			}
			
			// These are parsed before the filter, so every entry, even an ignored one, must end in
			// date and time fields.
			String date = augmentDate(contents[contents.length-2]);
			String time = augmentTime(contents[contents.length-1]);
			
			if(!worthLooking) return;
			
			String measurement = null;

			if(contents[0].equals(fcMeasureTypeMemory) ||
					contents[0].equals(fcMeasureTypeMemoryDiff)){
				measurement = contents[2];
			} else {
				measurement = contents[3];
			}
			
			// check whether there already is an entry for this type of measurment and this test case
			if(fTestCases.containsKey(name)){
				testCaseEntry=fTestCases.get(name);
			} else {
				testCaseEntry=new Hashtable<String,String>();
			}
			
			// Entries with the same name merge: each measure kind keeps its own key, while date
			// and time are overwritten by the latest entry.
			testCaseEntry.put(measureType, measurement);
			testCaseEntry.put(fcDateKey, date);
			testCaseEntry.put(fcTimeKey, time);
			
			// add the measurement
			fTestCases.put(name, testCaseEntry);
		}
		
		/**
		 * After a leading "stop" is dropped, at least five fields are needed: kind, name, value,
		 * date and time. E.g. "stop:cpu-time:Foo:1.5:yyyy-5-7:9-3-12" gives name="Foo"
		 * cpu-time="1.5" date="yyyy-05-07" time="09:03:12".
		 */
		private String augmentTestClass(String[] fromMeasurement) {
			String toBeReturned = null;
			String[] withOutUnused = null;
			int length;
			
			if (fromMeasurement.length==0) return toBeReturned;

			length = fromMeasurement.length;
			if(fromMeasurement[0].equals("stop"))
				length--;
			withOutUnused = new String[length];
	
			if(fromMeasurement[0].equals("stop"))
				System.arraycopy(fromMeasurement, 1, withOutUnused, 0, length);
			else
				System.arraycopy(fromMeasurement, 0, withOutUnused, 0, length);
			
			// uses 5 arguments of arguments to separate all arguments repectively into 
			// kind = the kind of measurement
			// name = what is the test class name
			// measuredValue = what is the actual measurement
			// date
			// time
			String kind = withOutUnused[0];
			String name = withOutUnused[1];
			String measuredValue = withOutUnused[2];
			String date = augmentDate(withOutUnused[3]);
			String time = augmentTime(withOutUnused[4]);

			// Now write an XML description of the test class run
			toBeReturned = ("testclass name=\""+name+"\"");
			toBeReturned = toBeReturned+" "+
				kind+"=\""+measuredValue+"\" "+
				fcDateKey+"=\""+date+"\" "+
				fcTimeKey+"=\""+time+"\"";

			return toBeReturned;
		}
		
		/**
		 * The host attribute is left out when the local host name cannot be resolved. Spec slots 3
		 * and 4 were already normalized by lookupSuite.
		 */
		private String augmentTestSuite(){
			String toBeReturned = null;
			String host="";
			
			if(lookupHostName()!= null)
				host = " host=\"" + lookupHostName() +"\""; 
			
			toBeReturned = "testsuite name=\""+
				fEnclosingSuiteSpec[0]+"\" "+
				host+" "+
				fcDateKey+"=\""+fEnclosingSuiteSpec[3]+"\" "+
				fcTimeKey+"=\""+fEnclosingSuiteSpec[4]+"\"";
			
			return toBeReturned;
		}
		
		/**
		 * Turns currentTime's "H-M-S" into "HH:MM:SS", e.g. "9-3-12" becomes "09:03:12". Returns
		 * null when there is no dash.
		 */
		private String augmentTime(String time){
			String[] members = time.split("-");
			
			if(members.length<2) return null;
			//	prepend a zero to single-digit members, e.g. xx-5-x becomes xx:05:0x
			for(int i = 0;i<members.length;i++){
				if(members[i].length()==1){
					members[i]="0"+members[i];
				}
			}
			
			return members[0]+":"+members[1]+":"+members[2];
		}

		/**
		 * Pads month and day but not the year.
		 */
		private String augmentDate(String date){
			String[] members = date.split("-");
			
			if(members.length<2) return null;
			//	prepend a zero to single-digit month and day, e.g. xxxx-5-x becomes xxxx-05-0x
			for(int i = 1;i<members.length;i++){
				if(members[i].length()==1){
					members[i]="0"+members[i];
				}
			}
			
			return members[0]+"-"+members[1]+"-"+members[2];
		}
		
		/**
		 * Hashtable enumeration order is unspecified, so test cases do not come out in logging
		 * order. Attribute order within each element is fixed.
		 */
		private void dumpTestCases(){
			Enumeration<String> keys = fTestCases.keys();
			
			while(keys.hasMoreElements()){
				String name = null;
				String testCaseDesc = null;
			
				name = keys.nextElement();
				Hashtable<String,String> testCase = fTestCases.get(name);
				
				if(testCase == null)
					return;

				testCaseDesc = " name=\""+name+"\"";
				if(testCase.containsKey(fcMeasureTypeCPUTime))
					testCaseDesc = testCaseDesc+" "+fcMeasureTypeCPUTime+"=\""+testCase.get(fcMeasureTypeCPUTime)+"\"";
				if(testCase.containsKey(fcMeasureTypeRealTime))
					testCaseDesc = testCaseDesc+" "+fcMeasureTypeRealTime+"=\""+testCase.get(fcMeasureTypeRealTime)+"\"";
				if(testCase.containsKey(fcMeasureTypeMemory))
					testCaseDesc = testCaseDesc+" "+fcMeasureTypeMemory+"=\""+testCase.get(fcMeasureTypeMemory)+"\"";
				if(testCase.containsKey(fcMeasureTypeMemoryDiff))
					testCaseDesc = testCaseDesc+" "+fcMeasureTypeMemoryDiff+"=\""+testCase.get(fcMeasureTypeMemoryDiff)+"\"";
				if(testCase.containsKey(fcDateKey))
					testCaseDesc = testCaseDesc+" "+fcDateKey+"=\""+testCase.get(fcDateKey)+"\"";
				if(testCase.containsKey(fcTimeKey))
					testCaseDesc = testCaseDesc+" "+fcTimeKey+"=\""+testCase.get(fcTimeKey)+"\"";

				
				// Test cases sit one level deeper than their testclass.
				incLevel();
				emptyElement("testcase"+testCaseDesc);
				newLine();
				decLevel();
			}
		}
		

		/*
		 * Walk through the array and look for the following two elements:
		 * 	1.	0:2:name:3:5           	is an entry that signalizes that this is the first entry
		 * 							   	of a enclosing suite. So, the name would be name and
		 * 							   	date would be 3 and time 5.
		 * 	2. 							last array entry contains clock time and name of the
		 * 							   	enclosing test suite.
		 * if the 1st is found, fEnclosingSuiteSpec gets initialized
		 * if the 2nd is found, the clock time gets extracted into fEnclosingSuiteSpec
		 *                      
		 * 	@return	0:	no indication found for enclosing test suite
		 * 			1:	if first element of an enclosing test suite was found
		 * 			2: 	if closing clause of an enclosing test suite was found
		 */
		private short lookupSuite(Object[] tags){
			short returnValue = fcNoEnclosingSuiteFound;

			int size = tags.length;
			
			if(size==0)
				return returnValue;

			// When a suite is open, the closing branch below writes slot 2 into this same shared
			// array.
			String[] enclosingSuiteSpec = getEnclosingSuiteSpec();
			String[] firstArgument = ((String)tags[0]).split(":");
			String[] lastArgument;
			
			// a single argument is covered both as first and last one
			if(size==1)
				lastArgument=firstArgument;
			else
				lastArgument = ((String)tags[size-1]).split(":");
			
			/*
			 * check for cyclic entries. Cyclic entries can serve as suite delimiters and hence we need to
			 * make sure that these entries are not treated as strings, but really as zero, since there's
			 * no suite info present when using these commands
			 */
			if((firstArgument.length>0 && (firstArgument[0].equals(fcMeasureTypeMemory) || firstArgument[0].equals(fcMeasureTypeMemoryDiff))
						&& enclosingSuiteSpec == null) ||
					(lastArgument.length>0 && (lastArgument[0].equals(fcMeasureTypeMemory) || lastArgument[0].equals(fcMeasureTypeMemoryDiff))
						&& enclosingSuiteSpec != null))
				return returnValue;
			
			// Only a first and last entry with different names in field 2, or a lone entry, can
			// open or close a suite. Otherwise the whole list belongs to one class.
			if( (firstArgument.length > 2 && lastArgument.length>2 
					&& !firstArgument[2].equals(lastArgument[2])) 
					|| size==1){

				// look at first argument and check whether it contains the name of a
				// enclosing test suite, as indicated by 2 given times
				// we can determine whether the tag is in the first found-element
				// by checking whether there's a bit more information given than just
				// class name
				if( (firstArgument.length > 4) && (enclosingSuiteSpec == null) ){
					// handle final arrangements
					returnValue = fcStartOfEnclosingSuiteFound;
					
					// Slot 2 stays null until a closing entry supplies it, and augment reads it
					// only for action 2.
					String[] suiteSpec = new String[5];
					suiteSpec[0] = firstArgument[2];
					suiteSpec[1] = firstArgument[1];
					suiteSpec[3] = augmentDate(firstArgument[3]);
					suiteSpec[4] = augmentTime(firstArgument[4]);
					setEnclosingSuiteSpec(suiteSpec);
				} else {
					// at the upper half of the testsuite
					// Now check whether the last position closes the enclosing suite,
					// i.e. it carries enough elements and names the same suite as
					// the enclosingSuiteSpec guide-array
					if( (enclosingSuiteSpec != null) &&
							((lastArgument.length>3) &&
							(lastArgument[2].equals(enclosingSuiteSpec[0])))
							) {
						returnValue=fcEndOfEnclosingSuiteFound;
						// Takes the closing entry's measured value, e.g. "1.234" from
						// "stop:cpu-time:Suite:1.234:...".
						enclosingSuiteSpec[2] = lastArgument[3];
						setEnclosingSuiteSpec(enclosingSuiteSpec);
					}
				}
			}
			
			return returnValue;
			
		}
		
		private String lookupHostName(){
			try {
				InetAddress addr = InetAddress.getLocalHost();
				return addr.getHostName();
			} catch (UnknownHostException e) {
				return null;
			}
		}

		private void writeHeader() {
			if (fBuffer == null)
				return;
			fBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		}

		private StringBuffer fBuffer= new StringBuffer();
		private final static short fcNoEnclosingSuiteFound = 0x0;
		private final static short fcStartOfEnclosingSuiteFound = 0x1;
		private final static short fcEndOfEnclosingSuiteFound = 0x2;
		private Hashtable<String,Hashtable<String,String>> fTestCases=null;
		private final static String fcMeasureTypeCPUTime = "cpu-time";
		private final static String fcMeasureTypeRealTime = "real-time";
		private final static String fcMeasureTypeMemory = "usedMemory";
		private final static String fcMeasureTypeMemoryDiff = "diffMemory";
		private final static String fcDateKey = "date";
		private final static String fcTimeKey = "time";
		
	}

	/**
	 * The message is expected to carry kind and name, e.g. "usedMemory:Foo", so the entry has the
	 * five fields augmentTestCase checks.
	 */
	@Override
	public void logMemoryUsage(String message, long value){
		String[] now = currentTime();
		if (message != null)
			fLogMessages.add(message + ":" + value + ":" + now[0] + ":" + now[1]);
	}

	@Override
	public void logMemoryDiff(String message, long value) {
		String[] now = currentTime();
		if (message != null)
			fLogMessages.add(message + ":" + value + ":" + now[0] + ":" + now[1]);
	}
	
	/**
	 * The message should be "<kind>:<name>" so the entry has the six fields augmentTestCase
	 * checks.
	 */
	@Override
	public void logStop(String message, double duration){
		String[] now = currentTime();
		if (message != null)
			fLogMessages.add("stop:" + message + ":" + fFormat.format(duration)+":"+now[0]+":"+now[1]);
	}

	@Override
	public void logSum(String message, double sum){
		String[] now = currentTime();
		if (message != null)
			fLogMessages.add("sum:" + message + ":" + fFormat.format(sum)+":"+now[0]+":"+now[1]);
	}

	@Override
	public void logStart(String message){
		String[] now = currentTime();
		if (message != null)
			fLogMessages.add("start:" + message+":"+now[0]+":"+now[1]);
	}
	
	@Override
	public void logReset(String message){
		String[] now = currentTime();
		if (message != null)
			fLogMessages.add("reset:" + message+":"+now[0]+":"+now[1]);
	}
	
	@Override
	protected synchronized String encode(List<String> args, boolean withHeader) throws IOException {
		WheelXMLWriter writer= new WheelXMLWriter();
		writer.initXMLWriter(withHeader);
		writer.augment(args);
		return writer.toString();
	}

	/**
	 * Returns unpadded {"Y-M-D", "H-M-S"}, dash-separated because ':' already separates entry
	 * fields. Calendar months are zero-based, hence the +1.
	 */
	private String[] currentTime(){
		String[] toBeReturned=new String[2];
		Calendar now = Calendar.getInstance();
		Integer year = now.get(Calendar.YEAR);	   
		Integer month = now.get(Calendar.MONTH)+1;   	    
		Integer day = now.get(Calendar.DAY_OF_MONTH);
		Integer hour = now.get(Calendar.HOUR_OF_DAY);
		Integer minute = now.get(Calendar.MINUTE);
		Integer second = now.get(Calendar.SECOND);
		
		toBeReturned[0]=year+"-"+month+"-"+day;
		toBeReturned[1]=hour+"-"+minute+"-"+second;
		return toBeReturned;
	}
	
}
