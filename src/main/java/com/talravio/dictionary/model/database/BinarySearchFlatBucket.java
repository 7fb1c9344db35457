package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

/**
 * Bucket whose words form a single sorted sequence that is searched with a binary search.
 */
public abstract class BinarySearchFlatBucket extends Bucket {

	@Override
	public abstract boolean hasTranslationAtIndex(int index);

	@Override
	public abstract TranslationArticle translationAtIndex(int index);

	@Override
	public abstract boolean hasConjugationAtIndex(int index);

	@Override
	public abstract String conjugationAtIndex(int index);

	/**
	 * Always does a binary search to find the index.
	 */
	@Override
	public final int indexOfWord(Query query) {
		// Any hit from the binary search is moved back to the start of its cluster of equal search
		// words.
		int base = indexOfAnyMatchingWord(query);
		final int wordCount = getWordCount();

		// Exact words are clustered so we need to walk backwards to get the earliest index
		// that returns a hit on the binary search. There might have been several entries
		// for the same word but we only return the first index.
		if( base >= 0 && base < wordCount ) {
			String basew = wordAtIndex(base).getSearchWord();
			int lower = base;
			while( lower > 0 && wordAtIndex(lower-1).getSearchWord().equals(basew) )
				lower--;
			// Exact words are clustered so we need to walk forward to see if there
			// are other exact matches that might have a better index.
			if( query.searchMode.isExact() ) {
				int upper = base;
				while( upper < wordCount-1 && wordAtIndex(upper+1).getSearchWord().equals(basew) )
					upper++;

				Language queryLanguage = query.language;
				IWordSource wordSource = query.wordSource;

				base = lower;
				while( base <= upper ) {
					IWord w = wordAtIndex(base);
					if( w.getWord().equals(query.word)
						&&
						(queryLanguage==null              || w.getSourceLanguage() == queryLanguage)
						&&
						(wordSource.isUnknown() || wordSource==w.getSource()))
					{
						return base;
					}
					base++;
				}
				base = -1;
			} else {
				// There is an inexact match to the query *and* a suggested index, obtained while initializing the search.
				base = lower;
			}
		}

		return base;
	}

	private final int indexOfAnyMatchingWord(Query query) {
		int l = 0;
		final int wordCount = getWordCount();
		int u = wordCount - 1;
		int m;
		while( l <= u ) {
			m = (l+u)/2;
			int c = query.compareTo(wordAtIndex(m));
			if( c < 0 ) {
				u = m - 1;
			} else if( c > 0 ) {
				l = m + 1;
			} else {
				return m;
			}
		}
		// After a miss, l is the insertion point and u = l - 1. In strict mode l is returned,
		// which may equal wordCount.
		if( !query.searchMode.strictlyGreaterOrEqual() ) {
			// word isn't there. Figure out what index to suggest.
			boolean lowerValid = l < wordCount;
			boolean upperValid = u >= 0;
			if( lowerValid && upperValid ) {
				String lw = wordAtIndex(l).getSearchWord();
				String uw = wordAtIndex(u).getSearchWord();
				// return whichever word has the longer matching prefix.
				if( TranslationUtil.lengthOfPrefix(query.normalized, uw) > TranslationUtil.lengthOfPrefix(query.normalized, lw) )
					l = u;
			} else if( !lowerValid ) {
				// l past the end falls back to the last index. For an empty bucket u is -1, so -1
				// is returned.
				l = u;
			}
		}
		return l;
	}
}
