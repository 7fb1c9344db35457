/*
 * Tests the parts of MainActivity that depend on the cloud account: the Lookup tab's sync menu
 * item, the ad banner and the translation credit purchase flow. `connect` pairs the device through
 * the Cloud API with the PIN that StandInServer recorded, and whether the account is paid is set
 * on the server before connecting. setUp resets the model, makes AsyncTask bodies run inline and
 * starts a fresh server for every test. The first test simulates a second device by disposing and
 * deleting the user database and clearing the cloud preferences before the model is reset and the
 * same account is connected again.
 */
package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.Window;

import com.belrelix.dictionary.cloud.Cloud;
import com.google.ads.AdView;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.CloudDeviceTest;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.translation.TranslationCoordinator;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.UserDictionary;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.platform.AndroidUserDatabase;
import com.talravio.dictionary.model.translation.MutableTranslationArticle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StandInServer;

/**
 * The cloud account as MainActivity's tabs use it: manual sync of own words from the Lookup tab menu
 * and the purchase of translation credits, against the stand-in server and the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() {
		TestModel.reset();
		// AsyncTask background bodies run directly on the calling thread instead of a pool, so
		// tasks started by clicks execute without a separate executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Pairing takes two steps in this order: connectDeviceSync makes the server issue a PIN, and
	 * only then can getLastPin supply it to confirmDeviceSync. Each call gets a fresh
	 * AtomicBoolean that is never set, and confirmation messages are ignored.
	 */
	private void connect(String email) throws Exception {
		Cloud cloud = DictionaryModel.instance(app).getCloud();
		cloud.connectDeviceSync(email, new AtomicBoolean());
		cloud.confirmDeviceSync(server.getLastPin(), message -> { }, new AtomicBoolean());
	}

	private static MainActivity startMain() {
		// Idling after setup lets work the activity posted during startup finish before the caller
		// inspects it.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static boolean syncItemVisible(MainActivity activity) {
		Menu menu = new RoboMenu(activity);
		// Creation must come before onPreparePanel so that the visibility set during prepare
		// applies to the inflated action_sync item.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(R.id.action_sync).isVisible();
	}

	private static boolean hasBanner(MainActivity activity) {
		ViewGroup mainLayout = (ViewGroup) activity.findViewById(R.id.mainLayout);
		// Only the last child of mainLayout is checked, so a banner is expected to be appended at
		// the end of the layout.
		return mainLayout.getChildAt(mainLayout.getChildCount() - 1) instanceof AdView;
	}

	@Test
	public void ownWordSyncedFromOneDeviceArrivesOnASecondDeviceOfAPaidAccount() throws Exception {
		// The subscription is marked active before connecting, so the account is already paid when
		// the device pairs.
		server.setSubscriptionActive("bo@mail.example", true);
		connect("bo@mail.example");
		AndroidDatabase db = DictionaryModel.instance(app).getDatabase();
		db.getUserDictionary().add(new MutableTranslationArticle(db.getForeignToEnglishDirection())
				.setWord("saudade").setNewlineSeparatedMeanings("longing"));
		MainActivity first = startMain();
		assertFalse(hasBanner(first));
		assertTrue(syncItemVisible(first));
		assertTrue(shadowOf(first).clickMenuItem(R.id.action_sync));
		// Sync completes asynchronously, so the test polls until some toast appears before
		// checking its text.
		CloudDeviceTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Exactly one own word was added before syncing, hence "1 of 1".
		assertEquals("Sync finished: 1 of 1 words updated.", ShadowToast.getTextOfLatestToast());

		// a second device: a fresh install connected to the same account
		((AndroidUserDatabase) db.getUserDatabase()).dispose();
		// The user database is disposed before its file is deleted, and the "cloud" preferences
		// are cleared so that the reset model starts unpaired with no local words.
		app.deleteDatabase("USER_DATA");
		app.getSharedPreferences("cloud", 0).edit().clear().commit();
		TestModel.reset();
		connect("bo@mail.example");
		AndroidDatabase secondDb = DictionaryModel.instance(app).getDatabase();
		UserDictionary secondWords = secondDb.getUserDictionary();
		BasicWord saudade = new BasicWord("saudade", secondDb.getForeignToEnglishDirection());
		// The word must be absent before the second device syncs; after the click the test polls
		// until the sync has delivered it.
		assertFalse(secondWords.isDuplicate(saudade));
		assertTrue(shadowOf(startMain()).clickMenuItem(R.id.action_sync));
		CloudDeviceTest.waitFor(() -> secondWords.isDuplicate(saudade));
	}

	@Test
	public void syncItemStaysHiddenForAnUnpaidAccount() throws Exception {
		// No subscription is set for this account, so it stays unpaid: the sync item is expected
		// hidden and the banner shown.
		connect("cy@mail.example");
		MainActivity activity = startMain();
		assertFalse(syncItemVisible(activity));
		assertTrue(hasBanner(activity));
	}

	@Test
	public void buyingCreditsAsASubscriberEndsInTheBillingNotSupportedDialog() throws Exception {
		server.setSubscriptionActive("di@mail.example", true);
		connect("di@mail.example");
		MainActivity activity = startMain();
		// Drawer position 4 opens the Translate tab.
		shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(4);
		shadowOf(Looper.getMainLooper()).idle();
		View tab = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		TranslationCoordinator coordinator = DictionaryModel.instance(app).getTranslationCoordinator();
		// Adds the negative of the remaining credit to bring it to zero; for example, a remaining
		// 10 is increased by -10, which leaves 0.
		coordinator.increaseTranslationCredit(-coordinator.remainingTranslationCredit());

		tab.findViewById(R.id.transtale_first).requestFocus();
		((EditText) tab.findViewById(R.id.transtale_first)).setText("Hello friend");
		tab.findViewById(R.id.translate_enxx).performClick();
		// Advances the main looper clock by 1.5 s so delayed work after the translate click runs,
		// then idles again for anything that work posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog outOfCredit = ShadowDialog.getLatestDialog();
		// The dialog's own layout is the first child of android.R.id.content. Every child is cast
		// to TextView and the one whose text equals the purchase label is clicked, so a child of
		// any other view type would throw here.
		ViewGroup content = (ViewGroup) ((ViewGroup) outOfCredit.findViewById(android.R.id.content)).getChildAt(0);
		String purchase = app.getString(R.string.translation_out_of_credit_button_purchase);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (purchase.equals(((TextView) content.getChildAt(i)).getText().toString())) {
				content.getChildAt(i).performClick();
			}
		}

		AlertDialog billing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.billing_not_supported_title), shadowOf(billing).getTitle().toString());
		assertTrue(billing.isShowing());
		// The purchase ends in the billing-not-supported dialog and no credit is added.
		assertEquals(0, coordinator.remainingTranslationCredit());
	}
}
