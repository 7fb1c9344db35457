package com.talravio.dictionary.model.database;

public interface DatabaseObserver {

	/**
	 * The indexes were rebuilt.
	 */
	void databaseUpdated();

	/**
	 * An own word was added or changed.
	 */
	void userWordUpdated(IWord word);
}
