package com.belretec.runtime.jni;

import com.belretec.runtime.jni.activator.WRRuntimeJniPlugin;

public final class Env {
	public final static  String HKEY_LOCAL_MACHINE = "HKEY_LOCAL_MACHINE";
	public final static String HKEY_CURRENT_USER = "HKEY_CURRENT_USER";
		
	private final static String REG_VALUE_TYPE_DWORD = "REG_DWORD";
	private final static String REG_VALUE_TYPE_SZ = "REG_SZ";	
	
	/**
	 * Base keys are matched with case-sensitive equals. A null or any other hkey makes the
	 * registry methods return false.
	 */
	private final static String[] validHKeys = {
		HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE 
	};
	
	/**
	 * Every type listed here needs its own branch in setWinRegistryKey, or it falls through to
	 * false.
	 */
	private final static String[] valueRegTypes = {
		REG_VALUE_TYPE_DWORD, REG_VALUE_TYPE_SZ
	};
	/*
	 * check environment variable. If it's not NULL then set it both
	 * in Java's System and the operating system. 
	 * 
	 * @return boolean true = system property exists, otherwise false.
	 */
	public static boolean checkEnvVar( String prop, String defVal )
	{
		// Returns true only when the system property was already set. A value taken from the OS
		// environment or from defVal still yields false.
		boolean ret = false;
		String val = System.getProperty(prop);
		if ( val == null ) 
		{
			val = getEnv(prop);
			// An empty OS value counts as unset. With a null defVal, the empty string is still
			// written back below.
			if ( val == null || val.equals("") )
			{
				if ( defVal != null )
				{
					WRRuntimeJniPlugin.getDefault().logError( prop+" is not set!", null );
					val = defVal;
				}
			}
		}
		else
		{
			ret = true;
		}
		
		// Whichever value won is written to both the OS environment and the system properties, so
		// native code and Java see the same value. Nothing is written when no value was found at
		// all.
		if ( val != null )
		{
			setEnv(prop, val);
			System.setProperty(prop, val);
		}
		return ret;
	}
	

	/**
	 * get an environment variable
	 * @param s variable name
	 * @return	variable value or null if Not Found
	 */
	public static String getEnv(String s)
	{
		String r = getEnvN( s );
		// The native side reports a missing variable with this sentinel, so a variable whose value
		// is literally the sentinel also reads as null.
		return ( r.equals("__ENV_NULL__") ) ? null :  r;
	}


	/**
	 * sets environment variable to a specified value
	 * 
	 * @param name - variable name
	 * @param value - variable value
	 * 
	 * @return native result code
	 */
	public native static int setEnv( String name, String value );
	private native static String getEnvN( String s );
    public native static String getWin32RegHKLM(String subKey, String valueName);
    public native static String getWin32RegHKCU(String subKey, String valueName);    

	/**
	 * sets a string registry key.
	 * 
	 * @param hkey base hkey node: HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE
	 * @param key path to associated key, the last segment is the value name
	 * @param value string value to set key to
	 * @return true on success, false on non-Windows systems or invalid arguments
	 */
	
	public static boolean setWindRegistryKeyString(String hkey, String key, String value)
	{
		return setWinRegistryKey( hkey, key, value, REG_VALUE_TYPE_SZ  );		
	}
	/**
	 * sets a registry value
	 * 
	 * @param hkey base hkey node: HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE
	 * @param key path to associated key, the last segment is the value name
	 * @param value value to set key too, -1 is used if null
	 * @return true on success, false on non-Windows systems or invalid arguments
	 */
	
	public static boolean setWindRegistryKeyDouble(String hkey, String key, Long value)
	{
		
		// A null value is stored as -1.
		return setWinRegistryKey( hkey, key, value, REG_VALUE_TYPE_DWORD  );
		
	}
	/**
	 * deletes a node under the registry
	 * @param hkey base key: HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE
	 * @param path path of key to delete, slashes support to dig down.
	 * @return true if it was deleted, false if not existed or errors
	 */

	public static boolean deleteRegistryNode(String hkey, String path)
	{
		//error checking
		
		if(!System.getProperty("os.name").toLowerCase().startsWith("win"))
		{
			return false;
		}
		
		if(hkey == null || path == null)
		{
			return false;
		}
		boolean isSupportedHKey = false;
		
		for(int i = 0; i < Env.validHKeys.length; i++)
		{
			if(Env.validHKeys[i].equals(hkey))
			{
				
				isSupportedHKey = true;
				break; 
				
			}
			
		}
		
		if(isSupportedHKey == false)
		{
			return false;
		}
		
		//i guess we're ok to try.
		 

		path = path.replace('/','\\'); //normalize
		
		// Example: "A/B/C" becomes parent "A\B" and name "C". A path without any separator is
		// rejected.
		int lastSlashIndex = path.lastIndexOf("\\");
		
		if(lastSlashIndex == -1)
		{
			return false;
		}
		
		return deleteRegistryNode(hkey,path.substring( 0, lastSlashIndex ), 
				path.substring( lastSlashIndex + 1, path.length() ));
		
	}
	
	/**
	 * validates the arguments and sets the registry value.
	 * @param hkey
	 * @param key
	 * @param value an object of type REG_SZ, REG_DWORD
	 * @param valueType string indicating value.
	 * @return
	 */
	
	private static boolean setWinRegistryKey(String hkey, String key, Object value, String valueType)
	{
		// Every non-Windows platform returns false here, before any native call.
		if(!System.getProperty("os.name").toLowerCase().startsWith("win"))
		{
			return false;
		}
		
		if(key == null)
		{
			return false;
		}
		
		boolean isSupportedHKey = false;
		
		for(int i = 0; i < Env.validHKeys.length; i++)
		{
			if(Env.validHKeys[i].equals(hkey))
			{
				
				isSupportedHKey = true;
				break; 
				
			}
			
		}
		
		if(isSupportedHKey == false)
		{
			return false;
		}
		
		//if valueType == null then type is considered REG_SZ
		
		if(valueType == null)
		{
			valueType = REG_VALUE_TYPE_SZ;
		}
		
	
		{
			boolean isSupportedValue = false;
			
			for(int i = 0; i < Env.valueRegTypes.length; i++)
			{
				if(Env.valueRegTypes[i].equals(valueType))
				{
					
					isSupportedValue = true;
					break; 
					
				}
				
			}
			
			if(isSupportedValue == false)
			{
				return false;
			}
		}			
		// The split is the same as in deleteRegistryNode: the part after the last separator is the
		// value name and the rest is the key path.
		key = key.replace('/','\\'); //normalize
		
		int lastSlashIndex = key.lastIndexOf("\\");

		if(lastSlashIndex == -1) //need at least one slash to proceed
		{
			return false;
		}	
		
		if(valueType.equals(REG_VALUE_TYPE_DWORD) ) 
		{
		
			long longValue = -1;
			
			if(value != null)
			{
				// For DWORD, value must be a Long. Any other type throws ClassCastException.
				longValue = ((Long)value).longValue();
			}
			
			return setRegistryKeyDWORD(hkey, key.substring( 0, lastSlashIndex ), key.substring( lastSlashIndex + 1,
					key.length() ), longValue
			);
		}
		else if(valueType.equals(REG_VALUE_TYPE_SZ))
		{
			// For REG_SZ, value must be a String or null.
			return setRegistryKeySZ(hkey, key.substring( 0, lastSlashIndex ), key.substring( lastSlashIndex + 1,
					key.length() ), (String)value
			);
			
		}

		// Only reached if a type passes the check above but has no branch here.
		return false;
	}
	
	private native static boolean deleteRegistryNode(String hkey, String path, String name);
	private native static boolean setRegistryKeySZ(String hkey, String path, String name, String value);
	private native static boolean setRegistryKeyDWORD(String hkey, String path, String name, long value);



}
