/*
 * Takes a HistoryType from the intent, lists that history through DictionaryIndexAdapter, and on a
 * tap builds a NavigationRequest for a conjugation or lookup fragment and starts its activity. A
 * menu action clears the history and rebinds the list.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseListActivity;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.HistoryIndex;
import com.talravio.dictionary.model.database.HistoryType;
import com.belrelix.util.android.NavigationRequest;

/**
 * The words opened in articles (translation history) or conjugation tables (conjugation history),
 * newest first. A tapped entry opens its article or table again.
 */
public class HistoryScreen extends BaseListActivity {
    private static final String EXTRA_TYPE = "type";

    private HistoryType type;

    public static Intent intent(Context context, HistoryType type) {
        // The type travels as its ordinal. onCreate maps it back through HistoryType.VALUES, so
        // both must follow the same order.
        return new Intent(context, HistoryScreen.class).putExtra(EXTRA_TYPE, type.ordinal);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 0, the first entry of VALUES.
        type = HistoryType.VALUES[getIntent().getIntExtra(EXTRA_TYPE, 0)];
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, since the opened entry moves to the top.
        setListAdapter(new DictionaryIndexAdapter(this, getDatabase(), getHistory()));
    }

    private HistoryIndex getHistory() {
        return getDatabase().getHistoryIndex(type);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Read straight from the index, because adapter row i is index word i.
        final Article word = getHistory().wordAtIndex(position);
        // CONJUGATION opens the conjugation table; every other type opens the translation article.
        final NavigationRequest request = type == HistoryType.CONJUGATION
                ? ConjugationWordFragment.request(word)
                : LookupWordFragment.request(word);
        request.startActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.history_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.history_clear) {
            getHistory().clear();
            // A fresh adapter makes the list redraw empty right away.
            setListAdapter(new DictionaryIndexAdapter(this, getDatabase(), getHistory()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
