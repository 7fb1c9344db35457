package com.talravio.android.dictionary.translation;

/**
 * Receives the result of a TranslationAsyncTask on the main thread, one method per result kind.
 */
public interface TranslationDelegate {
	void succeeded(TranslationResult.Succeeded result);

	void failed(TranslationResult.Failed result);

	void disabled(TranslationResult.Disabled result);

	void notEnoughCredits(TranslationResult.NotEnoughCredits result);

	void displayAd(TranslationResult.DisplayAd result);

	void cancelled(TranslationResult.Cancelled result);
}
