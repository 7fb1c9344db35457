/*
 * Checks that the user's own data is stored on the device and read back: own dictionary words,
 * translation and conjugation history, notes and image paths attached to words, copying from an
 * older database and the export text. Writes go through the model's AndroidDatabase; storedWords
 * and the history test open a second AndroidUserDatabase to read what the first wrote, so the
 * checks cover stored rows and not only memory. The model's user database is disposed after each
 * test.
 */
package com.talravio.dictionary.model.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.HistoryIndex;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.database.UserDictionary;
import com.talravio.dictionary.model.translation.MutableTranslationArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidUserDatabaseTest {
	private static final Language PT = Language.from("pt");

	private DictionaryModel model;

	private AndroidDatabase db;

	@Before
	public void setUp() {
		TestModel.reset();
		model = DictionaryModel.instance(RuntimeEnvironment.getApplication());
		db = model.getDatabase();
	}

	@After
	public void tearDown() {
		((AndroidUserDatabase) db.getUserDatabase()).dispose();
	}

	/** The user words as a second AndroidUserDatabase reads them from the device. */
	private List<ParsedTranslationArticle> storedWords() {
		// The second instance is disposed in finally even when reading fails.
		AndroidUserDatabase second = new AndroidUserDatabase(db);
		try {
			return second.readUserWords();
		} finally {
			second.dispose();
		}
	}

	private Article own(String word) {
		// A Portuguese Article of the word from the user source, built fresh on each call so it
		// reads current data.
		return new Article(db, word, PT, db.getUserWordSource());
	}

	@Test
	public void ownWordIsSavedEditedAndDeletedAndIndexedInSortOrder() throws Exception {
		UserDictionary dictionary = db.getUserDictionary();
		dictionary.add(new MutableTranslationArticle(db.getForeignToEnglishDirection())
				.setWord("Bolo").setNewlineSeparatedMeanings("cake"));

		List<ParsedTranslationArticle> stored = storedWords();
		assertEquals(1, stored.size());
		assertEquals("Bolo", stored.get(0).getWord());
		assertEquals("cake", stored.get(0).getMeanings().get(0).getFullText());
		Bucket index = db.getTranslationIndex();
		// The capitalised "Bolo" sits between "big" and "bom", so own words are merged with
		// bundled ones and sorted without regard to case.
		int i = index.indexOfWord(own("Bolo"));
		assertEquals("big", index.wordAtIndex(i - 1).getWord());
		assertEquals("Bolo", index.wordAtIndex(i).getWord());
		assertEquals("bom", index.wordAtIndex(i + 1).getWord());
		// The same word from the bundled source is not in the index: indexOfWord returns -1.
		assertEquals(-1, index.indexOfWord(new Article(db, "Bolo", PT, db.getBundledWordSource())));

		TranslationArticle old = own("Bolo").getTranslationData();
		// A blank line separates meanings, so "cake\n\npie" gives two; the update rewrites the
		// stored word, which stays a single entry.
		dictionary.update(old, new MutableTranslationArticle(old).setNewlineSeparatedMeanings("cake\n\npie"));
		stored = storedWords();
		assertEquals(1, stored.size());
		assertEquals(2, stored.get(0).getMeanings().size());
		assertEquals("pie", own("Bolo").getTranslationData().getMeanings().get(1).getFullText());

		dictionary.delete(own("Bolo").getTranslationData());
		assertTrue(storedWords().isEmpty());
		assertFalse(own("Bolo").hasTranslation());
		// After deletion "big" stays before position i and "bom" moves down into it.
		assertEquals("big", db.getTranslationIndex().wordAtIndex(i - 1).getWord());
		assertEquals("bom", db.getTranslationIndex().wordAtIndex(i).getWord());
	}

	@Test
	public void historyIsNewestFirstWithoutRepeats() {
		HistoryIndex history = db.getHistoryIndex(HistoryType.TRANSLATION);
		Article gato = db.getWord("pt:gato");
		history.add(gato);
		history.add(db.getWord("en:house"));
		// Adding gato again moves it to the front instead of adding a second entry: two words,
		// newest first.
		history.add(gato);

		assertEquals(2, history.getWordCount());
		assertEquals("gato", history.wordAtIndex(0).getWord());
		assertEquals("house", history.wordAtIndex(1).getWord());
		// Each history type is kept apart, so conjugation history stays empty.
		assertEquals(0, db.getHistoryIndex(HistoryType.CONJUGATION).getWordCount());
		AndroidUserDatabase second = new AndroidUserDatabase(db);
		// A second instance reads the history back as an array in the same order: index 1 is
		// "house".
		assertEquals("house", second.readHistory(HistoryType.TRANSLATION)[1].getWord());
		second.dispose();

		history.clear();
		assertEquals(0, history.getWordCount());
	}

	@Test
	public void noteAndImagePathAreSetAndCleared() {
		db.getWord("pt:gato").setAttachedNote("my neighbour's");
		db.getWord("pt:gato").setAttachedImageFilePath("/images/gato.jpg");
		assertEquals("my neighbour's", db.getWord("pt:gato").getAttachedNote());
		assertEquals("/images/gato.jpg", db.getWord("pt:gato").getAttachedImageFilePath());
		assertNull(db.getWord("en:cat").getAttachedNote());

		// An empty note and a null image path both clear the value; each then reads back as null.
		db.getWord("pt:gato").setAttachedNote("");
		db.getWord("pt:gato").setAttachedImageFilePath(null);
		assertNull(db.getWord("pt:gato").getAttachedNote());
		assertNull(db.getWord("pt:gato").getAttachedImageFilePath());
	}

	@Test
	public void olderDatabaseIsCopiedOnlyWhenTheUserDataIsCreated() {
		((AndroidUserDatabase) db.getUserDatabase()).dispose();
		Context context = RuntimeEnvironment.getApplication();
		context.deleteDatabase("USER_DATA");
		// An older database with both history tables and one note for gato, written before any
		// user data exists.
		SQLiteDatabase old = context.openOrCreateDatabase("dictionary_pten", 0, null);
		old.execSQL("CREATE TABLE history_translations (_id INTEGER PRIMARY KEY, word TEXT)");
		old.execSQL("CREATE TABLE history_conjugations (_id INTEGER PRIMARY KEY, word TEXT)");
		old.execSQL("CREATE TABLE attached_notes (word TEXT, note TEXT)");
		old.execSQL("INSERT INTO attached_notes VALUES ('gato', 'from the old app')");
		old.close();

		IWord gato = db.getWord("pt:gato");
		AndroidUserDatabase first = new AndroidUserDatabase(db);
		// Creating the user data copies the older note.
		assertEquals("from the old app", first.getNote(gato));
		// The note is cleared and a second instance opened; since USER_DATA now exists, the old
		// note is not copied again and the read is null.
		first.setNote(gato, "");
		first.dispose();
		AndroidUserDatabase second = new AndroidUserDatabase(db);
		assertNull(second.getNote(gato));
		second.dispose();
	}

	@Test
	public void exportListsOwnWords() throws Exception {
		db.getUserDictionary().add(new MutableTranslationArticle(db.getForeignToEnglishDirection())
				.setWord("bolo").setNewlineSeparatedMeanings("cake\n\npie"));

		// Two header lines, then for each own word a "---" line, ".W" with the word, ".L" with
		// source and target languages, and the meanings separated by blank lines.
		assertEquals(".Fmt Dictionary-2013b\n"
				+ ".Comment This file contains exported user data.\n"
				+ "\n---\n.W bolo\n.L pt en\n\ncake\n\npie\n", model.prepareUserDataForExport());
	}
}
