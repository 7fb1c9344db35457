package com.talravio.android.dictionary.translation;

/**
 * How a translation is paid for: from the credit as usual, or as the retry after an interstitial
 * ad was offered (recording whether it appeared). Only NORMAL may offer an ad.
 */
public enum TranslationPaymentCategory {
	NORMAL,
	AD_DISPLAYED,
	AD_NOT_DISPLAYED;

	public static TranslationPaymentCategory forAdDisplayed(boolean adDisplayed) {
		return adDisplayed ? AD_DISPLAYED : AD_NOT_DISPLAYED;
	}

	public boolean mayOfferAd() {
		return this == NORMAL;
	}
}
