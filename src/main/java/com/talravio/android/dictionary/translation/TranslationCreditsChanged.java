package com.talravio.android.dictionary.translation;

/**
 * Posted on EventBus whenever the remaining translation credit changes.
 */
public class TranslationCreditsChanged {
}
