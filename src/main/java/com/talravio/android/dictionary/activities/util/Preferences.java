/*
 * Wraps the app's default SharedPreferences, naming the keys and defaults for history, spoken
 * text, translation engine, editor and what's-new settings. Reads fall back to the literal default
 * passed to each getter. Writes use commit, which stores synchronously before returning.
 */
package com.talravio.android.dictionary.activities.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talravio.android.dictionary.translation.TranslationEngine;

public class Preferences {
    public static final String TRANSLATION_ENGINE = "translation_engine";
    public static final String TRANSLATION_ENGINE_DEFAULT = TranslationEngine.GOOGLE.id;
    public static final String CUSTOM_TRANSLATION_URL_KEY = "custom_translation_url";

    public final SharedPreferences prefs;
    private final Context context;

    public Preferences(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isHistoryEnabled() {
        // History saving stays on unless the user has turned it off.
        return prefs.getBoolean("save_history", true);
    }

    public boolean isOnlineTTSForced() {
        return prefs.getBoolean("online_tts", false);
    }

    public boolean isOnlineTTSFailureSimulated() {
        return prefs.getBoolean("online_tts_failure", false);
    }

    public void setTranslationEngine(TranslationEngine engine) {
        prefs.edit().putString(TRANSLATION_ENGINE, engine.id).commit();
    }

    public boolean isUsingAdvancedEditor() {
        // We do not support these modes anymore.
        return false;
    }
    public void setUsingAdvancedEditor(boolean yes) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("advanced_editor", yes);
        editor.commit();
    }
    /**
     * The flag key embeds a version string, so changing that string makes the screen show once
     * more. This method and didReadWhatsNew must use the same string, or the flag read never
     * matches the one written.
     */
    public boolean needsToShowWhatsNew() {
        final String version = "6.3.10";
        boolean alreadyReadInThisVersion = prefs.getBoolean("whatsnew."+version, false);
        return !alreadyReadInThisVersion;
    }
    public void didReadWhatsNew() {
        final String version = "6.3.10";
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("whatsnew."+version, true);
        editor.commit();
    }
}
