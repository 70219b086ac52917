package com.valvatia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String helpers.
 */
public final class StringUtil {
	private StringUtil() {
	}

	/**
	 * @return true when <code>s</code> is null or ""
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Splits <code>s</code> at any of the <code>delimiters</code>, which are tokens too when
	 * <code>returnDelimiters</code> is true.
	 */
	public static String[] tokenize(String s, String delimiters, boolean returnDelimiters) {
		List<String> tokens = tokenizeToList(s, delimiters, returnDelimiters);
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * @see #tokenize(String, String, boolean)
	 */
	public static List<String> tokenizeToList(String s, String delimiters, boolean returnDelimiters) {
		List<String> tokens = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(s, delimiters, returnDelimiters);
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		return tokens;
	}

	public static String strcat(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}
}
