/*
 * Adapts the older utterance-completed callback to TtsListenerDelegate: hook() installs a new
 * instance on an engine, and each completion goes to onErrorOrCompleted. Nothing here calls the
 * delegate's onStart.
 */
package com.talravio.android.dictionary.activities.base;

import android.speech.tts.TextToSpeech;

/**
 * Callback handler using the older OnUtteranceCompletedListener API.
 */
public class TtsListenerLevel10 implements TextToSpeech.OnUtteranceCompletedListener
{
    private TtsListenerDelegate delegate;

    public static void hook(TextToSpeech tts, TtsListenerDelegate delegate)
    {
        tts.setOnUtteranceCompletedListener(new TtsListenerLevel10(delegate));
    }

    public TtsListenerLevel10(TtsListenerDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onUtteranceCompleted(String utteranceId)
    {
        delegate.onErrorOrCompleted(utteranceId);
    }
}
