/*
 * Lets a ListView show a BasicIndex, one simple text row per word. Count and items are read from
 * the index on each call; nothing is cached here.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.BasicIndex;
import com.talravio.dictionary.model.database.Database;

/**
 * List rows over an index: row i shows the word at index i, so list positions and index positions
 * stay the same.
 */
public class DictionaryIndexAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final BasicIndex index;

    public DictionaryIndexAdapter(Context context, Database database, BasicIndex index) {
        this.inflater = LayoutInflater.from(context);
        this.index = index;
    }

    @Override
    public int getCount() {
        // Read on each call, so the row count follows the index's current size.
        return index.getWordCount();
    }

    @Override
    public Article getItem(int position) {
        return index.wordAtIndex(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different word once the index changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. It is always a TextView, because every row made here
        // comes from simple_list_item_1, whose root is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(position).getWord());
        return view;
    }
}
