/*
 * Hosts one LookupWordFragment and, as its ILookupWordFragmentHost, finishes the whole activity
 * when the fragment asks to be dismissed.
 */
package com.talravio.android.dictionary.activities;

import android.support.v4.app.Fragment;

import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;

public class LookupWordScreen extends BaseSingleFragmentActivity implements ILookupWordFragmentHost {

    @Override
    protected Fragment createFragment() {
        return new LookupWordFragment();
    }

    @Override
    public void dismissLookupWordFragment() {
        finish();
    }
}
