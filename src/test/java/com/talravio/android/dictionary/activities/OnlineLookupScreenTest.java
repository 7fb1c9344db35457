/*
 * Runs OnlineLookupScreen for a word passed as an intent extra and checks its state once loading
 * has finished: the action bar tabs, the view pager pages with their source URLs, the error
 * overlay and the retry menu item. The screen counts as loaded when the loading overlay leaves
 * VISIBLE, and `waitForLoad` polls for that after every open and every retry. The first test
 * starts StandInServer before opening, so the load succeeds. The second opens with no server
 * running, so the load fails, then starts the server and retries. The tab chosen in one screen is
 * expected to be preselected in the next screen opened within the same test.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineLookupScreenTest {
	/**
	 * Null until a test starts the server, which is why tearDown checks it first; each test that
	 * starts one gets it stopped afterwards.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		TestModel.reset();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Builds the activity with ARG_WORD set and takes it through setup, then blocks until the load
	 * has settled, so callers only ever see the final loaded or failed state.
	 */
	private static OnlineLookupScreen open(String word) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineLookupScreen.class)
				.putExtra(OnlineLookupScreen.ARG_WORD, word);
		OnlineLookupScreen screen = Robolectric.buildActivity(OnlineLookupScreen.class, intent).setup().get();
		waitForLoad(screen);
		return screen;
	}

	/** Runs the main looper until the load task has reported, leaving the loading state. */
	private static void waitForLoad(OnlineLookupScreen screen) {
		View loading = screen.findViewById(R.id.loading_overlay);
		// Polls for at most 200 rounds of 25 ms, about five seconds. The sleep gives the
		// background load time to progress, and idling the main looper delivers whatever it has
		// posted back.
		for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If the overlay is still showing after the last round, the test fails here instead of
		// asserting against a half-loaded screen.
		assertEquals(View.GONE, loading.getVisibility());
	}

	private static Menu menu(OnlineLookupScreen screen) {
		// onCreatePanelMenu has to come before onPreparePanel, because the prepare step sets
		// visibility on the items that creation inflated; the retry item's visibility is only
		// meaningful after both.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	@Test
	public void sourcesBecomeTabsAndPagesAndTheChosenTabIsPreselectedNextTime() {
		server = StandInServer.start();
		OnlineLookupScreen screen = open("bom dia");
		ActionBar actionBar = screen.getSupportActionBar();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.error_overlay).getVisibility());
		assertEquals(3, actionBar.getTabCount());
		assertEquals(3, pager.getAdapter().getCount());
		String[] kinds = {"dictionary", "examples", "images"};
		for (int i = 0; i < kinds.length; i++) {
			// Each expected tab title capitalises the kind and appends the word, for example
			// "examples" becomes "Examples: bom dia".
			assertEquals(kinds[i].substring(0, 1).toUpperCase() + kinds[i].substring(1) + ": bom dia",
					actionBar.getTabAt(i).getText().toString());
			OnlineLookupSourcePageFragment page = (OnlineLookupSourcePageFragment)
					((OnlineLookupScreen.OnlineLookupPagesAdapter) pager.getAdapter()).getItem(i);
			// The space in the word is expected percent-encoded in the page URL, so "bom dia"
			// becomes bom%20dia.
			assertEquals("https://lookup.example/pages/" + kinds[i] + "/pt/bom%20dia",
					page.getArguments().getString("url"));
		}
		assertEquals(0, actionBar.getSelectedNavigationIndex());
		assertFalse(menu(screen).findItem(R.id.retry).isVisible());

		actionBar.selectTab(actionBar.getTabAt(2));
		// Idling lets the tab selection reach the pager, which should then show page 2.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());

		// A second screen opened for a different word should start on tab 2, so the earlier choice
		// has to be stored outside the first screen instance.
		OnlineLookupScreen again = open("casa");
		assertEquals(2, again.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void failedLoadShowsTheErrorAndRetryLoadsTheTabs() {
		// No server is running at this point, so the load fails. The pager is expected INVISIBLE,
		// not GONE, and no tabs are created.
		OnlineLookupScreen screen = open("casa");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.error_overlay).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.pager).getVisibility());
		assertEquals(0, screen.getSupportActionBar().getTabCount());
		assertTrue(menu(screen).findItem(R.id.retry).isVisible());

		server = StandInServer.start();
		// Retry puts the screen back into its loading state, so it is waited on again before
		// asserting.
		shadowOf(screen).clickMenuItem(R.id.retry);
		waitForLoad(screen);
		assertEquals(View.GONE, screen.findViewById(R.id.error_overlay).getVisibility());
		assertEquals(3, screen.getSupportActionBar().getTabCount());
		assertFalse(menu(screen).findItem(R.id.retry).isVisible());
	}
}
