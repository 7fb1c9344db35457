package com.talravio.dictionary.model.database;

/**
 * One history of the database as an index: newest first, at most UserDatabase.HISTORY_LIMIT
 * words, stored in the user database. The words are read once and again after each change.
 */
public class HistoryIndex implements BasicIndex {

	private final Database database;

	private final HistoryType type;

	private Article[] words;

	public HistoryIndex(Database database, HistoryType type) {
		this.database = database;
		this.type = type;
	}

	/**
	 * A word added again moves to the top.
	 */
	public synchronized void add(IWord word) {
		database.getUserDatabase().addToHistory(type, word);
		words = null;
	}

	public synchronized void clear() {
		database.getUserDatabase().clearHistory(type);
		words = null;
	}

	private synchronized Article[] words() {
		if (words == null) {
			words = database.getUserDatabase().readHistory(type);
		}
		return words;
	}

	@Override
	public int getWordCount() {
		return words().length;
	}

	@Override
	public Article wordAtIndex(int index) {
		return words()[index];
	}
}
