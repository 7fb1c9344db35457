package com.talravio.dictionary.model.platform;

/**
 * Values that may differ between free and paid versions of the same product (or even
 * between versions on the same platform)
 */
public class VariantDependentConstants {

	/**
	 * Whether this build is the paid version of the dictionary.
	 * It does not mean that the paid version of the dictionary exists!
	 */
	public static final boolean PAID = false;

	/**
	 * Whether the free version of this dictionary contains the same amount of data
	 * as a paid version does.
	 */
	public static final boolean FULL_DICTIONARY_IN_FREE = true;
}
