/*
 * Exposes a contiguous window of a sorted master bucket, bounded by an optional start word
 * (inclusive) and end word (exclusive), both stored normalized. The window's first master index
 * and size are found lazily by boundary searches in the master and then cached. Every accessor
 * calls computeBoundary first and adds startIndex to turn a window index into a master index.
 * Searches for words outside the bounds are answered without querying the master. split builds a
 * narrower window over the same master.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

public class SubBucket extends Bucket {
    private static final String TAG = "Split.SubBucket";

    private final Bucket master;
    /**
     * Start of sub-bucket boundary.  If null, there is no boundary at the start, and the sub-bucket
     * begins at the start of the master bucket.  The sub bucket's criteria on a word is:
     * <code>word >= this.start</code>
     */
    private final String start;

    /**
     * End of sub-bucket boundary.  If null, there is no boundary at the end, and the sub-bucket
     * goes to the end of the master bucket.  The sub bucket's criteria on a word is:
     * <code>word &lt; this.end</code>
     */
    private final String end;

    /**
     * startIndex and wordCount hold meaningful values only after computeBoundary has set
     * boundaryComputed.
     */
    private int startIndex;
    private int wordCount;
    private boolean boundaryComputed;

    public SubBucket(Bucket master, String start, String end) {
        if (master == null) {
            throw new NullPointerException("master is null");
        }
        // This ordering check runs on the raw strings, before they are normalized.
        if (start != null && end != null && start.compareTo(end) > 0) {
            throw new IllegalArgumentException("start > end (start = '" + start + "', end = '" + end + "')");
        }
        this.master = master;
        this.start = start != null ? PlatformUtil.normalize(start) : null;
        this.end = end != null ? PlatformUtil.normalize(end) : null;
    }

    @Override
    public int getWordCount() {
        computeBoundary();
        return wordCount;
    }

    @Override
    public Article wordAtIndex(int index) {
        computeBoundary();
        return master.wordAtIndex(startIndex + index);
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        computeBoundary();
        return master.translationAtIndex(startIndex + index);
    }

    @Override
    public String conjugationAtIndex(int index) {
        computeBoundary();
        return master.conjugationAtIndex(startIndex + index);
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        computeBoundary();
        return master.hasTranslationAtIndex(startIndex + index);
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        computeBoundary();
        return master.hasConjugationAtIndex(startIndex + index);
    }

    @Override
    public int indexOfWord(Query query) {
        computeBoundary();
        final String normalized = PlatformUtil.normalize(query.word);

        // A word before the start bound yields -1 for exact searches and the window's first entry,
        // 0, for the other modes.
        if (isBeforeStartBoundary(normalized)) {
            return query.searchMode.isExact() ? -1 : 0;

        } else if (isAfterEndBoundary(normalized)) {
            // A word past the end bound yields -1 for exact searches. STRICT_BOUNDARY returns
            // wordCount, one past the last entry. BEST_GUESS returns the last entry, for example 4
            // when wordCount is 5, or 0 for an empty window.
            if (query.searchMode.isExact()) {
                return -1;
            } else if (query.searchMode.strictlyGreaterOrEqual()) {
                return wordCount;
            } else {
                return wordCount != 0 ? wordCount - 1 : 0;
            }
        } else {
            // Within the bounds the master does the search, and its hit is translated into a
            // window index by subtracting startIndex.
            final int index = master.indexOfWord(new Query(query.word, query.language, null, query.searchMode));
            if (index < 0) {
                // word not found in the master
                return index;
            }
            // A master hit outside this window is reported as not found. Boundary mode may also
            // point one past the window's last entry.
            if (index < startIndex || index >= startIndex + wordCount + (query.searchMode.strictlyGreaterOrEqual() ? 1 : 0)) {
                return -1;
            }
            return index - startIndex;
        }
    }

    protected boolean isAfterEndBoundary(String normalized) {
        return end != null && normalized.compareTo(end) >= 0;
    }

    protected boolean isBeforeStartBoundary(String normalized) {
        return start != null && normalized.compareTo(start) < 0;
    }

    /**
     * Runs only once, because the flag is set before the searches. If start is not below end, the
     * window is empty. Otherwise STRICT_BOUNDARY searches find the first master index at or after
     * each bound; if start lands at 20 and end at 35, the window holds 15 words.
     */
    private void computeBoundary() {
        if (boundaryComputed) {
            return;
        }
        boundaryComputed = true;

        if (start != null && end != null && start.compareTo(end) >= 0) {
            startIndex = 0;
            wordCount = 0;
        } else {
            if (start == null) {
                startIndex = 0;
            } else {
                startIndex = master.indexOfWord(new Query(start, null, null, SearchMode.STRICT_BOUNDARY));
            }

            int endIndex;
            if (end == null) {
                endIndex = master.getWordCount();
            } else {
                // Clamping to startIndex keeps wordCount from going negative.
                endIndex = Math.max(startIndex, master.indexOfWord(new Query(end, null, null, SearchMode.STRICT_BOUNDARY)));
            }
            this.wordCount = endIndex - startIndex;
        }

        // Logs the computed window together with the calling method and that method's caller, read
        // from a fresh stack trace.
        final StackTraceElement[] elements = new Exception().getStackTrace();
        Log.i(TAG, toString() + " computed from " + elements[1].getMethodName() + ", called by "
                + elements[2].getClassName() + "." + elements[2].getMethodName());
    }

    @Override
    public String toString() {
        return "SubBucket"
                + "(" + (start == null ? "^" : start)
                + ".." + (end == null ? "$" : end)
                + " s=" + (boundaryComputed ? startIndex : "?")
                + " e=" + (boundaryComputed ? wordCount : "?")
                + ")";
    }

    @Override
    public Bucket split(String start, String end) {
        // A null bound, or one that falls outside this window, is replaced by this window's own
        // bound; the new SubBucket shares the same master.
        String realStart = (start == null || isBeforeStartBoundary(start)) ? this.start : start;
        String realEnd = (end == null || isAfterEndBoundary(end)) ? this.end : end;
        return new SubBucket(master, realStart, realEnd);
    }
}
