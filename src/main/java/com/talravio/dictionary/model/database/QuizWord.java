package com.talravio.dictionary.model.database;

/**
 * A word drawn for the quiz: its index in the quiz index, the word and one translation of it.
 */
public class QuizWord {

	private final int index;

	private final String word;

	private final String translation;

	public QuizWord(int index, String word, String translation) {
		this.index = index;
		this.word = word;
		this.translation = translation;
	}

	public int getIndex() {
		return index;
	}

	public String getWord() {
		return word;
	}

	public String getTranslation() {
		return translation;
	}
}
