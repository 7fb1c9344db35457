package com.talravio.android.dictionary.translation;

/**
 * What the coordinator asks of the rest of the application.
 */
public interface ITranslationCoordinatorHost {
	boolean isSubscriptionActive();
}
