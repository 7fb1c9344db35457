package com.talravio.dictionary.model;

/**
 * A dictionary language. There is one instance per code, so languages compare with ==.
 */
public class Language {

	public static final Language ENGLISH = new Language("en", 0);

	private static final Language PORTUGUESE = new Language("pt", 1);

	private static final Language[] ALL = { ENGLISH, PORTUGUESE };

	private final String shortName;

	private final int sortingOrder;

	private Language(String shortName, int sortingOrder) {
		this.shortName = shortName;
		this.sortingOrder = sortingOrder;
	}

	/**
	 * Returns null for an unknown code.
	 */
	public static Language from(String code) {
		for (Language language : ALL) {
			if (language.shortName.equals(code)) {
				return language;
			}
		}
		return null;
	}

	public String getShortName() {
		return shortName;
	}

	/**
	 * Orders entries of equal spelling: English before the foreign language.
	 */
	public int getSortingOrder() {
		return sortingOrder;
	}

	@Override
	public String toString() {
		return shortName;
	}
}
