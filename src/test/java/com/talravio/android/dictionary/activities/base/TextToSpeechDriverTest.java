/*
 * Checks how the TextToSpeechDriver held by DictionaryModel plays speech through MediaPlayer and
 * how it reacts when playback fails. Robolectric's ShadowMediaPlayer captures every player the
 * driver creates in `players`, and each expected data source is built the same way the driver is
 * expected to build its URL. The first test switches the "online_tts" and "online_tts_failure"
 * preferences one after the other and checks which URL the player receives, then disposes the
 * driver. The second test makes the Portuguese online URL throw and checks that the running
 * activity offers to install a speech engine.
 */
package com.talravio.android.dictionary.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.AboutScreen;
import com.talravio.android.dictionary.model.DictionaryModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechDriverTest {
	/**
	 * Filled by the create listener in creation order, so index 0 is always the first player the
	 * driver made during the test.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private Context context;

	@Before
	public void setUp() {
		TestModel.reset();
		context = RuntimeEnvironment.getApplication();
		// Gives every data source media info that is 1000 ms long with no preparation delay, so
		// the shadow player accepts whatever URL the driver sets instead of rejecting it as
		// unknown.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private static final String SERVICE = "http://translate.google.com/translate_tts?q=%s&tl=%s&ie=UTF-8";

	private DataSource onlineSource(String format, String text, String lang) {
		// The text is Uri.encode'd before being substituted into the format together with the
		// language code; for example, "good morning" and "en" give q=good%20morning&tl=en.
		return DataSource.toDataSource(context, Uri.parse(String.format(format, Uri.encode(text), lang)));
	}

	@Test
	public void onlineTtsSettingsSendEnglishOnlineAndSimulateTheFailingService() {
		TextToSpeechDriver driver = DictionaryModel.instance(context).getTextToSpeechDriver();
		driver.speak(new TextToSpeechRequest("en", "good morning", false));
		// With default preferences an English request creates no player at all.
		assertTrue(players.isEmpty());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("online_tts", true).commit();
		driver.speak(new TextToSpeechRequest("en", "good morning", false));
		assertEquals(1, players.size());
		assertEquals(onlineSource(SERVICE, "good morning", "en"),
				players.get(0).getDataSource());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("online_tts_failure", true).commit();
		driver.speak(new TextToSpeechRequest("pt", "bom dia", false));
		// Only players.get(0) is checked, so the driver is expected to give its existing player
		// the new URL rather than rely on a new one.
		assertEquals(onlineSource("http://example.com/not-really-an-online-tts-service/%s/%s", "bom dia", "pt"),
				players.get(0).getDataSource());

		driver.dispose();
		// After dispose the player must be fully released (END state) and the driver unregistered
		// from the EventBus.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertFalse(EventBus.getDefault().isRegistered(driver));
	}

	@Test
	public void failedPortugueseSpeechOffersToInstallAnEngineOnTheRunningActivity() {
		TextToSpeechDriver driver = DictionaryModel.instance(context).getTextToSpeechDriver();
		driver.reallyInitializeTts();
		// The IOException is registered for exactly the URL a Portuguese request is expected to
		// use, so playback of that request fails.
		ShadowMediaPlayer.addException(onlineSource(SERVICE, "bom dia", "pt"), new IOException("no network"));
		// A started activity is needed to host the installation prompt; any screen serves.
		Robolectric.buildActivity(AboutScreen.class).setup();

		driver.speak(new TextToSpeechRequest("pt", "bom dia", false));
		// The failed player is released before the prompt is checked.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.synthesize_button_TTS_installation_information),
				shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click handling, which should start an activity with the speech-data
		// install action.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA",
				shadowOf((Application) context).getNextStartedActivity().getAction());
	}
}
