package com.talravio.android.dictionary.activities.base;

/**
 * Engine-neutral callbacks keyed by the utterance id the request supplies.
 */
public interface TtsListenerDelegate
{
    /**
     * The utterance finished either successfully or erroneously.
     */
    void onErrorOrCompleted(String utteranceId);

    /**
     * Called when an utterance begins.
     */
    void onStart(String utteranceId);
}
