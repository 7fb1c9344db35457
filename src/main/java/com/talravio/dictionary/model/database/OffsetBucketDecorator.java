package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

/**
 * A bucket placed at an offset within a larger index: indexes here are those of the larger index.
 */
public class OffsetBucketDecorator extends Bucket {

	private final Bucket bucket;

	private final int offset;

	public OffsetBucketDecorator(Bucket bucket, int offset) {
		this.bucket = bucket;
		this.offset = offset;
	}

	@Override
	public int getWordCount() {
		return bucket.getWordCount();
	}

	@Override
	public Article wordAtIndex(int index) {
		return bucket.wordAtIndex(index - offset);
	}

	@Override
	public int indexOfWord(Query query) {
		final int index = bucket.indexOfWord(query);
		return index < 0 ? index : index + offset;
	}

	@Override
	public TranslationArticle translationAtIndex(int index) {
		return bucket.translationAtIndex(index - offset);
	}

	@Override
	public String conjugationAtIndex(int index) {
		return bucket.conjugationAtIndex(index - offset);
	}

	@Override
	public boolean hasTranslationAtIndex(int index) {
		return bucket.hasTranslationAtIndex(index - offset);
	}

	@Override
	public boolean hasConjugationAtIndex(int index) {
		return bucket.hasConjugationAtIndex(index - offset);
	}

	@Override
	public String toString() {
		return "OffsetBucketDecorator(" + bucket + " at " + offset + ")";
	}
}
