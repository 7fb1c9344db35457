/*
 * Bundles a search word with its normalized form, language, word source and search mode, and
 * checks the combination when it is built, so buckets can compare against the normalized form.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.PlatformUtil;

public class Query {
    public final String word;
    public final String normalized;
    public final IWordSource wordSource;
    public final Language language;
    public final SearchMode searchMode;

    public Query(String word, Language language, IWordSource wordSource, SearchMode searchMode) {
        if (word == null) {
            throw new NullPointerException("word is null");
        }
        if (searchMode == null) {
            throw new NullPointerException("searchMode is null");
        }
        if (searchMode.isExact() && language == null) {
            throw new NullPointerException("searchMode.isExact() && language is null");
        }

        this.word = word;
        this.normalized = PlatformUtil.normalize(word);
        // A null source becomes UnknownWordSource.INSTANCE, so wordSource is never null after
        // construction.
        this.wordSource = wordSource != null ? wordSource : UnknownWordSource.INSTANCE;
        this.language = language;
        this.searchMode = searchMode;
    }

    /**
     * Compares the normalized word with the article's search word; a negative result means the
     * query sorts before the article.
     */
    public int compareTo(Article article) {
        return normalized.compareTo(article.getSearchWord());
    }
}
