package com.talravio.dictionary.model.database;

/**
 * A user's own word as an entry of the translation index.
 */
public class DictionaryWord extends Article {

	public DictionaryWord(Database database, CustomArticle article, IWordSource wordSource) {
		super(database, article.getWord(), article.getSourceLanguage(),
				article.getDirection().getDst(), wordSource);
	}
}
