package com.talravio.commons.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AndroidAppStore {
	/**
	 * Opens the app's page in the market app.
	 */
	public static void showAppInAppStore(Context context, String packageName) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}
}
