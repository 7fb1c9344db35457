/*
 * Holds one speech request (language code, text, cue flag, creation time and a unique utterance
 * id) and times how long its current engine took. Callers report engineStarting, enginePrepared
 * and engineFinished with an engine id; naming a different id resets the timing fields, so times
 * always refer to the last engine named. engineFinished and reportTtsCompletion only log for cue
 * requests and send analytics events for the rest, rounding times to whole seconds.
 * worthDrinkingFor compares the last engine's elapsed time with a 6000 ms threshold.
 */
package com.talravio.android.dictionary.activities.base;

import android.content.Context;
import android.util.Log;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.dictionary.model.Language;

/**
 * This class records information about a particular speech synthesis request.
 */
public class TextToSpeechRequest {

    private static final String TAG = "TTS";
    /**
     * Milliseconds; worthDrinkingFor returns true only above it.
     */
    private static final long SORROW_DROWNING_IN_WHISKEY_THRESHOLD = 6000;
    private final boolean isCueRequest;
    public final String lang, text;
    // milliseconds since 1970
    public final long startMillis;

    /**
     * Static and shared by all requests, so ids stay distinct even when two are created in the
     * same millisecond.
     */
    private static int nextUtteranceId = 1;
    private final String utteranceId;

    private String lastEngineId;
    private long engineStartMillis;
    private long enginePreparedMillis;
    private boolean engineSucceeded;

    public TextToSpeechRequest(String lang, String text, boolean isCueRequest) {
        this.lang = lang;
        this.text = text;
        this.isCueRequest = isCueRequest;
        startMillis = System.currentTimeMillis();

        // Result looks like "U<millis>-3".
        utteranceId = "U" + System.currentTimeMillis() + "-" + (nextUtteranceId++);
    }

    public TextToSpeechRequest(Language lang, String text, boolean isCueRequest) {
        this(lang.getShortName(), text, isCueRequest);
    }

    public boolean isCueRequest() {
        return isCueRequest;
    }

    public String getUtteranceId() {
        return utteranceId;
    }

    public void engineFinished(Context context, String engineId, boolean succeeded) {
        helloEngine(engineId);
        engineSucceeded = succeeded;
        // Elapsed time covers only the last engine, while total time counts from the request's
        // creation.
        long elapsedMillis = getLastEngineElapsedTimeMillis();
        long totalMillis = System.currentTimeMillis() - startMillis;

        if (isCueRequest()) {
            if (succeeded)
                Log.i(TAG, "Cue - TTS_" + engineId + "_Succeeded lang = " + lang
                        + ", elapsed = " + Math.round(elapsedMillis / 1000.0)
                        + ", total = " + Math.round(totalMillis / 1000.0)
                );
            else
                Log.i(TAG, "Cue - TTS_" + engineId + "_Failed lang = " + lang
                            + ", elapsed = " + Math.round(elapsedMillis / 1000.0));
        } else if (succeeded) {
            AnalyticUtils.event(context,
                    "TTS_" + engineId + "_Succeeded",
                    "lang", lang,
                    "elapsed", "" + Math.round(elapsedMillis / 1000.0),
                    "total", "" + Math.round(totalMillis / 1000.0)
            );
        } else {
            AnalyticUtils.event(context,
                    "TTS_" + engineId + "_Failed",
                    "lang", lang,
                    "elapsed", "" + Math.round(elapsedMillis / 1000.0)
            );
        }
    }

    /**
     * offline and total appear only in success reports; failures report language and elapsed time
     * alone.
     */
    public void reportTtsCompletion(Context context, boolean offline, boolean succeeded) {
        long elapsedMillis = getLastEngineElapsedTimeMillis();
        long totalMillis = System.currentTimeMillis() - startMillis;

        if (isCueRequest()) {
            if (succeeded)
                Log.i(TAG, "Cue - TTS_Overall_Succeeded lang = " + lang
                        + ", offline = " + (offline ? "YES" : "NO")
                        + ", elapsed = " + Math.round(elapsedMillis / 1000.0)
                        + ", total = " + Math.round(totalMillis / 1000.0)
                );
            else
                Log.i(TAG, "Cue - TTS_Overall_Failed"
                        + " lang = " + lang
                        + ", elapsed = " + Math.round(elapsedMillis / 1000.0));
        } else if (succeeded) {
            AnalyticUtils.event(context,
                    "TTS_Overall_Succeeded",
                    "lang", lang,
                    "offline", (offline ? "YES" : "NO"),
                    "elapsed", "" + Math.round(elapsedMillis / 1000.0),
                    "total", "" + Math.round(totalMillis / 1000.0)
            );
        } else {
            AnalyticUtils.event(context,
                    "TTS_Overall_Failed",
                    "lang", lang,
                    "elapsed", "" + Math.round(elapsedMillis / 1000.0)
            );
        }
    }

    private long getLastEngineElapsedTimeMillis() {
        // Without engineStarting, timing runs from the request's creation; if the engine failed or
        // was never prepared, it runs until now. Example: start 1000, prepared 3500, succeeded →
        // 2500.
        final long usefulStartMillis = (engineStartMillis > 0) ? engineStartMillis : startMillis;
        final long usefulEndMillis = (engineSucceeded && (enginePreparedMillis > 0))
                ? enginePreparedMillis
                : System.currentTimeMillis();
        long elapsedMillis = usefulEndMillis - usefulStartMillis;
        return elapsedMillis;
    }

    private void helloEngine(String engineId) {
        // Switching engines clears every timing field, so values from two engines never mix.
        if (lastEngineNotEqualTo(engineId)) {
            this.lastEngineId = engineId;
            this.engineStartMillis = 0;
            this.enginePreparedMillis = 0;
            this.engineSucceeded = false;
        }
    }

    private boolean lastEngineNotEqualTo(String engineId) {
        return (lastEngineId == null) || !lastEngineId.equals(engineId);
    }

    public void engineStarting(String engineId) {
        helloEngine(engineId);
        // The first call wins; a repeat with the same engine keeps the earlier time.
        if (this.engineStartMillis == 0)
            this.engineStartMillis = System.currentTimeMillis();
    }

    public void enginePrepared(String engineId) {
        helloEngine(engineId);
        if (this.enginePreparedMillis == 0)
            this.enginePreparedMillis = System.currentTimeMillis();
    }

    public boolean worthDrinkingFor(String engineId) {
        // A different or missing last engine always yields false.
        if (lastEngineNotEqualTo(engineId)) {
            Log.i(TAG, "TTS worthDrinkingFor: engine ID mismatch");
            return false;
        }
        Log.i(TAG, "TTS worthDrinkingFor: " + getLastEngineElapsedTimeMillis());
        return getLastEngineElapsedTimeMillis() > SORROW_DROWNING_IN_WHISKEY_THRESHOLD;
    }
}
