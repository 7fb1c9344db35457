package com.talravio.dictionary.model.platform;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the history and notes of an older per-direction database (file "dictionary_<src><dst>",
 * e.g. "dictionary_pten", with the history tables and attached_notes keyed by the plain word).
 * Without that file it reads nothing and creates none.
 */
public class OldDatabaseHelper {

	private final Direction direction;

	private final SQLiteDatabase db;

	public OldDatabaseHelper(Context context, Direction direction) {
		this.direction = direction;
		final File file = context.getDatabasePath("dictionary_" + direction.getSrc().getShortName()
				+ direction.getDst().getShortName());
		db = file.exists()
				? SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)
				: null;
	}

	private IWord word(Database database, String word) {
		return new Article(database, word, direction.getSrc(), direction.getDst(),
				database.getBundledWordSource());
	}

	/**
	 * Oldest first, so that adding them in turn leaves the newest on top.
	 */
	public IWord[] readHistory(Database database, HistoryType historyType, int limit) {
		if (db == null) {
			return new IWord[0];
		}
		final Cursor cursor = db.query(historyType.tableName, new String[] {"word"},
				null, null, null, null, "_id DESC", "" + limit);
		try {
			final IWord[] result = new IWord[cursor.getCount()];
			for (int i = result.length - 1; cursor.moveToNext(); i--) {
				result[i] = word(database, cursor.getString(0));
			}
			return result;
		} finally {
			cursor.close();
		}
	}

	public Map<IWord, String> readExistingNotes(Database database) {
		final Map<IWord, String> result = new HashMap<IWord, String>();
		if (db == null) {
			return result;
		}
		final Cursor cursor = db.query("attached_notes", new String[] {"word", "note"},
				null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				result.put(word(database, cursor.getString(0)), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	public void close() {
		if (db != null) {
			db.close();
		}
	}
}
