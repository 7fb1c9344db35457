/*
 * Shows the whatsnew_text HTML resource as styled text in the shared text_screen layout. The up
 * arrow closes the screen.
 */
package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;

/**
 * What changed in this version; MainActivity opens it once after an update.
 */
public class WhatsNewScreen extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_screen);
        setTitle(R.string.whatsnew_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView text = (TextView) findViewById(R.id.screen_text);
        // Html.fromHtml turns the resource's markup into styled text for the TextView.
        text.setText(Html.fromHtml(getString(R.string.whatsnew_text)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to the screen below, such as the one that opened this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
