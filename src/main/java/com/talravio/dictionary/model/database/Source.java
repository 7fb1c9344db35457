package com.talravio.dictionary.model.database;

/**
 * A supplier of words for the translation index, cut into the buckets of a BucketScheme.
 */
public interface Source {

	/**
	 * The source's words that fall into the bucket, in sort order.
	 */
	Bucket createBucket(BucketDef bucketDef);
}
