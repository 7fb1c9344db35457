/*
 * Tests the Lookup tab's search and the article screen opened from it, and supplies the helpers
 * that LookupTabTest reuses. Each test resets the shared model, then reaches an article by typing
 * in the tab and tapping the selected row. What the screen rendered is read from the WebView's
 * last loaded HTML. Menu actions are checked through the intents Robolectric records, and the next
 * screen is built from the recorded intent.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.main.LookupFragment;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.storage.StorageManager;
import com.talravio.android.dictionary.util.AppRater;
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
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Lookup tab's search and the article screen opened from it.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupWordScreenTest {

	@Before
	public void setUp() {
		TestModel.reset();
	}

	/**
	 * Runs the work waiting on the main looper, so posted UI updates are done before a check.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looked up on each call, so it always follows the model built after the latest reset.
	 */
	static Database database() {
		return DictionaryModel.instance(RuntimeEnvironment.getApplication()).getDatabase();
	}

	static MainActivity startMain() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// the first start opens What's New
		shadowOf(activity).getNextStartedActivity();
		// Returns with the What's New start already taken, so the next getNextStartedActivity
		// gives the start the test itself triggers.
		return activity;
	}

	static LookupFragment lookupTab(MainActivity activity) {
		return (LookupFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Idles after setting the text so that the list and the online lookup icon have updated before
	 * the caller checks them.
	 */
	static void type(LookupFragment lookup, String text) {
		((EditText) lookup.getView().findViewById(R.id.search_query)).setText(text);
		idle();
	}

	/** Types the word in the Lookup tab, taps the selected row and starts the article screen it asks for. */
	static LookupWordScreen open(MainActivity activity, String word) {
		LookupFragment lookup = lookupTab(activity);
		type(lookup, word);
		ListView list = lookup.getListView();
		// Taps the row the search selected, so the caller's word must be the selected match.
		assertTrue(shadowOf(list).performItemClick(list.getSelectedItemPosition()));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LookupWordScreen.class.getName(), intent.getComponent().getClassName());
		// Builds the screen from the recorded intent, because Robolectric only records starts.
		LookupWordScreen screen = Robolectric.buildActivity(LookupWordScreen.class, intent).setup().get();
		idle();
		return screen;
	}

	static String html(Activity screen) {
		WebView webView = (WebView) screen.findViewById(R.id.webview);
		// Returns the HTML passed to the WebView's last loadDataWithBaseURL call.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void typingSelectsTheAccentedWordAndAnUnknownWordOffersOnlineLookup() {
		MainActivity activity = startMain();
		LookupFragment lookup = lookupTab(activity);
		View onlineLookup = lookup.getView().findViewById(R.id.online_lookup_icon);

		type(lookup, "coração");
		ListView list = lookup.getListView();
		Article selected = (Article) list.getAdapter().getItem(list.getSelectedItemPosition());
		assertEquals("coração", selected.getWord());
		// The online lookup icon stays hidden while the typed word is found in the list.
		assertEquals(View.GONE, onlineLookup.getVisibility());

		type(lookup, "xilofonix");
		// An unknown word shows the online lookup icon.
		assertEquals(View.VISIBLE, onlineLookup.getVisibility());
		// a trailing space asks for online lookup even for a known word
		type(lookup, "casa ");
		assertEquals(View.VISIBLE, onlineLookup.getVisibility());
	}

	@Test
	public void articleShowsTranslationsExampleAndGenderAndGoesToHistory() {
		MainActivity activity = startMain();
		LookupWordScreen screen = open(activity, "coração");

		String html = html(screen);
		// The translation, the example and its English version must each appear in the article
		// HTML. Each assert's message is the HTML, which is shown when the assert fails.
		assertTrue(html, html.contains(">heart</span>"));
		assertTrue(html, html.contains("de todo o coração"));
		assertTrue(html, html.contains("with all my heart"));
		// The gender follows the word in the title as "[m]".
		assertEquals("coração [m]", ((TextView) screen.findViewById(R.id.word)).getText().toString());
		HistoryIndex history = database().getHistoryIndex(HistoryType.TRANSLATION);
		// Opening the article records it as the newest translation history entry.
		assertEquals("coração", history.wordAtIndex(0).getWord());
		// a bundled article can't be edited or deleted
		assertFalse(LookupTabTest.menu(screen).findItem(R.id.lookup_edit_word).isVisible());
		assertFalse(LookupTabTest.menu(screen).findItem(R.id.lookup_delete_word).isVisible());

		// email: a chooser around ACTION_SEND with the article
		assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_word_email));
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// The email action starts a chooser whose EXTRA_INTENT is an ACTION_SEND with the article
		// in the text and the word in the subject.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("heart"));
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("coração"));

		// a translation's menu:// link: Look up in its context menu opens that word's article
		Matcher link = Pattern.compile("href='(menu://#[^']+)'").matcher(html);
		assertTrue(link.find());
		WebView webView = (WebView) screen.findViewById(R.id.webview);
		// Sets the hit test result that a long press on that link would give, so the context menu
		// handler reads this link.
		shadowOf(webView).setHitTestResult(
				ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link.group(1)));
		LookupWordFragment fragment = (LookupWordFragment) screen.getSupportFragmentManager()
				.findFragmentById(R.id.detail_pane);
		assertTrue(fragment.onContextItemSelected(new RoboMenuItem(R.id.context_translate)));
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(LookupWordScreen.class.getName(), opened.getComponent().getClassName());
		// The started screen's memento resolves to the article for heart, the translation's own
		// word.
		assertEquals("heart", Article.fromMemento(database(), opened.getStringExtra("memento")).getWord());
	}

	@Test
	public void noteSavedInTheEditorShowsInTheArticleUntilDeleted() {
		LookupWordScreen screen = open(startMain(), "casa");
		assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_word_attach_note));
		// The note editor is started for a result, which receiveResult later delivers back to the
		// article screen.
		ShadowActivity.IntentForResult editorIntent = shadowOf(screen).getNextStartedActivityForResult();
		AttachedNoteEditorScreen editor = Robolectric.buildActivity(AttachedNoteEditorScreen.class,
				editorIntent.intent).setup().get();
		assertEquals("casa", ((TextView) editor.findViewById(R.id.note_editor_caption)).getText().toString());
		((EditText) editor.findViewById(R.id.note_editor_edit)).setText("minha nota");
		editor.findViewById(R.id.note_editor_save).performClick();
		assertTrue(editor.isFinishing());
		// Saving finishes the editor with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		shadowOf(screen).receiveResult(editorIntent.intent, Activity.RESULT_OK, null);
		// Once the result is delivered, the article HTML contains the note.
		assertTrue(html(screen).contains("minha nota"));

		assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_word_delete_note));
		assertFalse(html(screen).contains("minha nota"));
		// Deleting also clears the note from the stored article, not only from the HTML.
		assertNull(Article.fromMemento(database(), "pt:casa").getAttachedNote());
	}

	@Test
	public void attachedImageIsCopiedAndShownAndDeleteRemovesTheFile() throws Exception {
		LookupWordScreen screen = open(startMain(), "casa");
		// Writes three bytes to a cache file that the pick result will point to.
		File picked = new File(screen.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(new byte[] {1, 2, 3});
		out.close();

		assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_word_attach_image));
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The article stores a file name that resolves against the attached_images storage. A copy
		// length of three bytes shows that the content was copied.
		String name = Article.fromMemento(database(), "pt:casa").getAttachedImageFilePath();
		assertNotNull(name);
		File copy = new File(new StorageManager(screen).getWriteableStorage("attached_images"), name);
		assertEquals(3, copy.length());
		// The HTML refers to the copy by its absolute path.
		assertTrue(html(screen).contains(copy.getAbsolutePath()));

		assertTrue(shadowOf(screen).clickMenuItem(R.id.lookup_word_delete_images));
		// Deleting removes the copied file, every img tag from the HTML and the name from the
		// article.
		assertFalse(copy.exists());
		assertFalse(html(screen).contains("<img"));
		assertNull(Article.fromMemento(database(), "pt:casa").getAttachedImageFilePath());
	}

	/**
	 * Runs with the large screen qualifier, under which MainActivity itself holds the R.id.webview
	 * that html reads.
	 */
	@Test
	@Config(qualifiers = "large")
	public void reviewPromptShowsInTheArticleFromTheThirdLaunchAndLikeOrDislikeAnswersIt() throws Exception {
		MainActivity activity = null;
		// Three launches run within one test on the same model, and the prompt must be absent on
		// the first two and present on the third.
		for (int launch = 1; launch <= 3; launch++) {
			// a launch starts in a new process, where no start or stop has been seen yet
			Field lastStartStopTime = AnalyticUtils.class.getDeclaredField("lastStartStopTime");
			lastStartStopTime.setAccessible(true);
			lastStartStopTime.setLong(null, 0);
			activity = startMain();
			assertEquals(launch == 3, html(activity).contains("apprater://like"));
		}
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		// Links are fed straight to the WebView's client, as a tap on them would be.
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// like: the rate dialog opens the store page, and the prompt is gone
		client.shouldOverrideUrlLoading(webView, "apprater://like");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the rate dialog opens the store page for the app's package name.
		assertEquals("market://details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		// After a like, the HTML no longer holds any apprater link.
		assertFalse(html(activity).contains("apprater://"));

		// dislike: the feedback dialog offers the e-mail
		client.shouldOverrideUrlLoading(webView, "apprater://dislike");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The first recipient of the email is AppRater's feedback address.
		assertEquals(AppRater.getFeedbackEmail(), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
