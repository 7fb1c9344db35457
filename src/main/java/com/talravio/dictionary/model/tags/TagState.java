package com.talravio.dictionary.model.tags;

import java.util.List;

/**
 * Result of parsing the tags of a text: the first error (null when well formed) and the text
 * with its tags in canonical form (the text unchanged when malformed). The tags found are not kept.
 */
public class TagState {

    private final String error;

    private final String normalizedText;

    public TagState(String error, List<String> tags, String normalizedText) {
        this.error = error;
        this.normalizedText = normalizedText;
    }

    public boolean isWellFormed() {
        return error == null;
    }

    public String getError() {
        return error;
    }

    public String getNormalizedText() {
        return normalizedText;
    }
}
