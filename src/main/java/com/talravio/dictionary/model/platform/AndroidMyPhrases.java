package com.talravio.dictionary.model.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.talravio.dictionary.model.database.MyPhrases;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * My Phrases kept as a JSON array of strings in private preferences.
 */
public class AndroidMyPhrases extends MyPhrases {

	private static final String PREFS = "my_phrases";

	private static final String KEY = "phrases";

	private final SharedPreferences preferences;

	public AndroidMyPhrases(Context context) {
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private List<String> read() {
		final List<String> result = new ArrayList<String>();
		try {
			final JSONArray array = new JSONArray(preferences.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				result.add(array.getString(i));
			}
		} catch (JSONException e) {
			throw new IllegalStateException("bad stored phrases", e);
		}
		return result;
	}

	private void write(List<String> phrases) {
		preferences.edit().putString(KEY, new JSONArray(phrases).toString()).commit();
	}

	@Override
	public String[] getAll() {
		final List<String> phrases = read();
		return phrases.toArray(new String[phrases.size()]);
	}

	@Override
	public void delete(int ix) {
		final List<String> phrases = read();
		phrases.remove(ix);
		write(phrases);
	}

	@Override
	public void set(int ix, String text) {
		final List<String> phrases = read();
		phrases.set(ix, text);
		write(phrases);
	}

	@Override
	public void add(String text) {
		final List<String> phrases = read();
		phrases.add(text);
		write(phrases);
	}

	@Override
	public String get(int ix) {
		return read().get(ix);
	}
}
