/*
 * Static helpers that pass platform work to the standard library and a string utility: sorting a
 * range of an int array, normalizing search terms, and converting word mementos to and from UTF-8
 * URL-encoded text so they can go into URLs.
 */
package com.talravio.dictionary.model.platform;

import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

public class PlatformUtil {

	/**
	 * Sorts ascending in place, from inclusive to exclusive.
	 */
	public static void sort(int[] indices, int from, int to) {
		Arrays.sort(indices, from, to);
	}

	public static String normalize(String term) {
		return StringUtil.getSearchTerm(term);
	}

	public static String getURLEncodedMemento(IWord word) {
		try {
			// UTF-8 is always supported by Java, so the checked exception cannot happen and is
			// rethrown as an AssertionError.
			return URLEncoder.encode(word.getMemento(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	public static Article fromURLEncodedMemento(Database database, String encodedMemento) {
		try {
			return Article.fromMemento(database, URLDecoder.decode(encodedMemento, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
