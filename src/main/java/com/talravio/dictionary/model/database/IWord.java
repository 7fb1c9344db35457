package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;

/**
 * A word of one language, with the language it translates into and the source it comes from.
 */
public interface IWord {

	String getWord();

	/**
	 * The normalized form that indexes sort and search by.
	 */
	String getSearchWord();

	Language getSourceLanguage();

	Language getDestinationLanguage();

	Direction getDirection(Database database);

	/**
	 * A string form that Article.fromMemento reads back.
	 */
	String getMemento();

	String getFirstWord();

	IWord getFirstWordRef();

	IWord inOppositeLanguage();

	IWordSource getSource();
}
