package com.belrelix.util.android;

/**
 * How a navigation was caused; only user navigation between screens goes to the back stack.
 */
public enum NavigationType {
	AUTOMATIC(false),
	USER(true),
	USER_WITHIN_SCREEN(false);

	private final boolean addToBackStack;

	NavigationType(boolean addToBackStack) {
		this.addToBackStack = addToBackStack;
	}

	public boolean shouldAddToBackStack() {
		return addToBackStack;
	}
}
