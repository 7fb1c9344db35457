package com.talravio.dictionary.billing.util;

import android.content.Intent;

/**
 * An activity result posted to subscribers (the purchase flow); unhandled results take the
 * default handling.
 */
public class ActivityResultEvent {
	private boolean handled;

	public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
	}

	public boolean isHandled() {
		return handled;
	}
}
