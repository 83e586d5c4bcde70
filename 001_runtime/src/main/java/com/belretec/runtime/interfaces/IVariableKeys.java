package com.belretec.runtime.interfaces;

/**
 * <p>
 * Contains the keys of some variables, that are used for persistence,
 * preference store etc.
 * </p>
 */
public interface IVariableKeys {

	/** preference store to WindHome */
	String PREF_WIND_HOME = "windHome";

}
