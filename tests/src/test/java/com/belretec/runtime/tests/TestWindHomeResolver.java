package com.belretec.runtime.tests;

import com.belretec.runtime.variables.AbstractDynamicVariableResolver;

import java.util.HashMap;
import java.util.Map;

/** The test bundle's WIND_HOME resolver, contributed as dynamic variable "wind". */
public class TestWindHomeResolver extends AbstractDynamicVariableResolver {

	/** The environment this resolver sees. */
	public static final Map<String, String> ENV = new HashMap<>();

	@Override
	protected String getBundleId() {
		return "com.belretec.runtime.tests";
	}

	@Override
	protected String getEnv(String property) {
		return ENV.get(property);
	}
}
