/*
 * Static string helpers for search keys, null handling, byte-order marks and joining.
 */
package com.talravio.android.dictionary.util;

import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern MARKS = Pattern.compile("\\p{M}+");

	/**
	 * The form words are sorted and searched by: lower case without accents, e.g. "Ação" gives
	 * "acao".
	 */
	public static String getSearchTerm(String term) {
		final String decomposed = Normalizer.normalize(term, Normalizer.Form.NFD);
		// NFD splits a letter such as "ç" into "c" plus a combining mark, which the pattern then
		// removes. Locale.ENGLISH keeps the lower-casing the same on every device locale.
		return MARKS.matcher(decomposed).replaceAll("").toLowerCase(Locale.ENGLISH);
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String stripUnicodeBOM(String s) {
		// The length check keeps charAt from throwing on an empty string, and only one leading
		// mark is removed.
		return s.length() > 0 && s.charAt(0) == '\uFEFF' ? s.substring(1) : s;
	}

	public static String join(String separator, List<String> items) {
		final StringBuilder result = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			// The separator goes only between items, so an empty list gives "".
			if (i > 0) {
				result.append(separator);
			}
			result.append(items.get(i));
		}
		return result.toString();
	}
}
