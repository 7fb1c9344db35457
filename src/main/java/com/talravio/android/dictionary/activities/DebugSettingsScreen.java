package com.talravio.android.dictionary.activities;

import android.os.Bundle;

import com.talravio.android.dictionary.R;

/**
 * Hidden service settings (R.xml.debug_settings), opened by typing "..ss" in a search field.
 */
public class DebugSettingsScreen extends SettingsScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.debug_settings_title);
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.debug_settings;
    }
}
