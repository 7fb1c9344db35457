package com.talravio.android.dictionary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	@Test
	public void promptAppearsAfterThreeLaunchesAndStopsOnceLikedOrDisliked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppRater rater = new AppRater(activity);
		for (int launch = 1; launch <= 3; launch++) {
			assertFalse(rater.shouldPromptBeDisplayed());
			rater.incrementLaunchCounter();
		}
		assertTrue(new AppRater(activity).shouldPromptBeDisplayed());

		// like: the prompt stops, and "Rate now" opens the store page
		rater.showPositiveFeedbackDialog();
		assertFalse(rater.shouldPromptBeDisplayed());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
		rater.incrementLaunchCounter();
		assertFalse(rater.shouldPromptBeDisplayed());
	}

	@Test
	public void dislikeStopsThePromptAndOffersTheFeedbackEmail() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppRater rater = new AppRater(activity);
		for (int launch = 1; launch <= 3; launch++) {
			rater.incrementLaunchCounter();
		}
		rater.showNegativeFeedbackDialog();
		assertFalse(rater.shouldPromptBeDisplayed());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(AppRater.getFeedbackEmail(), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
