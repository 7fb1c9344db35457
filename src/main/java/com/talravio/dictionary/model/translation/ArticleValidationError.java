/*
 * Pairs an editor field with a message so that a screen can show the error on that field;
 * WordMeaning.validate builds these with BODY.
 */
package com.talravio.dictionary.model.translation;

public class ArticleValidationError {
    private final ArticleField field;
    private final String message;

    public ArticleValidationError(ArticleField field, String message) {
        this.field = field;
        this.message = message;
    }

    public ArticleField getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
