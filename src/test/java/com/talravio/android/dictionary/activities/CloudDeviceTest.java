/*
 * Drives the cloud screens through Robolectric against a StandInServer started fresh for each
 * test. The shared model is dropped first so that it binds to that test's application. The screens
 * run their requests in the background, so the tests call waitFor to pump the main looper until a
 * result shows. The PIN and the received suggestions are then read back from the server.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.model.DictionaryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/**
 * Connecting a device to the cloud account (email, then the PIN the stand-in server prints) and
 * suggesting an improvement from an article, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDeviceTest {

	/**
	 * Replaced inside a test that stops and restarts the server, so tearDown stops the one running
	 * at the end.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		TestModel.reset();
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs posted work until the condition holds (background tasks post their results). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 500 rounds of a 20 ms sleep and a looper idle, about ten seconds, before the
		// final assert fails the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Starts a new connect screen on each call and submits the email as a user would.
	 */
	private static CloudConnectDeviceScreen submitEmail(String email) {
		CloudConnectDeviceScreen screen = Robolectric.setupActivity(CloudConnectDeviceScreen.class);
		((EditText) screen.findViewById(R.id.email)).setText(email);
		screen.findViewById(R.id.sign_in_button).performClick();
		return screen;
	}

	private static CloudConfirmDeviceScreen submitPin(String pin) {
		CloudConfirmDeviceScreen screen = Robolectric.setupActivity(CloudConfirmDeviceScreen.class);
		((EditText) screen.findViewById(R.id.pin)).setText(pin);
		screen.findViewById(R.id.sign_in_button).performClick();
		return screen;
	}

	@Test
	public void connectThenConfirmWithThePrintedPinWelcomesAndShowsTheEmail() throws Exception {
		CloudConnectDeviceScreen connect = submitEmail("ana@mail.example");
		// The connect screen finishes once the server has accepted the email and the screen has
		// started the confirm screen.
		waitFor(connect::isFinishing);
		Intent next = shadowOf(connect).getNextStartedActivity();
		assertEquals(CloudConfirmDeviceScreen.class.getName(), next.getComponent().getClassName());

		// getLastPin is the PIN the server issued for the email just submitted.
		CloudConfirmDeviceScreen confirm = submitPin(server.getLastPin());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(welcome).getMessage().toString().contains("ana@mail.example"));
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the welcome dialog finishes the confirm screen.
		assertTrue(confirm.isFinishing());

		// A new subscription screen reads the account from the process-wide model, so it shows the
		// email just confirmed with an inactive subscription.
		CloudSubscriptionScreen subscription = Robolectric.setupActivity(CloudSubscriptionScreen.class);
		assertEquals("Connected as ana@mail.example",
				((TextView) subscription.findViewById(R.id.cloud_account)).getText().toString());
		assertEquals(string(R.string.cloud_subscription_inactive),
				((TextView) subscription.findViewById(R.id.cloud_subscription_status)).getText().toString());
	}

	@Test
	public void badEmailWrongPinAndServerDownShowOnTheField() throws Exception {
		// refused before any request: the server issued no PIN
		CloudConnectDeviceScreen connect = submitEmail("user.example");
		EditText email = (EditText) connect.findViewById(R.id.email);
		assertEquals(string(R.string.error_invalid_email), email.getError().toString());
		assertNull(server.getLastPin());

		// Requests a PIN directly through the model, without a screen, so the server has a PIN to
		// compare against.
		DictionaryModel.instance(connect).getCloud().connectDeviceSync("ana@mail.example", new AtomicBoolean());
		// Adds one modulo a million and pads the result to six digits, so "123456" becomes
		// "123457" and "999999" becomes "000000".
		String wrongPin = String.format("%06d", (Integer.parseInt(server.getLastPin()) + 1) % 1000000);
		CloudConfirmDeviceScreen confirm = submitPin(wrongPin);
		EditText pin = (EditText) confirm.findViewById(R.id.pin);
		waitFor(() -> pin.getError() != null);
		assertEquals(string(R.string.error_invalid_pin), pin.getError().toString());
		assertTrue(!confirm.isFinishing());

		// With the server down the request fails, and the email field shows the server error
		// instead of the screen finishing.
		server.stop();
		connect = submitEmail("ana@mail.example");
		EditText field = (EditText) connect.findViewById(R.id.email);
		waitFor(() -> field.getError() != null);
		assertEquals(string(R.string.error_server), field.getError().toString());
		assertTrue(!connect.isFinishing());
		// Restarted so that tearDown has a running server to stop.
		server = StandInServer.start();
	}

	@Test
	public void suggestionFromAnArticleReachesTheServerWithWordAndText() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookupWordScreen.class)
				.putExtra("memento", "pt:casa");
		// The memento "pt:casa" opens the article for casa directly, without going through the
		// Lookup tab.
		LookupWordScreen screen = Robolectric.buildActivity(LookupWordScreen.class, intent).setup().get();
		LookupWordFragment article = null;
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof LookupWordFragment) {
				article = (LookupWordFragment) fragment;
			}
		}
		// The fragment shows a dialog whose view is the message field filled in below.
		article.suggestImprovement();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Add the meaning home.");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Sending runs in the background, so the test waits until the server has recorded exactly
		// one suggestion. That suggestion holds the word, its language pair and the message.
		waitFor(() -> server.getSuggestions().size() == 1);
		Map<String, String> suggestion = server.getSuggestions().get(0);
		assertEquals("casa", suggestion.get("word"));
		assertEquals("pt", suggestion.get("src"));
		assertEquals("en", suggestion.get("dst"));
		assertEquals("Add the meaning home.", suggestion.get("message"));
	}
}
