package com.talravio.dictionary.billing.util;

import android.content.Intent;

/**
 * An activity result handed to subscribers (the purchase flow); one that uses it marks it handled.
 */
public class ActivityResultEvent {
	private final int requestCode;
	private final int resultCode;
	private final Intent data;
	private boolean handled;

	public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}

	public boolean isHandled() {
		return handled;
	}

	public void setHandled() {
		handled = true;
	}
}
