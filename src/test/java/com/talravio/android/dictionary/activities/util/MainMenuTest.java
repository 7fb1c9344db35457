/*
 * Checks that each options-menu item of the main activity starts the expected screen or intent,
 * and that a sequence typed into the search field opens the debug settings. start() builds the
 * activity, idles the looper and empties the started-activity queue, so later reads of that queue
 * see only intents caused by the test. click() asserts the item was handled and that it started
 * something, and returns that intent; some screens are then built from their intents to check
 * their text or preferences.
 */
package com.talravio.android.dictionary.activities.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.AboutScreen;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.DebugSettingsScreen;
import com.talravio.android.dictionary.activities.SettingsScreen;
import com.talravio.android.dictionary.activities.WhatsNewScreen;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.android.dictionary.model.DictionaryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Before
	public void setUp() {
		TestModel.reset();
	}

	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the first start opens What's New by itself
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		return activity;
	}

	private static Intent click(MainActivity activity, int id) {
		// clickMenuItem is false when the item was not handled, which fails the test here.
		assertTrue(shadowOf(activity).clickMenuItem(id));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	private static String text(Activity screen) {
		return ((TextView) screen.findViewById(R.id.screen_text)).getText().toString();
	}

	@Test
	public void eachMenuItemStartsItsScreenOrIntent() {
		MainActivity activity = start();

		Intent about = click(activity, R.id.about);
		assertEquals(AboutScreen.class.getName(), about.getComponent().getClassName());
		AboutScreen aboutScreen = Robolectric.buildActivity(AboutScreen.class, about).setup().get();
		// The about text opens with the app title and includes the version string.
		assertTrue(text(aboutScreen).startsWith("English–Portuguese Dictionary"));
		assertTrue(text(aboutScreen).contains("Version 6.3.10"));

		Intent whatsNew = click(activity, R.id.action_whatsnew);
		assertEquals(WhatsNewScreen.class.getName(), whatsNew.getComponent().getClassName());
		WhatsNewScreen whatsNewScreen = Robolectric.buildActivity(WhatsNewScreen.class, whatsNew).setup().get();
		assertTrue(text(whatsNewScreen).length() > 0);

		Intent settings = click(activity, R.id.settings);
		assertEquals(SettingsScreen.class.getName(), settings.getComponent().getClassName());
		PreferenceActivity settingsScreen = Robolectric.buildActivity(SettingsScreen.class, settings).setup().get();
		CheckBoxPreference history = (CheckBoxPreference) settingsScreen.findPreference("save_history");
		// History saving starts checked; unchecking it is read back at once through a new
		// Preferences object.
		assertTrue(history.isChecked());
		history.setChecked(false);
		assertFalse(new Preferences(activity).isHistoryEnabled());
		((ListPreference) settingsScreen.findPreference("translation_engine")).setValue("web");
		assertTrue(DictionaryModel.instance(activity).getTranslationCoordinator().isUsingWebTranslation());

		Intent help = click(activity, R.id.action_help);
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// Help opens a web address with ACTION_VIEW rather than a screen of the app.
		assertEquals("http://help.example/support.php", help.getDataString());

		Intent subscription = click(activity, R.id.menu_item_subscription);
		assertEquals(CloudSubscriptionScreen.class.getName(), subscription.getComponent().getClassName());

		// The history item is not one MainMenu handles: handle returns false for it.
		assertFalse(MainMenu.handle(activity, R.id.action_history));
	}

	@Test
	public void dotDotSsInTheSearchFieldOpensDebugSettingsAndClearsTheField() {
		MainActivity activity = start();
		EditText search = (EditText) activity.findViewById(R.id.search_query);
		search.setText("..s");
		// Three characters do not complete the sequence, so nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		search.setText("..ss");
		// The fourth character starts the screen and empties the field within the same setText
		// call, with no looper idling.
		Intent debug = shadowOf(activity).getNextStartedActivity();
		assertEquals(DebugSettingsScreen.class.getName(), debug.getComponent().getClassName());
		assertEquals("", search.getText().toString());
		PreferenceActivity debugScreen = Robolectric.buildActivity(DebugSettingsScreen.class, debug).setup().get();
		// The debug screen built from the intent carries the online speech failure preference.
		assertNotNull(debugScreen.findPreference("online_tts_failure"));
	}
}
