package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Cuts the sort order of normalized words into buckets at every prefix of up to depth characters
 * of Bucket.ORDER. For depth 1 the buckets are ^..0, 0..1, ..., z..$.
 */
public class BucketScheme {

	private final String[] boundaries;

	private final BucketDef[] bucketDefs;

	private BucketScheme(String[] boundaries) {
		this.boundaries = boundaries;
		bucketDefs = new BucketDef[boundaries.length + 1];
		for (int i = 0; i < bucketDefs.length; i++) {
			bucketDefs[i] = new BucketDef(i, i == 0 ? null : boundaries[i - 1],
					i == boundaries.length ? null : boundaries[i]);
		}
	}

	public static BucketScheme ofDepth(int depth) {
		final List<String> boundaries = new ArrayList<String>();
		addBoundaries(boundaries, "", depth);
		return new BucketScheme(boundaries.toArray(new String[boundaries.size()]));
	}

	/**
	 * Depth-first in ORDER, which yields the prefixes already sorted.
	 */
	private static void addBoundaries(List<String> boundaries, String prefix, int depth) {
		if (depth == 0) {
			return;
		}
		for (int i = 0; i < Bucket.ORDER.length(); i++) {
			final String boundary = prefix + Bucket.ORDER.charAt(i);
			boundaries.add(boundary);
			addBoundaries(boundaries, boundary, depth - 1);
		}
	}

	public BucketDef findBucket(Query query) {
		final int pos = Arrays.binarySearch(boundaries, query.normalized);
		return bucketDefs[pos >= 0 ? pos + 1 : -pos - 1];
	}

	/**
	 * One index over all sources, in sort order: each bucket gathers the sources' words of that
	 * bucket.
	 */
	public Bucket implement(Source[] sources, boolean free) {
		final Bucket[] buckets = new Bucket[bucketDefs.length];
		for (int i = 0; i < bucketDefs.length; i++) {
			final List<Bucket> filled = new ArrayList<Bucket>();
			Bucket first = null;
			for (Source source : sources) {
				final Bucket bucket = source.createBucket(bucketDefs[i]);
				if (first == null) {
					first = bucket;
				}
				if (bucket.getWordCount() > 0) {
					filled.add(bucket);
				}
			}
			buckets[i] = filled.isEmpty() ? first
					: filled.size() == 1 ? filled.get(0) : new MergedBucket(filled);
		}
		return new BucketSetBucket(new BucketSet(this, buckets));
	}

	/**
	 * The words of several buckets merged in sort order; equal words keep the order of the
	 * buckets.
	 */
	private static class MergedBucket extends BinarySearchFlatBucket {
		private final MemoryWord[] words;

		MergedBucket(List<Bucket> buckets) {
			final List<MemoryWord> all = new ArrayList<MemoryWord>();
			for (Bucket bucket : buckets) {
				all.addAll(Arrays.asList(bucket.loadAllWords()));
			}
			words = all.toArray(new MemoryWord[all.size()]);
			Arrays.sort(words, new Comparator<MemoryWord>() {
				@Override
				public int compare(MemoryWord lhs, MemoryWord rhs) {
					return TranslationUtil.compare(
							lhs.word.getSearchWord(), lhs.word.getSourceLanguage(),
							rhs.word.getSearchWord(), rhs.word.getSourceLanguage());
				}
			});
		}

		@Override
		public int getWordCount() {
			return words.length;
		}

		@Override
		public Article wordAtIndex(int index) {
			checkBoundaries(index);
			return words[index].word;
		}

		@Override
		public boolean hasTranslationAtIndex(int index) {
			return words[index].bucket.hasTranslationAtIndex(words[index].index);
		}

		@Override
		public TranslationArticle translationAtIndex(int index) {
			return words[index].bucket.translationAtIndex(words[index].index);
		}

		@Override
		public boolean hasConjugationAtIndex(int index) {
			return words[index].bucket.hasConjugationAtIndex(words[index].index);
		}

		@Override
		public String conjugationAtIndex(int index) {
			return words[index].bucket.conjugationAtIndex(words[index].index);
		}
	}

	/**
	 * The buckets of a BucketSet one after the other, searched as one sorted index.
	 */
	private static class BucketSetBucket extends BinarySearchFlatBucket {
		private final BucketSet bucketSet;

		BucketSetBucket(BucketSet bucketSet) {
			this.bucketSet = bucketSet;
		}

		@Override
		public int getWordCount() {
			return bucketSet.getWordCount();
		}

		@Override
		public Article wordAtIndex(int index) {
			checkBoundaries(index);
			return bucketSet.findBucket(index).wordAtIndex(index);
		}

		@Override
		public boolean hasTranslationAtIndex(int index) {
			return bucketSet.findBucket(index).hasTranslationAtIndex(index);
		}

		@Override
		public TranslationArticle translationAtIndex(int index) {
			return bucketSet.findBucket(index).translationAtIndex(index);
		}

		@Override
		public boolean hasConjugationAtIndex(int index) {
			return bucketSet.findBucket(index).hasConjugationAtIndex(index);
		}

		@Override
		public String conjugationAtIndex(int index) {
			return bucketSet.findBucket(index).conjugationAtIndex(index);
		}
	}
}
