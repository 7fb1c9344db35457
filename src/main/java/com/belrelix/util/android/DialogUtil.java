package com.belrelix.util.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DialogUtil {
	/**
	 * Shows the message unless an alert with this key was shown before; the key is remembered in
	 * the default preferences.
	 */
	public static void displayOneTimeAlert(Activity activity, String key, int messageId) {
		displayOneTimeAlert(activity, key, activity.getString(messageId), null);
	}

	/**
	 * As above; a positive action gets OK (runs it) and Cancel.
	 */
	public static void displayOneTimeAlert(Activity activity, String key, String message, Runnable onOk) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		if (preferences.getBoolean(key, false)) {
			return;
		}
		preferences.edit().putBoolean(key, true).commit();
		displayAlert(activity, message, onOk, null);
	}

	/**
	 * An OK button running onOk; with an onOk or onCancel action also a Cancel button (running onCancel if given).
	 */
	public static void displayAlert(Activity activity, String message, final Runnable onOk, final Runnable onCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onOk != null) {
					onOk.run();
				}
			}
		});
		if (onOk != null || onCancel != null) {
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onCancel != null) {
						onCancel.run();
					}
				}
			});
		}
		builder.show();
	}
}
