/*
 * Robolectric tests of MainActivity's navigation drawer, its detail pane on large screens, the
 * prompts shown on first starts and the ad banner. Tabs are opened by populating the drawer list
 * and clicking an item, then reading the fragment placed in content_frame or detail_frame. State
 * that persists between starts, such as the What's New flag, is carried through several activity
 * starts within a single test and cleared only by TestModel.reset before each test. The banner
 * test drives the ad state through DictionaryModel and checks that the banner view is added and
 * removed in place.
 */
package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.ads.AdView;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.LookupWordFragment;
import com.talravio.android.dictionary.activities.WhatsNewScreen;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		TestModel.reset();
	}

	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static Fragment shown(MainActivity activity, int frame) {
		// Returns whatever fragment the support fragment manager holds for the given container id,
		// or null if there is none.
		return activity.getSupportFragmentManager().findFragmentById(frame);
	}

	@Test
	public void drawerListsTheFiveTabsAndEachShowsItsFragmentAndTitle() {
		// The controller is kept so the test can recreate the activity at the end.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(5, drawer.getAdapter().getCount());
		assertTrue(shown(activity, R.id.content_frame) instanceof LookupFragment);
		assertEquals("Lookup", activity.getTitle().toString());

		String[] titles = {"Lookup", "Phrases", "Conjugate", "Quiz", "Translate"};
		Class<?>[] fragments = {LookupFragment.class, PhrasebookCategoriesFragment.class,
				ConjugateFragment.class, QuizFragment.class, TranslateFragment.class};
		// Walks the tabs from Translate back to Lookup, so every click changes the tab, including
		// the last one back to the Lookup tab that was shown at start.
		for (int i = titles.length - 1; i >= 0; i--) {
			// Populating before each click gives the drawer the child views that performItemClick
			// clicks.
			shadowOf(drawer).populateItems();
			assertTrue(shadowOf(drawer).performItemClick(i));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(titles[i], activity.getTitle().toString());
			assertTrue(fragments[i].isInstance(shown(activity, R.id.content_frame)));
		}
		// single-pane screens have no detail frame
		assertNull(activity.findViewById(R.id.detail_frame));

		// a recreated activity keeps the restored tab's title
		assertTrue(shadowOf(drawer).performItemClick(3));
		// Recreation restores Quiz as the current tab, so the title must come from the restored
		// state rather than the Lookup default.
		controller.recreate();
		assertEquals("Quiz", controller.get().getTitle().toString());
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenOpensWordsInTheDetailPaneAndHidesItForTabsWithoutDetail() {
		MainActivity activity = start();
		View detailPane = activity.findViewById(R.id.detail_frame);
		assertTrue(activity.isDetailPaneAvailable());
		assertTrue(shown(activity, R.id.detail_frame) instanceof LookupWordFragment);
		assertEquals(View.VISIBLE, detailPane.getVisibility());

		LookupFragment lookup = (LookupFragment) shown(activity, R.id.content_frame);
		ListView list = lookup.getListView();
		shadowOf(list).populateItems();
		Fragment before = shown(activity, R.id.detail_frame);
		// Clearing started activities makes the later assertNull prove that the word opened in the
		// pane and not in a new activity.
		shadowOf(activity).clearNextStartedActivities();
		assertTrue(shadowOf(list).performItemClick(1));
		shadowOf(Looper.getMainLooper()).idle();
		Fragment after = shown(activity, R.id.detail_frame);
		assertTrue(after instanceof LookupWordFragment);
		// A clicked word replaces the pane's fragment with a new instance instead of reusing the
		// old one.
		assertTrue(before != after);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// a word opened while the pane is hidden shows it again
		activity.dismissLookupWordFragment();
		assertEquals(View.GONE, detailPane.getVisibility());
		shadowOf(list).performItemClick(2);
		// No idling is needed before this check; the pane is expected to become visible during the
		// click itself.
		assertEquals(View.VISIBLE, detailPane.getVisibility());

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		shadowOf(drawer).populateItems();
		shadowOf(drawer).performItemClick(3);
		shadowOf(Looper.getMainLooper()).idle();
		// Quiz has no detail view, so the pane holds an EmptyFragment and is hidden.
		assertTrue(shown(activity, R.id.detail_frame) instanceof EmptyFragment);
		assertEquals(View.GONE, detailPane.getVisibility());
	}

	@Test
	public void firstStartShowsWhatsNewThenTheTeaserOnceEach() {
		MainActivity first = start();
		Intent whatsNew = shadowOf(first).getNextStartedActivity();
		assertEquals(WhatsNewScreen.class.getName(), whatsNew.getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
		// The first start opens WhatsNewScreen instead of showing a dialog, and clears the flag so
		// it is not shown again.
		assertTrue(!new Preferences(first).needsToShowWhatsNew());

		MainActivity second = start();
		assertNull(shadowOf(second).getNextStartedActivity());
		// The second start opens no activity and shows the teaser dialog instead; its positive
		// button leads to CloudSubscriptionScreen.
		AlertDialog teaser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(teaser.isShowing());
		teaser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CloudSubscriptionScreen.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		// Resetting the dialog shadow means the third start's assertNull reflects only dialogs
		// shown after this point.
		ShadowDialog.reset();

		MainActivity third = start();
		assertNull(shadowOf(third).getNextStartedActivity());
		// From the third start on, neither What's New nor the teaser appears.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void bannerIsRemovedAndAddedBackWithTheAdState() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ViewGroup mainLayout = (ViewGroup) activity.findViewById(R.id.mainLayout);
		assertEquals(1, adViews(mainLayout));
		// the banner is a 50dp strip (mdpi) and leaves the rest to the content
		mainLayout.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		// The layout is measured at exactly 480 by 800 px, and the content gets 800 - 50 = 750 px.
		assertEquals(750, activity.findViewById(R.id.content_frame).getMeasuredHeight());

		DictionaryModel model = DictionaryModel.instance(RuntimeEnvironment.getApplication());
		model.setHideAds(true);
		// The ad state change is applied through the main looper, so it is idled before the banner
		// count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, adViews(mainLayout));

		model.setHideAds(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, adViews(mainLayout));
		// The banner comes back inside the same layout instance; the layout itself is not
		// replaced.
		assertSame(mainLayout, activity.findViewById(R.id.mainLayout));

		controller.destroy();
		// Destroying the activity must unregister it from the EventBus.
		assertFalse(EventBus.getDefault().isRegistered(activity));
	}

	private static int adViews(ViewGroup group) {
		// Counts only direct children of the group that are AdViews.
		int count = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof AdView) {
				count++;
			}
		}
		return count;
	}
}
