package com.talravio.android.dictionary.activities.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.greenrobot.event.EventBus;

/**
 * Knows the app's resumed activity. When none is resumed a moment after a pause (not just
 * switching screens), posts AppDeactivatedEvent.
 */
public class ActivityTracker {
	private static final String TAG = ActivityTracker.class.getSimpleName();
	private static final long DEACTIVATION_DELAY_MS = 1000;

	private static Activity runningActivity;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Runnable deactivationCheck = new Runnable() {
		@Override
		public void run() {
			if (runningActivity == null) {
				Log.i(TAG, "App deactivated");
				EventBus.getDefault().post(new AppDeactivatedEvent());
			}
		}
	};

	public static void resumed(Activity activity) {
		runningActivity = activity;
		handler.removeCallbacks(deactivationCheck);
	}

	public static void paused(Activity activity) {
		if (runningActivity == activity) {
			runningActivity = null;
			handler.postDelayed(deactivationCheck, DEACTIVATION_DELAY_MS);
		}
	}

	/**
	 * The resumed activity, or null.
	 */
	public static Activity getRunningActivity() {
		return runningActivity;
	}
}
