/*
 * Opens the Phrases, Conjugate and Quiz tabs at drawer positions 1, 2 and 3 and follows each into
 * its screen or interaction. Screens reached by an item click are launched from the intent the
 * main activity recorded. Their HTML is read from the data last passed to
 * WebView.loadDataWithBaseURL. Speech playback is observed through ShadowMediaPlayer, whose
 * created shadows are collected in `players`. start() consumes the What's New launch of the first
 * start, so getNextStartedActivity later returns only what the tab itself opened.
 */
package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.ConjugationWordScreen;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.PhrasebookCategoryScreen;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.translation.WordTranslation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The Phrases, Conjugate and Quiz tabs, opened through MainActivity's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * Shadows of the media players created, in creation order, so index 0 is the first.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		TestModel.reset();
		// Every data source gets 1000 ms media info with no preparation delay, so the shadow
		// player accepts any speech URL.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Database database() {
		return DictionaryModel.instance(RuntimeEnvironment.getApplication()).getDatabase();
	}

	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// the first start opens What's New
		shadowOf(activity).getNextStartedActivity();
		return activity;
	}

	private static Fragment openTab(MainActivity activity, int position) {
		// Populates the drawer so it has item views, clicks the position, idles so the fragment
		// transaction commits, then returns the fragment in content_frame.
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		shadowOf(drawer).populateItems();
		assertTrue(shadowOf(drawer).performItemClick(position));
		idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String page(WebView webView) {
		// Throws a NullPointerException if the WebView never received data through
		// loadDataWithBaseURL.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void phrasebookListsTheCategoriesAndACategoryPageSpeaksItsPhrasesBothWays() {
		MainActivity activity = start();
		ListView list = ((PhrasebookCategoriesFragment) openTab(activity, 1)).getListView();
		shadowOf(list).populateItems();
		String[] names = {"Greetings and courtesy", "At the café", "Directions"};
		assertEquals(names.length, list.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.name));
		}

		// Position 2 is "Directions"; the click records an intent for PhrasebookCategoryScreen,
		// which is then built from that intent.
		assertTrue(shadowOf(list).performItemClick(2));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhrasebookCategoryScreen.class.getName(), intent.getComponent().getClassName());
		PhrasebookCategoryScreen screen = Robolectric.buildActivity(PhrasebookCategoryScreen.class, intent).setup().get();
		assertEquals("Directions", text(screen.getWindow().getDecorView(), R.id.name));
		WebView webView = (WebView) screen.findViewById(R.id.webview);
		String page = page(webView);
		assertTrue(page.contains("<a href='say://en/Turn+left.'>Turn left.</a>"));
		String sayPt = "say://pt/Vire+%C3%A0+esquerda.";
		assertTrue(page.contains("<a href='" + sayPt + "'>Vire à esquerda.</a>"));
		assertTrue(page.contains("ic_lang_speak_pt.png"));

		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, sayPt));
		assertEquals(1, players.size());
		// The expected speech URL encodes the text with Uri.encode, so it differs from the form
		// encoding used in the page link.
		Uri expected = Uri.parse("http://translate.google.com/translate_tts?q="
				+ Uri.encode("Vire à esquerda.") + "&tl=pt&ie=UTF-8");
		assertEquals(DataSource.toDataSource(screen, expected), players.get(0).getDataSource());
	}

	@Test
	public void conjugationListOpensAVerbWithItsTableAndItsHistory() {
		MainActivity activity = start();
		ListView list = ((ConjugateFragment) openTab(activity, 2)).getListView();
		Bucket index = database().getConjugationIndex();
		int falar = 0;
		// Finds the position of "falar" by scanning the conjugation index, which relies on the
		// list showing the index in the same order.
		while (!index.wordAtIndex(falar).getWord().equals("falar")) {
			falar++;
		}
		shadowOf(list).populateItems();
		assertTrue(shadowOf(list).performItemClick(falar));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConjugationWordScreen.class.getName(), intent.getComponent().getClassName());

		ConjugationWordScreen screen = Robolectric.buildActivity(ConjugationWordScreen.class, intent).setup().get();
		assertEquals("falar", text(screen.getWindow().getDecorView(), R.id.word));
		String page = page((WebView) screen.findViewById(R.id.webview));
		assertTrue(page.contains("Presente"));
		assertTrue(page.contains("<tr><td>eu</td><td>falo</td></tr>"));
		assertTrue(page.contains("<tr><td>nós</td><td>falamos</td></tr>"));
		assertTrue(page.contains("Pretérito perfeito"));
		assertTrue(page.contains("<tr><td>eu</td><td>falei</td></tr>"));
		assertTrue(page.contains("<tr><td>eles/elas/vocês</td><td>falarão</td></tr>"));
		assertTrue(page.contains("<tr><td></td><td>falando</td></tr>"));
		assertTrue(page.contains("<tr><td></td><td>falado</td></tr>"));

		// Opening a verb records it in the conjugation history at position 0.
		assertEquals("falar", database().getHistoryIndex(HistoryType.CONJUGATION).wordAtIndex(0).getWord());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_history));
		Intent history = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistoryScreen.class.getName(), history.getComponent().getClassName());
		// The "type" extra is an index into HistoryType.VALUES; the -1 default would throw if the
		// extra were missing.
		assertEquals(HistoryType.CONJUGATION, HistoryType.VALUES[history.getIntExtra("type", -1)]);
	}

	@Test
	public void quizMarksTheRightAndAWrongPickThenAsksTheNextQuestion() {
		MainActivity activity = start();
		View quiz = openTab(activity, 3).getView();
		int[] ids = {R.id.quiz_choice_1, R.id.quiz_choice_2, R.id.quiz_choice_3, R.id.quiz_choice_4};

		// Two rounds on the same quiz view: the first picks the right answer and the second picks
		// a wrong one on the next question.
		for (boolean pickRight : new boolean[] {true, false}) {
			String word = text(quiz, R.id.quiz_word);
			Set<String> translations = new HashSet<String>();
			Database db = database();
			// The right answers are the unqualified translation texts of the quiz word's article
			// from the bundled source.
			Article article = new Article(db, word, db.getForeignLanguage(), db.getBundledWordSource());
			for (WordMeaning meaning : article.getTranslationData().getMeanings()) {
				for (WordTranslation translation : meaning.getTranslations()) {
					translations.add(translation.getUnqualifiedText());
				}
			}
			Set<String> choices = new HashSet<String>();
			Button right = null;
			Button wrong = null;
			for (int id : ids) {
				Button button = (Button) quiz.findViewById(id);
				assertTrue(button.isEnabled());
				choices.add(button.getText().toString());
				if (translations.contains(button.getText().toString())) {
					// At most one button may hold a right answer; a second match fails here.
					assertNull(right);
					right = button;
				} else {
					wrong = button;
				}
			}
			// All four choices must be distinct.
			assertEquals(4, choices.size());

			(pickRight ? right : wrong).performClick();
			// The right button is colored whichever button was picked, the wrong one only when it
			// was picked, and the right one is disabled in both cases.
			assertEquals(QuizFragment.RIGHT_COLOR, ((ColorDrawable) right.getBackground()).getColor());
			if (!pickRight) {
				assertEquals(QuizFragment.WRONG_COLOR, ((ColorDrawable) wrong.getBackground()).getColor());
			}
			assertFalse(right.isEnabled());

			// Advancing the clock by the quiz delay lets the next question load, which clears the
			// colored backgrounds, so the next round reads a new word.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QuizFragment.NEXT_QUESTION_DELAY_MS));
			assertFalse(right.getBackground() instanceof ColorDrawable);
		}
	}
}
