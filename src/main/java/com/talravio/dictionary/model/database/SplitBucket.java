/*
 * Presents two buckets as one, split at a normalized boundary word. Index-based lookups go to
 * first when it holds the index, and otherwise to second with the index shifted down by first's
 * word count. Word searches choose a side by comparing the query's normalized word with the
 * boundary. The word count and index checks come from full, which is expected to span both halves.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

public class SplitBucket extends Bucket {
    private final String boundary;
    private final Bucket first;
    private final Bucket second;
    private final Bucket full;

    public SplitBucket(String boundary, Bucket first, Bucket second, Bucket full) {
        if (boundary == null) {
            throw new NullPointerException("boundary is null");
        }
        if (first == null) {
            throw new NullPointerException("first is null");
        }
        if (second == null) {
            throw new NullPointerException("second is null");
        }
        if (full == null) {
            throw new NullPointerException("full is null");
        }

        // Only a boundary that normalization leaves unchanged is accepted, because indexOfWord
        // compares it against normalized query words.
        final String normalized = PlatformUtil.normalize(boundary);
        if (!boundary.equals(normalized)) {
            throw new IllegalArgumentException("boundary must be normalized: '" + boundary + "'");
        }

        this.boundary = boundary;
        this.first = first;
        this.second = second;
        this.full = full;
    }

    @Override
    public int getWordCount() {
        return full.getWordCount();
    }

    @Override
    public boolean hasIndex(int index) {
        return full.hasIndex(index);
    }

    /**
     * Routes by index: if first holds 10 words, index 12 is read from second as index 2.
     */
    @Override
    public Article wordAtIndex(int index) {
        if (first.hasIndex(index)) {
            return first.wordAtIndex(index);
        } else {
            return second.wordAtIndex(index - first.getWordCount());
        }
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        if (first.hasIndex(index)) {
            return first.translationAtIndex(index);
        } else {
            return second.translationAtIndex(index - first.getWordCount());
        }
    }

    @Override
    public String conjugationAtIndex(int index) {
        if (first.hasIndex(index)) {
            return first.conjugationAtIndex(index);
        } else {
            return second.conjugationAtIndex(index - first.getWordCount());
        }
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        if (first.hasIndex(index)) {
            return first.hasTranslationAtIndex(index);
        } else {
            return second.hasTranslationAtIndex(index - first.getWordCount());
        }
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        if (first.hasIndex(index)) {
            return first.hasConjugationAtIndex(index);
        } else {
            return second.hasConjugationAtIndex(index - first.getWordCount());
        }
    }

    /**
     * Words that sort before the boundary are searched in first, and all other words in second. A
     * non-negative hit from second is shifted up by first's word count, so with 10 words in first,
     * second's 3 becomes 13. A negative result from second is returned unshifted.
     */
    @Override
    public int indexOfWord(Query query) {
        final String normalized = PlatformUtil.normalize(query.word);
        final int result;
        if (normalized.compareTo(boundary) < 0) {
            // The query is rebuilt with a null source, so each half receives the default unknown
            // source rather than the caller's.
            result = first.indexOfWord(new Query(query.word, query.language, null, query.searchMode));
        } else {
            result = second.indexOfWord(new Query(query.word, query.language, null, query.searchMode));
            if (result >= 0) {
                return result + first.getWordCount();
            }
        }
        return result;
    }
}
