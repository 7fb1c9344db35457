/*
 * Callback for hosts notified when text-to-speech availability changes per language.
 */
package com.talravio.android.dictionary.activities.base;

public interface ITextToSpeechHost {
    public void onTtsAvailabilityChanged(final String langCode, final boolean available);
}
