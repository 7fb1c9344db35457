package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

/**
 * Where a word comes from: the bundled dictionary, the user's own words or an unknown source.
 */
public interface IWordSource {

	boolean isUserSource();

	boolean contains(Language wordLanguage, Language translationLanguage, String word);

	/**
	 * True for the bundled dictionary, whose words keep the short "lang:word" memento.
	 */
	boolean isGoodOldBundledSource();

	/**
	 * The id in v2 mementos, as read by Database.getSource.
	 */
	String getSourceId();

	boolean isUnknown();
}
