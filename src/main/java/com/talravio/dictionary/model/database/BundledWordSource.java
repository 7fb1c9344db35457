package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

/**
 * The bundled dictionary as a word source. Database hands it the current master buckets.
 */
public class BundledWordSource implements IWordSource {

	private BundledMasterBucket translationMasterBucket;

	private BundledMasterBucket conjugationMasterBucket;

	public void setMasterBuckets(BundledMasterBucket translationMasterBucket,
			BundledMasterBucket conjugationMasterBucket) {
		this.translationMasterBucket = translationMasterBucket;
		this.conjugationMasterBucket = conjugationMasterBucket;
	}

	@Override
	public boolean isUserSource() {
		return false;
	}

	@Override
	public boolean contains(Language wordLanguage, Language translationLanguage, String word) {
		return translationMasterBucket.contains(wordLanguage, translationLanguage, word)
				|| conjugationMasterBucket.contains(wordLanguage, translationLanguage, word);
	}

	@Override
	public boolean isGoodOldBundledSource() {
		return true;
	}

	@Override
	public String getSourceId() {
		return "bundled";
	}

	@Override
	public boolean isUnknown() {
		return false;
	}
}
