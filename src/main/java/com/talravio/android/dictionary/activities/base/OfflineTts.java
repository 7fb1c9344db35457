/*
 * Speaks TextToSpeechRequest objects through the device's TextToSpeech engine and reports their
 * progress back to each request under the engine name Offline. hook installs this object as the
 * engine's progress listener, choosing a helper by API level. The engine then calls onStart and
 * onErrorOrCompleted, which move to the main thread and find the request by utterance ID in
 * pendingRequests. speak registers the request before calling the engine; when the language is
 * unavailable or the call fails, the request is reported finished without success at once.
 * Counters shared by all instances decide when to show a one-time reboot prompt.
 */
package com.talravio.android.dictionary.activities.base;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OfflineTts implements TtsListenerDelegate {

    public static final String ENGINE_ID = "Offline";
    /**
     * Number of qualifying finished requests after which the reboot toast is shown; the static
     * count and shown flag span all instances for the life of the process.
     */
    private static final int SLOW_REQUESTS_UNTIL_DEVICE_REBOOT_TOAST = 3;
    private static final String TAG = "Offline TTS";
    private static boolean deviceRebootToastDisplayed = false;
    private static int slowRequestCount = 0;
    private final Context context;
    private final Handler handler;
    private Map<String, TextToSpeechRequest> pendingRequests = new HashMap<String, TextToSpeechRequest>();

    public OfflineTts(Context context) {
        this.context = context;
        // Main-thread handler: engine callbacks are posted here, so pendingRequests and the
        // requests are touched on that thread.
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void onStart(final String utteranceId) {
        Log.i(TAG, "TTS: " + utteranceId + ": start");
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextToSpeechRequest request = pendingRequests.get(utteranceId);
                if (request != null) {
                    requestPrepared(request);
                } else {
                    Log.e(TAG, "Cannot find request for utterance ID: " + utteranceId);
                }
            }
        });
    }

    /**
     * Errors and completions share this path through requestFinished.
     */
    @Override
    public void onErrorOrCompleted(final String utteranceId) {
        Log.i(TAG, "TTS: " + utteranceId + ": finished");
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextToSpeechRequest request = pendingRequests.get(utteranceId);
                if (request != null) {
                    requestFinished(request);
                } else {
                    Log.e(TAG, "Cannot find request for utterance ID: " + utteranceId);
                }
            }
        });
    }

    public void hook(TextToSpeech textToSpeech) {
        Log.i(TAG, "TTS: Setting progress listener");
        // ICE_CREAM_SANDWICH_MR1 is API 15; older versions use the level-10 listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Level15Hooker.hook(textToSpeech, this);
        } else {
            TtsListenerLevel10.hook(textToSpeech, this);
        }
    }

    public boolean speak(TextToSpeech tts, TextToSpeechRequest request) {
        boolean spoken = false;
        // Slashes are turned into commas before speaking, e.g. "color/colour" becomes
        // "color,colour".
        String text = request.text.replaceAll("/", ",");
        if (canPronounceUsingDeviceTTS(tts, request)) {
            Log.i(TAG, "TTS speak: canPronounceUsingDeviceTTS() == true");
            // Registered before tts.speak so the listener callbacks can find the request by its
            // utterance ID.
            requestStarting(request);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, request.getUtteranceId());
            int result;
            // QUEUE_FLUSH drops anything still queued or playing on this engine before this text;
            // the utterance ID parameter ties the callbacks to the request.
            result = tts.speak(
                    text,
                    TextToSpeech.QUEUE_FLUSH,
                    params);
            if (result == TextToSpeech.SUCCESS) {
                Log.i(TAG, "TTS speak: tts.speak() succeeded");
                spoken = true;
            } else {
                Log.i(TAG, "TTS speak: tts.speak() failed with result code "
                        + result
                        + ", will use online");
                // Undoes the registration done by requestStarting so no stale entry remains.
                pendingRequests.remove(request.getUtteranceId());
                request.engineFinished(context, ENGINE_ID, false);
            }
        } else {
            Log.i(TAG, "TTS speak: canPronounceUsingDeviceTTS() == false, will use online");
            request.engineFinished(context, ENGINE_ID, false);
        }
        return spoken;
    }

    private static boolean canPronounceUsingDeviceTTS(TextToSpeech tts,
                                                      TextToSpeechRequest request) {
        Locale locale = new Locale(request.lang);
        int result = tts.isLanguageAvailable(locale);
        Log.i(TAG, "TTS speak: canPronounceUsingDeviceTTS(" + locale + ") == "
                + result);
        // Accepts LANG_AVAILABLE and the country and variant levels above it; the negative
        // missing-data and not-supported codes fail.
        return (result >= TextToSpeech.LANG_AVAILABLE);
    }

    private void requestStarting(TextToSpeechRequest request) {
        pendingRequests.put(request.getUtteranceId(), request);
        request.engineStarting(ENGINE_ID);
    }

    private void requestPrepared(TextToSpeechRequest request) {
        request.enginePrepared(ENGINE_ID);
    }

    private void requestFinished(final TextToSpeechRequest request) {
        pendingRequests.remove(request.getUtteranceId());
        request.engineFinished(context, ENGINE_ID, true);
        request.reportTtsCompletion(context, true, true);
        // Only non-cue requests for which worthDrinkingFor(ENGINE_ID) holds are counted, and only
        // until the toast has shown: the first and second just log, the third shows it, records an
        // analytics event and stops further counting.
        if ((!request.isCueRequest()) && (!deviceRebootToastDisplayed)
                && request.worthDrinkingFor(ENGINE_ID)) {
            ++slowRequestCount;
            if (slowRequestCount >= SLOW_REQUESTS_UNTIL_DEVICE_REBOOT_TOAST) {
                Log.i(TAG, "TTS displaying reboot toast, slowRequestCount="
                        + slowRequestCount);
                Toast.makeText(context, R.string.tts_reboot_prompt, Toast.LENGTH_LONG)
                        .show();
                AnalyticUtils.event(context, "TTS_Reboot_Prompt");
                deviceRebootToastDisplayed = true;
            } else {
                Log.i(TAG, "TTS *NOT* displaying reboot toast, slowRequestCount="
                        + slowRequestCount + ", SLOW_REQUESTS_UNTIL_DEVICE_REBOOT_TOAST="
                        + SLOW_REQUESTS_UNTIL_DEVICE_REBOOT_TOAST);
            }
        }
    }

    /**
     * Only caller of TtsListenerLevel15 here; hook reaches it only when SDK_INT is at least API
     * 15.
     */
    static class Level15Hooker {
        public static void hook(TextToSpeech textToSpeech, TtsListenerDelegate delegate) {
            TtsListenerLevel15.hook(textToSpeech, delegate);
        }
    }


}
