package com.talravio.android.dictionary.translation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.api.translate.Translate;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.platform.Versions;

import de.greenrobot.event.EventBus;

/**
 * Chooses the translation engine and keeps the translation credit (one credit per character
 * translated through the Translate API), stored in preferences.
 */
public class TranslationCoordinator {
	static final String TAG = TranslationCoordinator.class.getSimpleName();

	/**
	 * Credit a new installation starts with, and what the hidden reset sequence renews it to.
	 */
	static final int CREDIT_THRESHOLD = 1000;
	static final String CREDIT_KEY = "translation_credit";
	static final String DEFAULT_WEB_TRANSLATION_URL = "https://translate.google.com/m?sl="
			+ Versions.LANG_FIRST + "&tl=" + Versions.LANG_SECOND;

	private final ITranslationCoordinatorHost host;
	private final Preferences preferences;

	public TranslationCoordinator(Context context, ITranslationCoordinatorHost host) {
		this.host = host;
		this.preferences = new Preferences(context);
	}

	public TranslationEngine getTranslationEngine() {
		TranslationEngine engine = TranslationEngine.fromId(preferences.prefs.getString(
				Preferences.TRANSLATION_ENGINE, Preferences.TRANSLATION_ENGINE_DEFAULT));
		return engine != null ? engine : TranslationEngine.fromId(Preferences.TRANSLATION_ENGINE_DEFAULT);
	}

	public boolean isUsingWebTranslation() {
		return getTranslationEngine() == TranslationEngine.WEB;
	}

	public void switchToWebTranslation() {
		preferences.setTranslationEngine(TranslationEngine.WEB);
	}

	/**
	 * @return the custom translation URL when one is set, else the default translation page
	 */
	public String getWebTranslationUrl() {
		String url = preferences.prefs.getString(Preferences.CUSTOM_TRANSLATION_URL_KEY, "").trim();
		return url.length() > 0 ? url : DEFAULT_WEB_TRANSLATION_URL;
	}

	public boolean isSubscriptionActive() {
		return host.isSubscriptionActive();
	}

	public synchronized int remainingTranslationCredit() {
		return preferences.prefs.getInt(CREDIT_KEY, CREDIT_THRESHOLD);
	}

	public synchronized void increaseTranslationCredit(int credits) {
		setCredit(remainingTranslationCredit() + credits);
	}

	/**
	 * Renews the credit to CREDIT_THRESHOLD; a larger credit is kept.
	 */
	public synchronized void resetCreditsToThreshold() {
		if (remainingTranslationCredit() < CREDIT_THRESHOLD) {
			setCredit(CREDIT_THRESHOLD);
		}
	}

	private void setCredit(int credit) {
		preferences.prefs.edit().putInt(CREDIT_KEY, credit).commit();
		Log.i(TAG, "Translation credit: " + credit);
		EventBus.getDefault().post(new TranslationCreditsChanged());
	}

	/**
	 * Translates through the Translate API; called off the main thread. Out of credit, a free user
	 * is offered an ad when the ad's credit would pay for the request and the request is not
	 * already the retry after an ad.
	 */
	public TranslationResult translate(TranslationRequest request, TranslationPaymentCategory paymentCategory) {
		boolean creditRequired = getTranslationEngine().isGoogleCreditRequired();
		int cost = request.length();
		if (creditRequired) {
			int credit = remainingTranslationCredit();
			if (credit < cost) {
				if (paymentCategory.mayOfferAd() && !isSubscriptionActive()
						&& credit + Versions.TRANSLATION_CREDITS_PER_INTERSTITIAL_AD >= cost) {
					return new TranslationResult.DisplayAd(request);
				}
				return new TranslationResult.NotEnoughCredits(request);
			}
		}
		Direction direction = request.direction;
		String text;
		try {
			text = Translate.execute(request.text, direction.getSrc().getShortName(), direction.getDst().getShortName());
		} catch (Translate.ServiceRefusedException e) {
			Log.w(TAG, "Translation refused", e);
			return new TranslationResult.Disabled(request, new TranslationResult.Status(e.getMessage()));
		} catch (Exception e) {
			Log.w(TAG, "Translation failed", e);
			return new TranslationResult.Failed(request);
		}
		if (creditRequired) {
			increaseTranslationCredit(-cost);
		}
		return new TranslationResult.Succeeded(request, text);
	}
}
