/*
 * Collects a fragment class, an activity class and one argument bundle filled by chained
 * with-calls. The same request then either builds the fragment with those arguments or starts the
 * activity with them as intent extras.
 */
package com.belrelix.util.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A detail fragment with its arguments, and the activity that shows it alone (the arguments
 * become its intent extras).
 */
public class NavigationRequest {
	private final Class<? extends Fragment> fragmentClass;
	private final Class<? extends Activity> activityClass;
	/**
	 * Filled by withString and withInt. A later put with the same key replaces the earlier value.
	 */
	private final Bundle arguments = new Bundle();

	public NavigationRequest(Class<? extends Fragment> fragmentClass, Class<? extends Activity> activityClass) {
		this.fragmentClass = fragmentClass;
		this.activityClass = activityClass;
	}

	public NavigationRequest withString(String key, String value) {
		arguments.putString(key, value);
		return this;
	}

	public NavigationRequest withInt(String key, int value) {
		arguments.putInt(key, value);
		return this;
	}

	public Fragment createFragment() {
		try {
			// newInstance needs a public no-argument constructor. Any reflective failure is
			// rethrown unchecked.
			Fragment fragment = fragmentClass.newInstance();
			// Given a copy, so later with-calls on this request don't change a fragment already
			// created.
			fragment.setArguments(new Bundle(arguments));
			return fragment;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void startActivity(Activity activity) {
		Intent intent = new Intent(activity, activityClass);
		// The extras are copied into the intent here, so later with-calls on this request don't
		// reach the started activity.
		intent.putExtras(arguments);
		activity.startActivity(intent);
	}
}
