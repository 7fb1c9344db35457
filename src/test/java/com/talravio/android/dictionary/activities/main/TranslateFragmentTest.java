/*
 * Exercises the translation tab of the main activity under Robolectric with a paused main looper.
 * Each UI test opens the activity, picks the fifth drawer entry, types into one of the two text
 * fields and presses a direction button, then advances the looper clock so the delayed translation
 * can finish. The executor installed in setUp runs translation tasks inline and counts them, so a
 * test can tell whether a request was sent at all. Credit is read from the credit label and
 * changed through the model's shared TranslationCoordinator, which the last test also calls
 * directly to see which result a free and a subscribing user get.
 */
package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.translation.TranslationCoordinator;
import com.talravio.android.dictionary.translation.TranslationPaymentCategory;
import com.talravio.android.dictionary.translation.TranslationRequest;
import com.talravio.android.dictionary.translation.TranslationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslateFragmentTest {
	/**
	 * Set by openTranslateTab or directly by a test; every helper below reads views through it, so
	 * it must be set before they are called.
	 */
	private MainActivity activity;
	/**
	 * Root view of the fragment now in the content frame; showTab replaces it, so a reference kept
	 * from before a tab switch points at the old view.
	 */
	private View tab;
	private int requestsSent;

	@Before
	public void setUp() {
		TestModel.reset();
		// Translation tasks run on the main thread in the order they are started.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			// Counted before the task runs, so a task that throws is still counted.
			requestsSent++;
			r.run();
		});
	}

	private void openTranslateTab() {
		// setup() takes the activity through create, start and resume, so the drawer and content
		// frame exist before a tab is chosen.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		showTab(4);
	}

	private void showTab(int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// The click goes through the list's item listener as a tap would; the fragment change it
		// starts is posted, so idle() must run before the new fragment's view can be found.
		shadowOf(drawer).performItemClick(position);
		idle();
		tab = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private void idle() {
		// Runs only the tasks already due on the paused main looper without moving its clock;
		// delayed work needs idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TranslationCoordinator coordinator() {
		// The coordinator belongs to the DictionaryModel singleton, so credit changed here is what
		// the fragment shows once the looper has idled.
		return DictionaryModel.instance(activity).getTranslationCoordinator();
	}

	private EditText field(int id) {
		return (EditText) tab.findViewById(id);
	}

	private String credit() {
		return ((TextView) tab.findViewById(R.id.credit)).getText().toString();
	}

	private void translate(int fieldId, String text, int buttonId) {
		field(fieldId).requestFocus();
		field(fieldId).setText(text);
		tab.findViewById(buttonId).performClick();
	}

	@Test
	public void translatesBothWaysAfterTheDelayAndSpendsCredit() {
		openTranslateTab();
		assertEquals("Remaining translation credit: 1000 characters", credit());

		translate(R.id.transtale_first, "Hello friend", R.id.translate_enxx);
		// After 1400 ms the delay has not passed yet and the target field still holds the "..."
		// placeholder; 100 ms more reaches 1500 ms, and idle() then runs the posted result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertEquals("...", field(R.id.transtale_second).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		idle();
		assertEquals("Olá amigo", field(R.id.transtale_second).getText().toString());
		// "Hello friend" is 12 characters: 1000 − 12 = 988.
		assertEquals("Remaining translation credit: 988 characters", credit());

		translate(R.id.transtale_second, "bom dia", R.id.translate_xxen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		idle();
		assertEquals("good day", field(R.id.transtale_first).getText().toString());
		// "bom dia" is 7 characters: 988 − 7 = 981.
		assertEquals("Remaining translation credit: 981 characters", credit());

		// An empty field sends nothing and leaves no progress placeholder behind.
		int sent = requestsSent;
		translate(R.id.transtale_first, "", R.id.translate_enxx);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		idle();
		// An unchanged counter shows that no task reached the executor for the empty text.
		assertEquals(sent, requestsSent);
		assertEquals("", field(R.id.transtale_second).getText().toString());
		assertEquals("Remaining translation credit: 981 characters", credit());
		// and that side's speak button speaks at once again
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every media source reports a 1000 ms duration and no preparation delay, so players can
		// be created without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Each created player's shadow is collected, so the list size counts how many times
		// speaking began.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		field(R.id.transtale_second).setText("obrigado");
		tab.findViewById(R.id.synthesize_second).performClick();
		// Exactly one player exists straight after the click, without any looper idling in
		// between.
		assertEquals(1, players.size());
	}

	@Test
	public void outOfCreditOffersAnAdThatPaysForTheRetry() {
		openTranslateTab();
		// increaseTranslationCredit takes a delta, so adding 5 minus the balance leaves exactly 5:
		// 1000 + (5 − 1000) = 5.
		coordinator().increaseTranslationCredit(5 - coordinator().remainingTranslationCredit());
		idle();
		assertEquals("Remaining translation credit: 5 characters", credit());

		translate(R.id.transtale_first, "Hello friend", R.id.translate_enxx);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		idle();
		// The stand-in never has an ad ready; the credit for the ad is granted all the same.
		assertEquals("Olá amigo", field(R.id.transtale_second).getText().toString());
		// The 12 characters cannot be paid from 5, so the ad's 500 is granted and the text is then
		// charged: 5 + 500 − 12 = 493.
		assertEquals("Remaining translation credit: 493 characters", credit());
	}

	@Test
	public void outOfCreditDialogSwitchesAFreeUserToTheWebPage() {
		// The preference is committed synchronously before the activity starts, so the web page
		// loaded later is this address.
		PreferenceManager.getDefaultSharedPreferences(
				RuntimeEnvironment.getApplication()).edit()
				.putString("custom_translation_url", "https://web-translate.example/en-pt").commit();
		openTranslateTab();
		StringBuilder text = new StringBuilder();
		// "the big house " is 14 characters; 114 copies make 1596, so the loop stops at 115
		// copies, 1610 characters.
		while (text.length() < 1600) {
			text.append("the big house ");
		}

		// 1000 credits plus an ad's 500 cannot pay for it: no ad, the dialog instead.
		translate(R.id.transtale_first, text.toString(), R.id.translate_enxx);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		idle();
		// Nothing was translated or charged, so the balance is still 1000.
		assertEquals("", field(R.id.transtale_second).getText().toString());
		assertEquals("Remaining translation credit: 1000 characters", credit());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		List<String> texts = new ArrayList<String>();
		Button web = null;
		// The dialog content holds one container whose children are all cast to TextView, buttons
		// included; the web button is picked out by its label.
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < content.getChildCount(); i++) {
			TextView child = (TextView) content.getChildAt(i);
			texts.add(child.getText().toString());
			if (child.getText().toString().equals(activity.getString(R.string.translation_out_of_credit_button_web))) {
				web = (Button) child;
			}
		}
		// Position matters: the first child is the free-user message and the second the premium
		// button.
		assertEquals(activity.getString(R.string.translation_out_of_credit_message_free), texts.get(0));
		assertEquals(activity.getString(R.string.translation_out_of_credit_button_premium), texts.get(1));

		web.performClick();
		assertFalse(dialog.isShowing());
		WebView webView = (WebView) tab.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, webView.getVisibility());
		// In web mode the WebView is shown and the local translation layout is gone.
		assertEquals(View.GONE, tab.findViewById(R.id.local_translate).getVisibility());
		assertEquals("https://web-translate.example/en-pt", shadowOf(webView).getLastLoadedUrl());
		// The coordinator records the switch, so it lasts beyond this dialog.
		assertTrue(coordinator().isUsingWebTranslation());

		// Another tab and back: the new view loads the page again.
		showTab(0);
		showTab(4);
		assertEquals("https://web-translate.example/en-pt",
				shadowOf((WebView) tab.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void hiddenSequenceInTheSearchFieldRenewsCredit() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// Adding the negative of the balance drains credit to zero.
		coordinator().increaseTranslationCredit(-coordinator().remainingTranslationCredit());
		EditText search = (EditText) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame).getView().findViewById(R.id.search_query);
		// The whole sequence arrives in one setText call; after idling, the field is empty and
		// credit is back at 1000.
		search.setText("vefewpitun");
		idle();
		assertEquals("", search.getText().toString());
		assertEquals(1000, coordinator().remainingTranslationCredit());
	}

	@Test
	public void anAdIsOfferedOnlyToAFreeUserAndOnlyOnce() {
		DictionaryModel model = DictionaryModel.instance(RuntimeEnvironment.getApplication());
		TranslationCoordinator free = model.getTranslationCoordinator();
		// The supplier always answers true; with it the same request yields NotEnoughCredits
		// rather than DisplayAd.
		TranslationCoordinator subscriber = new TranslationCoordinator(RuntimeEnvironment.getApplication(), () -> true);
		free.increaseTranslationCredit(5 - free.remainingTranslationCredit());
		TranslationRequest request = new TranslationRequest("Hello friend",
				model.getDatabase().getEnglishToForeignDirection());

		// With 5 credits the 12-character request first gets an ad offer; the retry marked
		// AD_NOT_DISPLAYED gets NotEnoughCredits, so the ad is offered once.
		assertTrue(free.translate(request, TranslationPaymentCategory.NORMAL) instanceof TranslationResult.DisplayAd);
		assertTrue(free.translate(request, TranslationPaymentCategory.AD_NOT_DISPLAYED)
				instanceof TranslationResult.NotEnoughCredits);
		assertTrue(subscriber.translate(request, TranslationPaymentCategory.NORMAL)
				instanceof TranslationResult.NotEnoughCredits);
		// None of the three calls has spent any of the 5 credits.
		assertEquals(5, free.remainingTranslationCredit());
	}
}
