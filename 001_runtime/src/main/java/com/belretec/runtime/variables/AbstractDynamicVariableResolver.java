package com.belretec.runtime.variables;

import com.belretec.runtime.activator.WRRuntimePlugin;
import com.belretec.runtime.interfaces.IVariableKeys;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.CodeSource;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

/**
 * Abstract dynamic variable resolver that returns the location of the WIND_HOME
 * variable. The usable plugin is determined by the appropriate sub-class.
 * 
 * <p>
 * The following variable can be resolved by this resolver:
 * <ul>
 * <li>WIND_HOME</li>
 * </ul>
 * </p>
 */
public abstract class AbstractDynamicVariableResolver 
	implements IDynamicVariableResolver
{

	/**
	 * Only the instance scope is searched for the windHome preference.
	 */
	private static final IScopeContext[] PREF_SCOPES = new IScopeContext[] { InstanceScope.INSTANCE };

	/**
	 * Returns to which plugin that sub-class was registered to.
	 * 
	 * @return The response depends on the responding sub-class.
	 */
	protected abstract String getBundleId();
	
	/**
	 * Resolves the variable with a given argument
	 * 
	 * @param variable The variable to be resolved. The name of this varible
	 * should equal what was passed to extension point dynamicVariables via
	 * attribute 'name'.
	 * @param argument The argument with which the variable is to be resolved.
	 * @return If the variable is to be resolved by this resolver and
	 * its argument is supported as well, the value of resolving that variable
	 * will be returned.
	 * Otherwise, null is returned.
	 * @see org.eclipse.core.variables.IDynamicVariableResolver#resolveValue(org.eclipse.core.variables.IDynamicVariable,
	 *      java.lang.String)
	 */
	public String resolveValue(IDynamicVariable variable, String argument)
			throws CoreException
	{
		// Only the argument is checked, not the variable; any argument other than WIND_HOME
		// resolves to null.
		if("WIND_HOME".equals(argument))
		{
			return resolveWindHome();
		}
		return null;
	}

	/**
	 * Order: system property, then the WIND_HOME environment variable unless
	 * WIND_PREFERRED_PACKAGES marks wrenv, then preferences, then a walk up from this class's code
	 * location. Under wrenv the environment value is used when it equals the found path or when
	 * nothing was found.
	 */
	private String resolveWindHome()
	{
		String origin = null;
		boolean wrenvDetected = false;
		String value = System.getProperty("WIND_HOME");
		if(value != null)
		{
			origin = "System Property";
		}

		if(value == null)
		{
			// Check to see if wrenv is being used.
			if(getEnv("WIND_PREFERRED_PACKAGES") != null)
			{
				// We're using wrenv.
				wrenvDetected = true;
			}
			else
			{
				value = getEnv("WIND_HOME");
				if(value != null)
				{
					origin = "Environment";
				}
			}
		}
		
		// Check in the User Preferences
		if(value == null)
		{
			value = Platform.getPreferencesService().getString(WRRuntimePlugin.PLUGIN_ID,
					IVariableKeys.PREF_WIND_HOME, null, PREF_SCOPES);
			if(value != null)
			{
				origin = "Preferences";
			}
		}
		
		// Check in the installation directory
		if(value == null)
		{
			CodeSource source = this.getClass().getProtectionDomain().getCodeSource();
			if(source != null)
			{
				URL location;
				try
				{
					location = source.getLocation();
					// The URL file part is percent-encoded, for example a space as %20, so it is
					// decoded before being used as a file path.
					String file = URLDecoder.decode(location.getFile(), "UTF-8");
					File cur = new File(file);
					// The walk stops at the first directory, starting with the code location
					// itself, that contains workbench-4. Passing the root leaves cur null and
					// value unset.
					while(cur != null && !new File(cur, "workbench-4").exists())
					{
						cur = cur.getParentFile();
					}
					if(cur != null)
					{
						value = cur.getAbsolutePath();
					}

				}
				catch (IOException e)
				{ // ignore
				}
			}
			if(value != null)
			{
				origin = "Directory Walk";
			}
		}
				
		if(wrenvDetected && getEnv("WIND_HOME") != null)
		{
			if(value != null)
			{
				IPath detectedHome = new Path(value);
				IPath envHome = new Path(getEnv("WIND_HOME"));
				if(detectedHome.equals(envHome))
				{
					// The paths are equal, so the environment string replaces the detected value
					// with the same location, spelled as in the environment.
					value = getEnv("WIND_HOME");
					origin = "Environment";
				}
			}
			else
			{
				// We detected wrenv, failed to find anything, so use WIND_HOME
				value = getEnv("WIND_HOME");
				origin = "Environment";
			}
		}
		// Set origin if found
		if(origin != null)
		{
			// This records where the value came from as a side effect. It is cleared when nothing
			// was found, so an earlier origin does not remain.
			System.setProperty("WIND_HOME_ORIGIN", origin);
		}
		else
		{
			System.clearProperty("WIND_HOME_ORIGIN");
		}
		
		return value;
	}
	
	/**
	 * gets an environment variable, in a manner that can be mocked by tests.
	 */
	protected abstract String getEnv(String property);

}
