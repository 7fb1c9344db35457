package com.talravio.dictionary.model.database;

/**
 * A phrase of a phrasebook category. Its stored line is the English phrase and the foreign
 * phrase joined by Database.SEP_3 ("~~").
 */
public class PhrasebookItem {

	private final String en;

	private final String xx;

	public PhrasebookItem(int category, int position, String line) {
		final int sep = line.indexOf(Database.SEP_3);
		en = sep < 0 ? line : line.substring(0, sep);
		xx = sep < 0 ? "" : line.substring(sep + Database.SEP_3.length());
	}

	public String getEn() {
		return en;
	}

	public String getXx() {
		return xx;
	}
}
