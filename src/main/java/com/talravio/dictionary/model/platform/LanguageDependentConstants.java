package com.talravio.dictionary.model.platform;

/**
 * Values chosen per language pair. Versions declares its own LANG_SECOND and ad unit ids and does
 * not read these.
 */
public class LanguageDependentConstants {

	public static final String GENDER_ARTICLES = "";

	/**
	 * Second language for the dictionary.
	 */
	public static final String LANG_SECOND = "pt";

	/** Ad unit id for translate interstitial ads **/
	public static final String ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	/** Ad unit id for banners **/
	public static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	public static final String FACEBOOK_PAGE_ID = "000000000000000";
}
