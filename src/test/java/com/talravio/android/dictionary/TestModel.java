package com.talravio.android.dictionary;

import com.talravio.android.dictionary.model.DictionaryModel;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new application, while DictionaryModel keeps its process-wide
 * instance in a static field: each test drops it first so that the model is built on its own
 * application.
 */
public class TestModel {
	public static void reset() {
		try {
			Field instance = DictionaryModel.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
