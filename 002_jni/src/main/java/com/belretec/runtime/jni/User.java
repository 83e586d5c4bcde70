package com.belretec.runtime.jni;

/**
 * unix user routines.
 */
public class User {

    /**
     * gets effective user id name
     * @param uid euid
     * @return the user name
     */
	public native static String getUserName( int uid );

    /**
     * gets the group id name
     * @param gid egid
     * @return the group name
     */
	public native static String getGroupName( int gid );


}
