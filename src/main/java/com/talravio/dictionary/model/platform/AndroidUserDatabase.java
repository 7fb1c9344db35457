/*
 * Keeps per-user dictionary data in an on-device SQLite database: lookup history for each history
 * type, notes and image paths attached to words, and user-created translation articles with the
 * counter used to give out client version ids. Words are keyed by their memento string, and writes
 * replace on conflict, so history, notes and images hold at most one row per word. On first
 * creation the constructor imports history and notes from the older per-direction databases.
 * Schema version 3 keeps user words in a table that also records the destination language and
 * version ids. resetSyncState seeds the single counter row that allocateClientVersionId reads and
 * bumps.
 */
package com.talravio.dictionary.model.platform;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.database.UserDatabase;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidUserDatabase extends UserDatabase {

	/**
	 * Opens the USER_DATA database at schema version 3; its callbacks build or migrate the tables,
	 * and every read and write in this class goes through it.
	 */
	private final SQLiteOpenHelper helper;

	/**
	 * Set only inside onCreate, so it is true only when this instance opened the database for the
	 * first time; the constructor reads it to decide whether to import old data.
	 */
	private boolean created;

	public AndroidUserDatabase(final AndroidDatabase database) {
		super(database);
		helper = new SQLiteOpenHelper(
				database.context, "USER_DATA", null, 3) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				// _id is assigned on each insert, and a replace deletes the conflicting row before
				// inserting a new one, so a word added again gets a new, higher _id and
				// readHistory lists it first.
				db.execSQL("CREATE TABLE history_translations (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
				db.execSQL("CREATE TABLE history_conjugations (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
				db.execSQL("CREATE TABLE attached_images (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE, path VARCHAR(255) NOT NULL)");
				db.execSQL("CREATE TABLE attached_notes (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE, note TEXT NOT NULL)");
				// Fresh databases get the version-3 layout directly; user_words_v2 is only created
				// when upgrading from version 1.
				db.execSQL("CREATE TABLE user_words_v3 (_id INTEGER PRIMARY KEY, svid INTEGER NOT NULL, cvid INTEGER NOT NULL, update_time INTEGER NOT NULL, word VARCHAR(255) NOT NULL, src CHAR(2) NOT NULL, dst CHAR(2) NOT NULL, data TEXT NOT NULL)");
				db.execSQL("CREATE TABLE sync_state_v3 (nextcvid INTEGER NOT NULL, maxsvid INTEGER NOT NULL)");
				// Seeds the single counter row; without it allocateClientVersionId would find no
				// row and return 0 on every call, because its UPDATE would change nothing.
				resetSyncState(db);
				created = true;
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Each step runs only for the versions it crosses and in order, so going from 1 to
				// 3 first creates an empty user_words_v2 and then copies it into user_words_v3.
				if (newVersion >= 2 && oldVersion < 2) {
					db.execSQL("CREATE TABLE user_words_v2 (_id INTEGER PRIMARY KEY, word VARCHAR(255) NOT NULL UNIQUE, src CHAR(2) NOT NULL, data TEXT NOT NULL)");
				}
				if (newVersion >= 3 && oldVersion < 3) {
					// Short code of the foreign language, used as the destination for rows whose
					// source is English; all other rows get 'en' as destination.
					final String xx = getDatabase().getForeignLanguage().getShortName();
					db.execSQL("CREATE TABLE user_words_v3 (_id INTEGER PRIMARY KEY, svid INTEGER NOT NULL, cvid INTEGER NOT NULL, update_time INTEGER NOT NULL, word VARCHAR(255) NOT NULL, src CHAR(2) NOT NULL, dst CHAR(2) NOT NULL, data TEXT NOT NULL)");
					db.execSQL("CREATE TABLE sync_state_v3 (nextcvid INTEGER NOT NULL, maxsvid INTEGER NOT NULL)");
					resetSyncState(db);
					// Old _id values become cvid, and svid and update_time start at 0; for example
					// a v2 row with _id 7 and src 'en' becomes cvid 7 whose dst is the foreign
					// code.
					db.execSQL("INSERT INTO user_words_v3(cvid, svid, update_time, word, src, dst, data)" +
							" SELECT _id, 0, 0, word, src, CASE src WHEN 'en' THEN '" + xx + "' ELSE 'en' END, data" +
							" FROM user_words_v2");
					// The next client version id follows the highest copied cvid, for example 8
					// when the maximum is 7; IFNULL gives 0 when nothing was copied.
					db.execSQL("UPDATE sync_state_v3 SET nextcvid = IFNULL((SELECT MAX(cvid) + 1 FROM user_words_v3), 0)");
				}
			}
		};
		// Copies history and notes for both directions from the older per-direction databases, once,
		// when this database is created.
		helper.getWritableDatabase();
		// onCreate runs inside the getWritableDatabase call above, so created can only be checked
		// after that call returns.
		if (created) {
			upgrade(database, database.context);
		}
	}

	private void upgrade(Database database, Context context) {
		// Imports first for the direction built from this database's language, then for its
		// opposite.
		final Direction xxToEn = Direction.from(database, getLanguage());
		upgrade(context, xxToEn);
		upgrade(context, xxToEn.opposite());
	}

	private void upgrade(Context context, Direction direction) {
		final OldDatabaseHelper old = new OldDatabaseHelper(context, direction);
		final SQLiteDatabase db = helper.getWritableDatabase();
		// Both history types and the notes for one direction are written in one transaction, so an
		// exception rolls back that direction's rows; the old helper is closed in either case.
		db.beginTransaction();
		try {
			for (int i = 0; i < HistoryType.VALUES.length; ++i) {
				upgradeHistory(old, HistoryType.VALUES[i]);
			}

			upgradeAttachedNotes(old);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			old.close();
		}
	}

	private void upgradeHistory(OldDatabaseHelper old, HistoryType historyType) {
		// At most 1000 entries per history type are copied, added in the order returned, so the
		// last one added gets the highest _id and reads back first.
		final IWord[] history = old.readHistory(database, historyType, 1000);
		for (int j = 0; j < history.length; ++j) {
			addToHistory(historyType, history[j]);
		}
	}

	private void upgradeAttachedNotes(OldDatabaseHelper old) {
		// setNote removes rather than stores an empty note, so empty old notes are not carried
		// over.
		for (Map.Entry<IWord, String> entry : old.readExistingNotes(database).entrySet()) {
			setNote(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void addToHistory(HistoryType historyType, IWord wordRef) {
		// replaceOrThrow lets a repeated memento replace its old row, so the word appears once and
		// at the top; database errors propagate as exceptions.
		final String memento = wordRef.getMemento();
		final SQLiteDatabase db = helper.getWritableDatabase();
		db.replaceOrThrow(historyType.tableName,
				null, values("word_memento", memento));
	}

	@Override
	protected Article[] readHistory(HistoryType historyType, int limit) {
		final SQLiteDatabase db = helper.getReadableDatabase();
		// Newest rows first, capped at limit rows; the array is sized from the cursor count so it
		// has exactly one slot per returned row.
		final Cursor cursor = db.query(
				historyType.tableName,
				new String[] {"word_memento"},
				null, null, null, null,
				"_id DESC",
				"" + limit);
		final int size = cursor.getCount();
		final Article[] result = new Article[size];
		boolean hasItem = cursor.moveToFirst();
		for (int i = 0; hasItem; ++i) {
			final String memento = cursor.getString(0);
			// Each stored memento is turned back into an Article against the owning database.
			result[i] = Article.fromMemento(database, memento);
			hasItem = cursor.moveToNext();
		}
		cursor.close();
		return result;
	}

	@Override
	public void clearHistory(HistoryType historyType) {
		// Deletes all rows of one history table only; the other history type is left untouched.
		helper.getWritableDatabase().delete(historyType.tableName, null, null);
	}

	@Override
	public String getNote(IWord wordRef) {
		final SQLiteDatabase db = helper.getReadableDatabase();
		final String memento = wordRef.getMemento();
		// Returns null when the word has no note row.
		return stringValue(db.query(
				"attached_notes",
				new String[] {"note"},
				"word_memento = ?", new String[] {memento},
				null, null, null, "1"));
	}

	@Override
	public void setNote(IWord wordRef, String note) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		final String memento = wordRef.getMemento();
		// A null or empty note deletes the row instead of storing an empty string, so getNote then
		// returns null.
		if (note == null || note.length() == 0) {
			db.delete(
					"attached_notes",
					"word_memento = ?", new String[] {memento});
		} else {
			db.replaceOrThrow(
					"attached_notes",
					null, values("word_memento", memento,
							"note", note));
		}
	}

	@Override
	public String getImagePath(IWord word) {
		final SQLiteDatabase db = helper.getReadableDatabase();
		final String memento = word.getMemento();
		return stringValue(db.query(
				"attached_images",
				new String[] {"path"},
				"word_memento = ?", new String[] {memento},
				null, null, null, "1"));
	}

	@Override
	public void setImagePath(IWord word, String path) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		final String memento = word.getMemento();
		// As with notes, a null or empty path removes the entry, and getImagePath then returns
		// null.
		if (path == null || path.length() == 0) {
			db.delete(
					"attached_images",
					"word_memento = ?", new String[] {memento});
		} else {
			db.replaceOrThrow(
					"attached_images",
					null, values("word_memento", memento,
							"path", path));
		}
	}

	public void dispose() {
		helper.close();
	}

	/**
	 * Builds a single-column row for insert or replace calls.
	 */
	static ContentValues values(String key, String value) {
		final ContentValues result = new ContentValues();
		result.put(key, value);
		return result;
	}

	static ContentValues values(String key1, String value1, String key2, String value2) {
		final ContentValues result = new ContentValues();
		result.put(key1, value1);
		result.put(key2, value2);
		return result;
	}

	/**
	 * Reads column 0 of the first row and closes the cursor in all cases, returning null if the
	 * cursor is empty; callers must not use the cursor afterwards.
	 */
	static String stringValue(Cursor cursor) {
	       String result = null;
			boolean hasItem = cursor.moveToFirst();
			if (hasItem) {
				result = cursor.getString(0);
			}
			cursor.close();
			return result;
	}

	//
	// user words
	//

	@Override
	public List<ParsedTranslationArticle> readUserWords() {
		final SQLiteDatabase db = helper.getReadableDatabase();
		final Cursor cursor = db.query(
				"user_words_v3",
				new String[] {"_id", "svid", "cvid", "word", "src", "dst", "data", "update_time"},
				null, null, null, null, null);
		final List<ParsedTranslationArticle> result = new ArrayList<ParsedTranslationArticle>(cursor.getCount());
		try {
			for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
				final int cid = cursor.getInt(0);
				final int svid = cursor.getInt(1);
				final int cvid = cursor.getInt(2);
				final String word = cursor.getString(3);
				final String src = cursor.getString(4);
				@SuppressWarnings("unused")
				final String dst = cursor.getString(5);
				final String data = cursor.getString(6);
				final int updateTime = cursor.getInt(7);
				// The row _id becomes the client id string, for example _id 12 gives client id
				// "12".
				final ArticleMetadata metadata = new ArticleMetadata("" + cid, svid, cvid, updateTime);
				// The direction comes from the src column; a row whose src yields no direction is
				// left out of the result.
				final Direction direction = Direction.from(database, Language.from(src));
				if (direction != null) {
					final ParsedTranslationArticle article = ParsedTranslationArticle.parse(
							new BasicWord(word, direction.getSrc(), direction.getDst()),
							metadata,
							direction,
							data);
					result.add(article);
				}
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Rewrites the whole table in one transaction: all rows are deleted, articles that already
	 * have a client id are inserted with it, then the rest get fresh ids. Inserting known ids
	 * first keeps an auto-assigned id from taking one an existing article needs. Returns each
	 * article mapped to its row id; an SQLiteException rolls everything back and is rethrown as
	 * UserDatabaseSavingFailed.
	 */
	@Override
	public Map<TranslationArticle, Integer> writeUserWords(
			final Collection<? extends TranslationArticle> articles)
			throws UserDatabaseSavingFailed {
		final SQLiteDatabase db = helper.getWritableDatabase();

		db.beginTransaction();
		try {
			// simple dumb overwriting insertion
			db.execSQL("DELETE FROM user_words_v3");

			final Map<TranslationArticle, Integer> clientIds = new HashMap<TranslationArticle, Integer>();

			// articles that already have a client id first
			for (TranslationArticle article : articles) {
				if (article.getMetadata().hasClientId()) {
					saveArticle(db, article, clientIds);
				}
			}

			// insert new data now

			for (TranslationArticle article : articles) {
				if (!article.getMetadata().hasClientId()) {
					saveArticle(db, article, clientIds);
				}
			}

			db.setTransactionSuccessful();
			return clientIds;
		} catch (SQLiteException e) {
			throw new UserDatabaseSavingFailed(e);
		} finally {
			db.endTransaction();
		}
	}

	void saveArticle(SQLiteDatabase db, final TranslationArticle article,
			final Map<TranslationArticle, Integer> clientIds) {
		final ArticleMetadata metadata = article.getMetadata();
		final ContentValues values = new ContentValues();
		values.put("word", article.getWord());
		values.put("src", article.getDirection().getSrc().getShortName());
		values.put("dst", article.getDirection().getDst().getShortName());
		values.put("data", TranslationUtil.getParsableText(article));
		values.put("svid", metadata.getServerVersionId());
		values.put("cvid", metadata.getClientVersionId());
		values.put("update_time", metadata.getUpdateTime());

		// A nonzero client id number is reused as _id; 0 means none, so SQLite picks the next
		// rowid. The rowid returned by insertOrThrow is narrowed to int and recorded.
		final int prevClientId = article.getMetadata().getClientIdNumber();
		if (prevClientId != 0) {
			values.put("_id", prevClientId);
		}
		Log.v(AndroidUserDatabase.class.getSimpleName(), "Saving user word: " + values.toString());

		final int clientId = (int) db.insertOrThrow(
				"user_words_v3",
				"",
				values);
		clientIds.put(article, clientId);
	}

	@Override
	public int allocateClientVersionId() {
		final SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			int cvid = 0;
			final Cursor c = db.query(
					"sync_state_v3",
					new String[] {"nextcvid"},
					null,
					null, null, null, null);
			try {
				// If the counter row is missing, cvid stays 0.
				if (c.moveToNext()) {
					cvid = c.getInt(0);
				}
			} finally {
				c.close();
			}
			db.execSQL("UPDATE sync_state_v3 SET nextcvid = nextcvid + 1");
			db.setTransactionSuccessful();
			return cvid;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void clearSyncState() {
		// Puts nextcvid and maxsvid back to 0 within a transaction.
		final SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			resetSyncState(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public String exportUserData() {
		final StringBuilder builder = new StringBuilder();
		builder.append(".Fmt Dictionary-2013b\n");
		builder.append(".Comment This file contains exported user data.\n");
		final List<ParsedTranslationArticle> articles = readUserWords();
		for (ParsedTranslationArticle article : articles) {
			builder.append("\n---\n")
				.append(".W ").append(article.getWord()).append("\n")
				.append(".L ").append(article.getDirection().getSrc().getShortName())
				.append(" ").append(article.getDirection().getDst().getShortName())
				.append("\n");
			builder.append("\n")
				.append(TranslationUtil.getNewDictionaryText(article).trim())
				.append("\n");
		}
		return builder.toString();
	}

	/**
	 * Deleting before inserting keeps exactly one row, which allocateClientVersionId relies on.
	 */
	protected void resetSyncState(SQLiteDatabase db) {
		db.execSQL("DELETE FROM sync_state_v3;");
		db.execSQL("INSERT INTO sync_state_v3(nextcvid, maxsvid) VALUES (0, 0)");
	}
}
