/*
 * Looks up message texts by key in one resource bundle, loaded once at class initialisation; a
 * missing key throws MissingResourceException.
 */
package com.valvatia.anttasks;

import java.util.ResourceBundle;

/**
 * The messages of {@link Portlet168XML}, from <code>messages168.properties</code>.
 */
public class Messages168 {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.valvatia.anttasks.messages168");

	private Messages168() {
	}

	public static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}
}
