package com.talravio.dictionary.model.translation;

/**
 * The editor field an article validation error belongs to.
 */
public enum ArticleField {
    WORD,
    BODY
}
