/*
 * Hosts a single fragment, made by the subclass's createFragment, in the detail_pane of the
 * dictionary_word_screen layout, and passes the launching intent's extras as its arguments.
 * Analytics sessions open in onStart and close in onStop, and the home button finishes the
 * activity.
 */
package com.talravio.android.dictionary.activities.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;

/**
 * Base for activities displaying single fragment in the container.
 */
public abstract class BaseSingleFragmentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.dictionary_word_screen);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.detail_pane, fragment)
                    .commit();
        }
        showAds();
    }

    protected abstract Fragment createFragment();

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
    }

    @Override
    protected void onStop() {
        AnalyticUtils.onStop(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
