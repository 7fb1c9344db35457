package com.talravio.dictionary.model.database;

/**
 * Words addressed by position, 0 to getWordCount() - 1.
 */
public interface BasicIndex {

	int getWordCount();

	Article wordAtIndex(int index);
}
