package com.talravio.android.dictionary.activities.main;

import com.talravio.android.dictionary.model.DictionaryModel;

/**
 * A fragment that can be given the shared model before it is attached.
 */
public interface IModelAware {
	void initialize(DictionaryModel rootModel);
}
