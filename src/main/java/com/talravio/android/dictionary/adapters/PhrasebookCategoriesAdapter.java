package com.talravio.android.dictionary.adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Binds the phrasebook category rows: the cursor's columns in from go to the views in to.
 */
public class PhrasebookCategoriesAdapter extends SimpleCursorAdapter {
	public PhrasebookCategoriesAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to, 0);
	}
}
