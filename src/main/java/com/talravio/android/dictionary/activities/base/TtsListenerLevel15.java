/*
 * Adapts UtteranceProgressListener to TtsListenerDelegate: hook() installs a new instance on an
 * engine, start events go to onStart, and both done and error go to onErrorOrCompleted.
 */
package com.talravio.android.dictionary.activities.base;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

public class TtsListenerLevel15 extends UtteranceProgressListener
{
    private TtsListenerDelegate delegate;

    public static void hook(TextToSpeech tts, TtsListenerDelegate delegate)
    {
        tts.setOnUtteranceProgressListener(new TtsListenerLevel15(delegate));
    }

    public TtsListenerLevel15(TtsListenerDelegate delegate)
    {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onStart(String utteranceId)
    {
        delegate.onStart(utteranceId);
    }

    @Override
    public void onDone(String utteranceId)
    {
        delegate.onErrorOrCompleted(utteranceId);
    }

    @Override
    public void onError(String utteranceId)
    {
        // Errors are passed on exactly like completions, so the delegate gets only the utterance
        // id and can't tell which one happened.
        delegate.onErrorOrCompleted(utteranceId);
    }
}
