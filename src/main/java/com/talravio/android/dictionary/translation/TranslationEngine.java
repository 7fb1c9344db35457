package com.talravio.android.dictionary.translation;

/**
 * How the Translate tab translates: through the Translate API, paid with credits, or on a web page
 * shown in the tab. The id is what Preferences.TRANSLATION_ENGINE stores.
 */
public enum TranslationEngine {
	GOOGLE("google", true),
	WEB("web", false);

	public final String id;
	private final boolean googleCreditRequired;

	TranslationEngine(String id, boolean googleCreditRequired) {
		this.id = id;
		this.googleCreditRequired = googleCreditRequired;
	}

	public boolean isGoogleCreditRequired() {
		return googleCreditRequired;
	}

	/**
	 * @return the engine with this id, or null when none has it
	 */
	public static TranslationEngine fromId(String id) {
		for (TranslationEngine engine : values()) {
			if (engine.id.equals(id)) {
				return engine;
			}
		}
		return null;
	}
}
