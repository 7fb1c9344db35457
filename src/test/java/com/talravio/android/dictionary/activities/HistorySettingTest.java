/*
 * Checks the save_history preference by opening one word's article twice on a freshly reset model,
 * first with history off and then with it on. After each opening it counts the history entries and
 * the dialogs shown.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryIndex;
import com.talravio.dictionary.model.database.HistoryType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistorySettingTest {

	@Before
	public void setUp() {
		TestModel.reset();
	}

	/**
	 * Opens the article through its memento and idles the main looper, so that work posted by the
	 * screen has run before the assertions.
	 */
	private static void open(Article word) {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, LookupWordScreen.class).putExtra("memento", word.getMemento());
		Robolectric.buildActivity(LookupWordScreen.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void historyOffRecordsNothingAndTheTapForMenuNoticeShowsOnce() {
		Context context = RuntimeEnvironment.getApplication();
		Database database = DictionaryModel.instance(context).getDatabase();
		Article word = database.getTranslationIndex().wordAtIndex(0);

		// commit writes the preference synchronously, so the screen opened next reads the new
		// value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("save_history", false).commit();
		open(word);
		assertEquals(0, database.getHistoryIndex(HistoryType.TRANSLATION).getWordCount());
		// The first opening shows one dialog.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("save_history", true).commit();
		open(word);
		HistoryIndex history = database.getHistoryIndex(HistoryType.TRANSLATION);
		assertEquals(1, history.getWordCount());
		assertEquals(word.getWord(), history.wordAtIndex(0).getWord());
		// Shown dialogs add up over the whole test, so a count of one means the second opening
		// showed none.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
	}
}
