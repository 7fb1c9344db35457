package com.talravio.android.dictionary.db.indexes;

import android.database.AbstractCursor;

import com.talravio.android.dictionary.R;
import com.talravio.dictionary.model.database.Database;

/**
 * Read-only cursor over the phrasebook categories: one row per category, with the row's position
 * as its _id, the category icon and the category title.
 */
public class PhrasebookCategoriesCursor extends AbstractCursor {
	/** The image column, then the name column. */
	public static final String[] COLUMN_NAMES = new String[] { "img", "name" };

	private static final String[] ALL_COLUMNS = new String[] { "_id", "img", "name" };

	private final Database database;

	public PhrasebookCategoriesCursor(Database database) {
		this.database = database;
	}

	@Override
	public int getCount() {
		return database.getPhrasebookCategoryCount();
	}

	@Override
	public String[] getColumnNames() {
		return ALL_COLUMNS;
	}

	@Override
	public String getString(int column) {
		switch (column) {
			case 0:
				return Integer.toString(getPosition());
			case 1:
				return Integer.toString(R.drawable.ic_tab_phrases);
			default:
				return database.phrasebookCategoryTitle(getPosition());
		}
	}

	@Override
	public short getShort(int column) {
		return (short) getLong(column);
	}

	@Override
	public int getInt(int column) {
		return (int) getLong(column);
	}

	@Override
	public long getLong(int column) {
		return Long.parseLong(getString(column));
	}

	@Override
	public float getFloat(int column) {
		return getLong(column);
	}

	@Override
	public double getDouble(int column) {
		return getLong(column);
	}

	@Override
	public boolean isNull(int column) {
		return false;
	}
}
