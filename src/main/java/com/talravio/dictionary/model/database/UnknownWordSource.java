package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

/**
 * The source of a word not tied to a dictionary. It matches any source in exact lookups.
 */
public class UnknownWordSource implements IWordSource {

	public static final UnknownWordSource INSTANCE = new UnknownWordSource();

	private UnknownWordSource() {
	}

	@Override
	public boolean isUserSource() {
		return false;
	}

	@Override
	public boolean contains(Language wordLanguage, Language translationLanguage, String word) {
		return false;
	}

	@Override
	public boolean isGoodOldBundledSource() {
		return false;
	}

	@Override
	public String getSourceId() {
		return "unknown";
	}

	@Override
	public boolean isUnknown() {
		return true;
	}
}
