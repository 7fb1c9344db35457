package com.talravio.android.dictionary.translation;

import com.talravio.dictionary.model.Direction;

/**
 * Text to translate and the direction to translate it in.
 */
public class TranslationRequest {
	public final String text;
	public final Direction direction;

	public TranslationRequest(String text, Direction direction) {
		this.text = text;
		this.direction = direction;
	}

	public int length() {
		return text.length();
	}
}
