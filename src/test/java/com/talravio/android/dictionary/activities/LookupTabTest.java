/*
 * Drives the menu of MainActivity's Lookup tab through Robolectric. It reuses
 * LookupWordScreenTest's helpers to start the main screen, reach the database and open articles by
 * typing. Each test begins with a reset model so that no state carries over between tests. Editors
 * are built from the intent that a menu click started, and each result is checked both on screen
 * and in the database.
 */
package com.talravio.android.dictionary.activities;

import static com.talravio.android.dictionary.activities.LookupWordScreenTest.database;
import static com.talravio.android.dictionary.activities.LookupWordScreenTest.open;
import static com.talravio.android.dictionary.activities.LookupWordScreenTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.CustomArticle;
import com.talravio.dictionary.model.database.HistoryType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Own words, export and history, started from MainActivity's Lookup tab menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupTabTest {

	@Before
	public void setUp() {
		TestModel.reset();
	}

	/** The options menu as the activity and its fragments create and prepare it. */
	static Menu menu(SherlockFragmentActivity activity) {
		// Prepare runs after create, as on a device, so the visibility decided during prepare is
		// what the returned menu shows.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	private static SimpleAddWordEditorScreen startEditor(MainActivity activity) {
		// clickMenuItem returns whether the item was handled. The editor is then built from the
		// intent that the click started.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.lookup_add_word));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(SimpleAddWordEditorScreen.class, intent).setup().get();
	}

	private static void fill(SimpleAddWordEditorScreen editor, String word, String meanings) {
		((EditText) editor.findViewById(R.id.editor_word)).setText(word);
		((EditText) editor.findViewById(R.id.editor_meanings)).setText(meanings);
	}

	/**
	 * Counts the articles in the user dictionary, where the editor saves.
	 */
	private static int ownWords() {
		return database().getUserDictionary().getArticles().size();
	}

	@Test
	public void editorRefusesAnEmptyWordOrBodyAndADuplicate() {
		MainActivity activity = startMain();
		SimpleAddWordEditorScreen editor = startEditor(activity);
		EditText word = (EditText) editor.findViewById(R.id.editor_word);
		EditText meanings = (EditText) editor.findViewById(R.id.editor_meanings);

		// A word made only of spaces is refused as empty.
		fill(editor, "  ", "cake");
		editor.findViewById(R.id.editor_save).performClick();
		assertEquals(editor.getString(R.string.field_is_required_error), word.getError().toString());
		assertFalse(editor.isFinishing());

		fill(editor, "bolo", "");
		editor.findViewById(R.id.editor_save).performClick();
		// For an empty body only the presence of an error is checked, and nothing is saved.
		assertNotNull(meanings.getError());
		assertFalse(editor.isFinishing());
		assertEquals(0, ownWords());

		// a second own word with the same word and direction is refused too
		fill(editor, "bolo", "cake");
		editor.findViewById(R.id.editor_save).performClick();
		// A valid save finishes the editor.
		assertTrue(editor.isFinishing());
		SimpleAddWordEditorScreen again = startEditor(activity);
		fill(again, "bolo", "pie");
		again.findViewById(R.id.editor_save).performClick();
		assertEquals(again.getString(R.string.word_already_exists_error),
				((EditText) again.findViewById(R.id.editor_word)).getError().toString());
		// The duplicate was not added.
		assertEquals(1, ownWords());
	}

	@Test
	public void ownWordIsAddedListedExportedAndDeletedAfterConfirmation() {
		MainActivity activity = startMain();
		SimpleAddWordEditorScreen editor = startEditor(activity);
		fill(editor, "bolo", "cake; pie");
		// Picks the xx_en direction, which the edit screen later shows as checked.
		editor.findViewById(R.id.editor_direction_xx_en).performClick();
		editor.findViewById(R.id.editor_save).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(1, ownWords());

		// listed in the Lookup tab and selected there
		ListView list = LookupWordScreenTest.lookupTab(activity).getListView();
		ListAdapter adapter = list.getAdapter();
		// After saving, the Lookup tab list selects the new word.
		Article listed = (Article) adapter.getItem(list.getSelectedItemPosition());
		assertEquals("bolo", listed.getWord());

		// export: a chooser around ACTION_SEND with the export text
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_export_user_data));
		// The started intent is a chooser, and the ACTION_SEND intent sits in its EXTRA_INTENT
		// extra.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The export text holds a ".W bolo" line for the own word.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(".W bolo"));

		LookupWordScreen screen = open(activity, "bolo");
		Menu menu = menu(screen);
		// Unlike a bundled article, an own word offers edit and delete.
		assertTrue(menu.findItem(R.id.lookup_edit_word).isVisible());
		assertTrue(menu.findItem(R.id.lookup_delete_word).isVisible());

		// edit: the editor opens filled in and replaces the word's meanings
		assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_edit_word));
		SimpleAddWordEditorScreen edit = Robolectric.buildActivity(SimpleAddWordEditorScreen.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("bolo", ((EditText) edit.findViewById(R.id.editor_word)).getText().toString());
		// The editor reopens with the meanings text exactly as it was typed.
		assertEquals("cake; pie", ((EditText) edit.findViewById(R.id.editor_meanings)).getText().toString());
		assertTrue(((RadioButton) edit.findViewById(R.id.editor_direction_xx_en)).isChecked());
		fill(edit, "bolo", "cake");
		edit.findViewById(R.id.editor_save).performClick();
		assertTrue(edit.isFinishing());
		// Editing replaces the word: the count stays at one and its first meaning now has a single
		// translation.
		assertEquals(1, ownWords());
		CustomArticle saved = database().getUserDictionary().getArticles().iterator().next();
		assertEquals(1, saved.getMeanings().get(0).getTranslations().size());

		assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_delete_word));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.delete_word_confirmation_prompt),
				shadowOf(confirm).getMessage().toString());
		// Nothing is deleted until the prompt is confirmed.
		assertEquals(1, ownWords());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper before counting, so work queued by the confirmation has run.
		LookupWordScreenTest.idle();
		assertEquals(0, ownWords());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void historyListsOpenedArticlesNewestFirstAndClears() {
		MainActivity activity = startMain();
		// The words are opened in this order, so casa is the newest history entry.
		open(activity, "coração");
		open(activity, "casa");

		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_history));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		HistoryScreen history = Robolectric.buildActivity(HistoryScreen.class, intent).setup().get();
		ListView list = history.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("casa", ((Article) list.getAdapter().getItem(0)).getWord());
		assertEquals("coração", ((Article) list.getAdapter().getItem(1)).getWord());

		// Tapping the older entry, coração, opens its article screen.
		assertTrue(shadowOf(list).performItemClick(1));
		Intent opened = shadowOf(history).getNextStartedActivity();
		assertEquals(LookupWordScreen.class.getName(), opened.getComponent().getClassName());

		assertTrue(shadowOf(history).clickMenuItem(R.id.history_clear));
		assertEquals(0, history.getListView().getAdapter().getCount());
		assertEquals(0, database().getHistoryIndex(HistoryType.TRANSLATION).getWordCount());
		// The start caused by the tap was already taken above, so null here means that clearing
		// started no screen.
		assertNull(shadowOf(history).getNextStartedActivity());
	}
}
