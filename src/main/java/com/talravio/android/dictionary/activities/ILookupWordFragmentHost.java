package com.talravio.android.dictionary.activities;

/**
 * Activity hosting a LookupWordFragment; closes it when the word is gone.
 */
public interface ILookupWordFragmentHost {
    void dismissLookupWordFragment();
}
