package com.valvatia;

/**
 * The configuration, read from the Java system properties (<code>-D...</code>, or <code>ANT_OPTS</code> under Ant).
 */
public final class BSConfig {
	private BSConfig() {
	}

	public static String getProperty(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	/**
	 * @return true when the property is "true" in any case, the default when it is not set
	 */
	public static boolean getPropertyBoolean(String name, boolean defaultValue) {
		String value = System.getProperty(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
