/*
 * Activity that hosts a single PhrasebookCategoryFragment, which the base class obtains through
 * createFragment.
 */
package com.talravio.android.dictionary.activities;

import android.support.v4.app.Fragment;

import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;

public class PhrasebookCategoryScreen extends BaseSingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new PhrasebookCategoryFragment();
    }
}
