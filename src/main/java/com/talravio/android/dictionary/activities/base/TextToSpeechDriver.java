/*
 * Speaks dictionary words in "en" or "pt" through one of two paths: two platform TextToSpeech
 * engines, created lazily, or an online path that streams audio from a URL through a single
 * MediaPlayer. speak() tries the offline engine first unless the language is "pt" or the
 * preferences force online, and it falls back to the other path when the first one fails; cue()
 * uses only the offline engine. The first offline request made before any engine exists is parked
 * while both engines start. Once both init callbacks have been counted, ttsInitialized()
 * configures the languages and replays that request. A failed online attempt can retry offline and
 * end in an install prompt shown over the running activity. dispose() shuts down the engines,
 * releases the player and unregisters from the EventBus.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.ActivityTracker;
import com.talravio.android.dictionary.activities.util.AppDeactivatedEvent;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.dictionary.model.Language;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class TextToSpeechDriver
{
    private static final String TAG = TextToSpeechDriver.class.getSimpleName();

    private static final String ONLINE_ENGINE_ID = "Online";
    /**
     * Static, so it is shared by every driver instance; isFirstTimeOnlineTtsUse() reads it and
     * clears it in one step.
     */
    static boolean isFirstTimeOnlineTtsUse = false;

    private TextToSpeech mTtsLang1;
    private TextToSpeech mTtsLang2;
    private boolean synthesizerExists = true;
    /**
     * Goes up by one per engine init callback, after a delay; reaching exactly 2 triggers
     * ttsInitialized().
     */
    private int ttsInitialized = 0;
    private final OfflineTts offlineEngine;
    private final Preferences preferences;
    /**
     * Request code that onActivityResult claims; results with any other code are left to the
     * caller.
     */
    private static final int ACTIVITY_SYNTH_DATA_CHECK = 42;
    /**
     * Lower volume bound, as a percentage of the music stream's maximum; see
     * enforceMinimumVolume().
     */
    private static final int MIN_VOLUME_PERCENT = 20;
    private Context context;
    /**
     * The request made while no engine existed; ttsInitialized() replays it and then clears it.
     */
    private TextToSpeechRequest queuedTextToSpeechRequest;
    /**
     * One player is reused across online requests. It is created on demand and released by
     * dispose(), by a failed setup, or by AppDeactivatedEvent.
     */
    private MediaPlayer player;

    public TextToSpeechDriver(Context context) {
        this.context = context;
        preferences = new Preferences(context.getApplicationContext());
        offlineEngine = new OfflineTts(context);
        // Registering lets onEventMainThread receive AppDeactivatedEvent; dispose() must balance
        // this registration.
        EventBus.getDefault().register(this);
    }

    public void dispose() {
        if (mTtsLang1 != null) {
            mTtsLang1.stop();
            mTtsLang1.shutdown();
            mTtsLang1 = null;
        }
        if (mTtsLang2 != null) {
            mTtsLang2.stop();
            mTtsLang2.shutdown();
            mTtsLang2 = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        EventBus.getDefault().unregister(this);
        // With context nulled, an online completion callback that arrives after dispose() skips
        // finishedOnlineTts.
        context = null;
    }

    public void cue(Language lang) {
        Log.i(TAG, "TTS cue for " + lang);
        // The text "." with the cue flag set: no volume change is made, and the engine reports
        // only log, with no analytics.
        final TextToSpeechRequest request = new TextToSpeechRequest(lang, ".", true);

        // Cues always use the offline TTS engine.
        speakUsingOfflineTts(request);
    }

    /**
     * Speaks the given text in the provided language, starting right now.
     */
    public void speak(TextToSpeechRequest request) {

        // Example: "pt" goes online first; "en" goes offline and switches to online only if the
        // offline attempt returns false.
        if (isOnlineTtsPreferredToOffline(request.lang)) {
            speakUsingOnlineTts(request);
        }
        else if (!speakUsingOfflineTts(request))
        {
            speakUsingOnlineTts(request);
        }
    }

    /**
     * Called by this object when the offline speech engine has been initialized.
     */
    private void speakAfterOfflineTtsInitializationCompleted(TextToSpeechRequest request) {

        // Cues, and languages that prefer online, both speak offline here; any other request falls
        // back to online when offline returns false.
        if (request.isCueRequest())
            speakUsingOfflineTts(request);
        else if (isOnlineTtsPreferredToOffline(request.lang))
            speakUsingOfflineTts(request);
        else if (!speakUsingOfflineTts(request))
            speakUsingOnlineTts(request);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == ACTIVITY_SYNTH_DATA_CHECK)
        {
            synthesizerCheckResult(resultCode);
            return true;
        }

        return false;
    }

    /**
     * First, if the TTS engine needs to be initialized, then queue the request, initialize and return true.
     * Second, if online TTS is forced or the offline engine is unable to speak, return false.
     * Third, if everything looks good, start speaking and return true.
     */
    private boolean speakUsingOfflineTts(TextToSpeechRequest request) {
        Log.i(TAG, "TTS speak (offline TTS, " + request.lang + "): " + request.text);

        // getTts throws IllegalArgumentException for a language other than "en" or "pt", and
        // returns null before reallyInitializeTts has run.
        final TextToSpeech tts = getTts(request.lang);

        boolean succeeded = false;

        if (tts == null) {
            Log.i(TAG, "TTS speak: tts == null");
            queuedTextToSpeechRequest = request;
            reallyInitializeTts();
            // Counted as success because the queued request is spoken once both engines report
            // ready, so the caller must not fall back now.
            succeeded = true;
        } else {

            final String text = request.text;

            // Only real requests raise the volume; cues play at the current level.
            if (!request.isCueRequest()) {
                enforceMinimumVolume();
            }

            if (!isOnlineTtsPreferredToOffline(request.lang) && isOnlineTTSForced() && !request.isCueRequest()) {
                Log.i(TAG, "TTS speak: online TTS usage forced");
                succeeded = false;
            }
            else {
                // The boolean from offlineEngine decides whether speak() falls back to the online
                // path.
                succeeded = offlineEngine.speak(tts, request);
            }
        }
        return succeeded;
    }

    private void speakUsingOnlineTts(TextToSpeechRequest request) {
        Log.i(TAG, "TTS speak (online TTS, " + request.lang + "): " + request.text);

        // The failure-simulation preference swaps in a URL that serves no speech, which exercises
        // the failure branch below.
        String format = isSimulatedOnlineTtsFailureMode()
                ? "http://example.com/not-really-an-online-tts-service/%s/%s"
                : "http://translate.google.com/translate_tts?q=%s&tl=%s&ie=UTF-8";

        // The text is URL-encoded, while the language code is inserted as it stands.
        final Uri uri = Uri.parse(String.format(format, Uri.encode(request.text), request.lang));
        Log.i(TAG, String.format("Contacting online TTS at: %s", uri));

        if (player == null)
            player = new MediaPlayer();

        try {
            // Recorded before any network work, so the elapsed time includes preparing the stream.
            request.engineStarting(ONLINE_ENGINE_ID);
            player.reset();
            player.setDataSource(context, uri);
            // Set before prepare(), which reports to it.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    request.enginePrepared(ONLINE_ENGINE_ID);
                }
            });
            // prepare() is synchronous: it blocks the calling thread until the stream is ready or
            // an exception is thrown.
            player.prepare();
        } catch (IOException e) {
            Log.e(TAG, "MediaPlayer setDataSource failed", e);
            // Releasing and dropping the player makes the next request build a fresh one, and the
            // branch below reports failure. Only IOException is caught here.
            player.release();
            player = null;
        }

        if (player == null)
            finishedOnlineTts(request, false);
        else {
            player.start();

            // A one-element array lets the anonymous error listener change a flag that the
            // completion listener reads later.
            final boolean[] ok = new boolean[] {true};

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.i(TAG, "TTS online playback completed");
                    mp.reset();
                    if (context != null)
                        finishedOnlineTts(request, ok[0]);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, String.format("TTS online media player error: what = %d, extra = %d", what, extra));
                    ok[0] = false;
                    // Returning false makes MediaPlayer call the completion listener next, which
                    // then reports failure because ok[0] is false.
                    return false;
                }
            });
        }
    }

    /**
     @param succeeded whether online playback completed without error
    */
    void finishedOnlineTts(TextToSpeechRequest request, boolean succeeded) {
       // Records the online engine's outcome. If it failed and the language prefers online,
       // offline is tried, and only if offline can't speak either is overall failure reported and
       // installation suggested. Otherwise the overall result is reported as not offline.
       request.engineFinished(context, ONLINE_ENGINE_ID, succeeded);

        if (!succeeded && isOnlineTtsPreferredToOffline(request.lang))
        {
            if (!speakUsingOfflineTts(request)) {
                request.reportTtsCompletion(context, false, false);
                promptToInstallSpeechEngine();
            }
        }
        else {
            request.reportTtsCompletion(context, false, succeeded);
            // Short-circuit order matters: when online is forced, the first-use flag is not read
            // and so is not consumed. Example: success, not forced, flag true → the flag is
            // cleared and the prompt still appears once.
            if ((isOnlineTTSForced() || !isFirstTimeOnlineTtsUse()) && succeeded)
                return; // success
            promptToInstallSpeechEngine();
        }
    }

    /**
     * Returns the first-use flag and clears it, so true is returned at most once per setting.
     */
    protected boolean isFirstTimeOnlineTtsUse() {
        final boolean result = isFirstTimeOnlineTtsUse;
        isFirstTimeOnlineTtsUse = false;
        return result;
    }

    private boolean isSimulatedOnlineTtsFailureMode() {
        return preferences.isOnlineTTSFailureSimulated();
    }

    private boolean isOnlineTTSForced() {
        return preferences.isOnlineTTSForced();
    }

    private boolean isOnlineTtsPreferredToOffline(String lang) {
       // "pt" always prefers online; any language does while online is forced.
       return lang.equals("pt") || isOnlineTTSForced();
    }

    protected void promptToInstallSpeechEngine() {
        Log.w(TAG, "Prompting for TTS installation");
        // The dialog comes first; the engine query below only logs what it finds.
        showInstallTtsDialog();

        Log.w(TAG, "Trying to query TTS engines");

        try {
            TextToSpeech localTts = new TextToSpeech(context,
                    new TextToSpeech.OnInitListener() {
                        public void onInit(int status) {}
                    });

            // getEngines is looked up by name at runtime, so if it is missing or fails, the
            // exception goes to the catch below.
            List engines = (List) localTts.getClass().getMethod("getEngines")
                    .invoke(localTts);

            Log.w(TAG, "Found " + engines.size() + " engines");

            for (Object engine : engines) {
                String name = (String) engine.getClass().getField("name")
                        .get(engine);
                String label = (String) engine.getClass().getField("label")
                        .get(engine);
                Log.w(TAG, "Engine name = " + name + ", label = " + label);
            }

            localTts.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enforceMinimumVolume() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volumeLevel = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Integer arithmetic. Example: a maximum of 15 gives 15*20/100 = 3, so a volume of 2 is
        // raised to 3; a maximum of 7 gives 1.
        int minDesirableVolume = maxVolume * MIN_VOLUME_PERCENT / 100;

        if (volumeLevel < minDesirableVolume) {
            // Flags 0 means no volume UI is shown.
            am.setStreamVolume(AudioManager.STREAM_MUSIC,  minDesirableVolume, 0);
        }
    }

    void synthesizerCheckResult(int resultCode)
    {
    }

    void reallyInitializeTts() {
        // Both engines are created together, and the guard stops a second creation once either
        // exists.
        if ((mTtsLang1 == null) && (mTtsLang2 == null)) {
            Log.i(TAG, "TTS reallyInitializeTts");
            mTtsLang1 = createTts("en");
            mTtsLang2 = createTts("pt");
        }
    }

    TextToSpeech createTts(final String lang) {
        Log.i(TAG, "Initializing TTS for " + lang);

        // The init callback does not configure anything itself; it only logs the status and
        // schedules the count 50 ms later on a new Handler.
        final TextToSpeech tts = new TextToSpeech(context,
                new TextToSpeech.OnInitListener() {
                    public void onInit(int status) {
                        if (status != TextToSpeech.SUCCESS)
                            Log.e(TAG, "Could not initialize TTS for " + lang);
                        else
                            Log.i(TAG, "Finished initializing TTS for " + lang);

                        // Count initialized engines after a short delay; once both are done,
                        // ttsInitialized() is called.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (++ttsInitialized == 2)
                                    ttsInitialized();
                            }
                        }, 50);
                    }
                });

        // offlineEngine attaches its own listeners to each new engine before it is used.
        offlineEngine.hook(tts);

        // The language is set 500 ms after creation, whether or not init has finished;
        // ttsInitialized() sets it again once both engines are ready.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                configureTextToSpeech(tts, lang);
            }
        }, 500);

        return tts;
    }

    void configureTextToSpeech(TextToSpeech tts, String lang) {

        int result = tts.setLanguage(new Locale(lang));
        Log.w(TAG, "TTS setLanguage(" + lang + ") result = " + result);

        // Only these two results mark the language unavailable; any other setLanguage code counts
        // as available.
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.e(TAG, "TTS for " + lang + " is not available.");
            onTtsAvailabilityChanged(lang, false);
        } else {
            Log.e(TAG, "TTS for " + lang + " is available.");
            onTtsAvailabilityChanged(lang, true);
        }
    }

    protected void ttsInitialized() {
        Log.i(TAG, "Both TTS engines initialized.");
        configureTextToSpeech(mTtsLang1, "en");
        configureTextToSpeech(mTtsLang2, "pt");
        if (queuedTextToSpeechRequest != null) {
            Log.i(TAG, "TTS: performing queued request");
            speakAfterOfflineTtsInitializationCompleted(queuedTextToSpeechRequest);
            // Cleared after replaying; a replay that queues again would be lost here.
            queuedTextToSpeechRequest = null;
        }
    }

    protected void onTtsAvailabilityChanged(String lang, boolean available) {
        Log.w(TAG, "onTtsAvailabilityChanged lang = " + lang + ", available = " + available);
        // The posted event carries only the language; listeners must query availability
        // themselves.
        EventBus.getDefault().post(new TextToSpeechAvailabilityChanged(lang));
    }

    private TextToSpeech getTts(String lang)
    {
        TextToSpeech tts = null;
        if ("en".equals(lang)) {
            tts = mTtsLang1;
        } else if ("pt".equals(lang)) {
            tts = mTtsLang2;
        } else {
            throw new IllegalArgumentException();
        }
        return tts;
    }

    protected void installSynthesizer()
    {
        Log.w(TAG, "Initiating TTS installation");
        final Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        // context is the application context, which can only start an activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected void showInstallTtsDialog() {
        // The dialog needs an Activity rather than the driver's context; when none is tracked,
        // nothing is shown and installation never starts.
        Activity activity = ActivityTracker.getRunningActivity();

        if (activity == null) {
            Log.e(TAG, "TTS install dialog: cannot show b/c no known running activity");
            return;
        }

        Log.i(TAG, "TTS will show install dialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Installation starts only when the user presses OK.
                installSynthesizer();
            }
        });
        builder.setMessage(context
                .getString(R.string.synthesize_button_TTS_installation_information));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name. Releasing the
     * player stops any online playback, and the next online request builds a new player.
     */
    public void onEventMainThread(AppDeactivatedEvent e) {
        if (player != null) {
            player.release();
            player = null;
            Log.d(TAG, "TTS media player released.");
        }
    }

}
