package com.talravio.dictionary.model.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own words.
 */
public class DictionarySource implements Source {

	private final Database database;

	private final UserDictionary userDictionary;

	public DictionarySource(Database database, UserDictionary userDictionary) {
		this.database = database;
		this.userDictionary = userDictionary;
	}

	public IWordSource getWordSource() {
		return userDictionary;
	}

	@Override
	public Bucket createBucket(BucketDef bucketDef) {
		final List<CustomArticle> inBucket = new ArrayList<CustomArticle>();
		for (CustomArticle article : userDictionary.getArticles()) {
			if (bucketDef.contains(article.getNormalizedWord())) {
				inBucket.add(article);
			}
		}
		return new DictionaryBucket(database, userDictionary, bucketDef,
				inBucket.toArray(new CustomArticle[inBucket.size()]));
	}
}
