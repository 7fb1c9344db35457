package com.talravio.android.dictionary.activities;

import android.support.v4.app.Fragment;

import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;

/**
 * Hosts a single ConjugationWordFragment as its only content.
 */
public class ConjugationWordScreen extends BaseSingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new ConjugationWordFragment();
    }
}
