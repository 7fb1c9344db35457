package com.talravio.dictionary.model.database;

/**
 * A word loaded into memory, with the bucket and index it was read from.
 */
public class MemoryWord {

	public final Bucket bucket;

	public final int index;

	public final Article word;

	public MemoryWord(Bucket bucket, int index, Article word) {
		this.bucket = bucket;
		this.index = index;
		this.word = word;
	}
}
