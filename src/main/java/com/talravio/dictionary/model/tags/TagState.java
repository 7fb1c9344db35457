package com.talravio.dictionary.model.tags;

import java.util.List;

/**
 * Result of parsing the tags of a text: the first error (null when well formed), the tags found
 * and the text with its tags in canonical form (the text unchanged when malformed).
 */
public class TagState {

	private final String error;

	private final List<String> tags;

	private final String normalizedText;

	public TagState(String error, List<String> tags, String normalizedText) {
		this.error = error;
		this.tags = tags;
		this.normalizedText = normalizedText;
	}

	public boolean isWellFormed() {
		return error == null;
	}

	public String getError() {
		return error;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getNormalizedText() {
		return normalizedText;
	}
}
