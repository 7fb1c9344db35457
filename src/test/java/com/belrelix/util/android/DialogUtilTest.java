package com.belrelix.util.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

	@Test
	public void oneTimeAlertShowsOncePerKeyAndOkRunsItsAction() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] ran = {false};
		Runnable action = new Runnable() {
			@Override
			public void run() {
				ran[0] = true;
			}
		};

		DialogUtil.displayOneTimeAlert(activity, "teaser", "Have a look?", action);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Have a look?", shadowOf(dialog).getMessage().toString());
		assertFalse(ran[0]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ran[0]);

		DialogUtil.displayOneTimeAlert(activity, "teaser", "Have a look?", action);
		Activity later = Robolectric.buildActivity(Activity.class).setup().get();
		DialogUtil.displayOneTimeAlert(later, "teaser", "again", null);
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

		DialogUtil.displayOneTimeAlert(activity, "other", "Another one", null);
		assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
	}
}
