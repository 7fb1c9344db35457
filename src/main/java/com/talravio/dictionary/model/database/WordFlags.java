package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

/**
 * The flag byte of a bundled word record: bit 0 clear for an English word, set for a word of the
 * foreign language.
 */
public class WordFlags {
	public static final int FOREIGN = 1;

	private final Language language;

	private WordFlags(Language language) {
		this.language = language;
	}

	public static WordFlags from(int flags) {
		return new WordFlags((flags & FOREIGN) != 0 ? Language.from("pt") : Language.ENGLISH);
	}

	public Language getLanguage() {
		return language;
	}
}
