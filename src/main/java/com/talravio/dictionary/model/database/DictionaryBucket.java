/*
 * Serves a sorted array of user-defined articles as a Bucket with lookup by normalized word. The
 * constructor sorts the given array in place with CustomArticle.COMPARATOR and keeps a parallel
 * array of normalized words for binary search. Each entry has a translation and no conjugation.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Arrays;

/**
 * A {@link Bucket} based on custom words.
 */
public class DictionaryBucket extends Bucket {

	private final BucketDef bucketDef;
	private final CustomArticle[] articles;
	private final String[] articleNormalizedTerms;
	private final Database database;
	private final IWordSource wordSource;

	public DictionaryBucket(Database database, IWordSource wordSource,
			BucketDef bucketDef, CustomArticle[] articles) {
		if(database == null) {
			throw new NullPointerException("database is null");
		}
		if(wordSource == null) {
			throw new NullPointerException("wordSource is null");
		}
		if(bucketDef == null) {
			throw new NullPointerException("bucketDef is null");
		}
		if(articles == null) {
			throw new NullPointerException("words is null");
		}
		// Arrays.sort reorders the caller's array, which this bucket keeps and shares. The binary
		// search in indexOfWord relies on this order putting the normalized words in ascending
		// String order.
		Arrays.sort(articles, CustomArticle.COMPARATOR);
		this.database = database;
		this.wordSource = wordSource;
		this.bucketDef = bucketDef;
		this.articles = articles;
		articleNormalizedTerms = mapArticlesToNormalizedTerms(articles);
	}

	private static String[] mapArticlesToNormalizedTerms(
			CustomArticle[] articles) {
		final String[] terms = new String[articles.length];
		for(int i = 0; i < articles.length; i++) {
			terms[i] = articles[i].getNormalizedWord();
		}
		return terms;
	}

	@Override
	public int indexOfWord(Query aQuery) {
		final String normalizedTerm = PlatformUtil.normalize(aQuery.word);
		int index = Arrays.binarySearch(articleNormalizedTerms,
				normalizedTerm);
		if(index < 0) {
			index = Math.min(-index - 1, getWordCount() - 1);
		}
		return index;
	}
	
	@Override
	public int getWordCount() {
		return articles.length;
	}

	@Override
	public Article wordAtIndex(int index) {
		if(index < 0) {
			throw new IllegalArgumentException(
					"index < 0: " + index + " in " + this);
		}
		if(index >= getWordCount()) {
			throw new IllegalArgumentException("index >= getWordCount(): "
					+ index + " >= " + getWordCount() + " in " + this);
		}
		// A new DictionaryWord wraps the article on every call.
		return new DictionaryWord(database, articles[index], wordSource);
	}
	
	@Override
	public String toString() {
		return "DictionaryBucket(" + bucketDef.description() + ")";
	}

	@Override
	public TranslationArticle translationAtIndex(int index) {
		// The stored CustomArticle serves as its own translation; there is no bounds check here.
		return articles[index];
	}

	@Override
	public String conjugationAtIndex(int index) {
		return null;
	}

	@Override
	public boolean hasTranslationAtIndex(int index) {
		return true;
	}

	@Override
	public boolean hasConjugationAtIndex(int index) {
		return false;
	}
	
}
