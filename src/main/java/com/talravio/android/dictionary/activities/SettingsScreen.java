/*
 * Builds a preference screen from the XML resource that getPreferencesResId returns; subclasses
 * override it to show another set. Resume and pause are reported to ActivityTracker.
 */
package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.ActivityTracker;

/**
 * The user's settings (R.xml.settings), read through Preferences.
 */
public class SettingsScreen extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        // Called from onCreate, so an override must not depend on fields set after super.onCreate.
        addPreferencesFromResource(getPreferencesResId());
    }

    protected int getPreferencesResId() {
        return R.xml.settings;
    }

    @Override
    protected void onResume() {
        // Reported before super.onResume and after super.onPause, so the tracker covers the whole
        // time the screen is resumed.
        ActivityTracker.resumed(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.paused(this);
    }
}
