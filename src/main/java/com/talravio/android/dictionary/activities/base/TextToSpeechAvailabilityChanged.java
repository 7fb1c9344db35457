package com.talravio.android.dictionary.activities.base;

/**
 * Event notifying about a change of text-to-speech availability for a language.
 */
public class TextToSpeechAvailabilityChanged {
    /**
     * The event carries only the language code, not whether TTS is now available.
     */
    private final String languageCode;

    public TextToSpeechAvailabilityChanged(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
