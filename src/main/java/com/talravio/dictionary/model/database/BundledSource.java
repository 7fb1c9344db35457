package com.talravio.dictionary.model.database;

/**
 * The bundled words: each bucket is a window onto the sorted master bucket, whose bounds are found
 * by binary search (the buckets file is not read).
 */
public class BundledSource implements Source {

	private final BundledMasterBucket masterBucket;

	public BundledSource(BundledWordSource wordSource, BundledMasterBucket masterBucket,
			BucketScheme bucketScheme, PageFile bucketsFile) {
		this.masterBucket = masterBucket;
	}

	@Override
	public Bucket createBucket(BucketDef bucketDef) {
		return masterBucket.split(bucketDef.getStart(), bucketDef.getEnd());
	}
}
