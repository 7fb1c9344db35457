/*
 * Compile-time build settings: a build kind from which the dev, beta and live flags, the analytics
 * key and the phrases feature follow, together with language-pair, ad and feature constants and
 * two helpers that read the installed package through a Context.
 */
package com.talravio.dictionary.model.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Versions {

    public static final int BUILD_KIND_LIVE = 1;
    public static final int BUILD_KIND_BETA = 2;
    public static final int BUILD_KIND_DEV  = 3;
    /**
     * Only this value decides the build kind; the three BUILD_IS flags, FLURRY_API_KEY and
     * HAS_MY_PHRASES all follow from it.
     */
    public static final int BUILD_KIND = BUILD_KIND_LIVE;

	public static final boolean BUILD_IS_DEV = BUILD_KIND == BUILD_KIND_DEV;
	public static final boolean BUILD_IS_BETA = BUILD_KIND == BUILD_KIND_BETA;
	public static final boolean BUILD_IS_LIVE = BUILD_KIND == BUILD_KIND_LIVE;

    public static final String BETA_6_MONTHS_PROMO_CODE = "PROMO_CODE_PLACEHOLDER";

    // Flurry constants

    private static final String FLURRY_API_KEY_DEV  = "FLURRY_TEST_API_KEY";
    private static final String FLURRY_API_KEY_BETA = "FLURRY_TEST_API_KEY";
    private static final String FLURRY_API_KEY_LIVE = "FLURRY_LIVE_API_KEY";

    /**
     * Dev and beta use the same test key; with BUILD_KIND set to live this resolves to the live
     * key.
     */
    public static final String FLURRY_API_KEY = BUILD_IS_DEV ?
            FLURRY_API_KEY_DEV :
            BUILD_IS_BETA ?
                    FLURRY_API_KEY_BETA :
                    FLURRY_API_KEY_LIVE;

	/**
	 * @param context
	 * @return the version name of the installed package, or "?" if it is unknown
	 */
	public static final String getVersion(Context context) {
		// Stays "?" when the package manager cannot find this package.
		String version = "?";
		try {
			final PackageInfo packageInfo = context.getPackageManager()
			        .getPackageInfo(context.getPackageName(), 0);
				version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// keep the default
		}
		return version;
	}

	public static String getPaidVersionPackageName(Context context) {
		// Removes every ".free" occurrence, so a package named x.y.free maps to x.y.
		return context.getPackageName().replace(".free", "");
	}

	/**
	 * @return whether premium features are available
	 */
	public static boolean arePremiumFeaturesAvailable() {
		return true;
	}

	/**
	 * First language of the language pair.
	 */
	public static final String LANG_FIRST = "en";

	/**
	 * Second language for the dictionary.
	 */
	public static final String LANG_SECOND = "pt";

	public static final String ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	public static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	public static final boolean HAS_MY_PHRASES = BUILD_IS_DEV;

	public static final boolean PAID_VERSION_EXISTS = false;

	public static final boolean PAID = false;

	/**
	 * With LANG_SECOND as set, this is "en_pt".
	 */
	public static final String DEFAULT_LANG_PAIR = "en_" + LANG_SECOND;

	/**
	 * Whether the full dictionary is included in this build.
	 */
	public static final boolean FULL_DICTIONARY_INCLUDED = true;


	public static final int TRANSLATION_CREDITS_PER_INTERSTITIAL_AD = 500;

	public static final boolean IS_ONLINE_LOOKUP_AVAILABLE_IN_FREE_VERSION;

	public static final boolean SHOW_MULTIPLE_SENSES = true;

	public static final boolean BUILD_TREAT_CANCELLATION_AS_SUCCESSFUL_PURCHASING = false;

	public static final boolean MONTHLY_SUBSCRIPTION_AVAIL = false;

	public static final String PROMO_CODE;

	/**
	 * Whether ads are shown.
	 */
	public static final boolean SHOW_ADS = !VariantDependentConstants.PAID;

	/** Should the dictionary attempt online lookup for existing entries? */
	public static final boolean IS_ONLINE_LOOKUP_AVAILABLE_FOR_EXISTING_ENTRIES;

	static {
		// These three finals are assigned here; the lookup flag for existing entries is true only
		// when the second language is "it", so it is false with "pt".
		IS_ONLINE_LOOKUP_AVAILABLE_IN_FREE_VERSION = true;
		IS_ONLINE_LOOKUP_AVAILABLE_FOR_EXISTING_ENTRIES = LANG_SECOND.equals("it");
		PROMO_CODE = null;
	}
}
