package com.talravio.dictionary.model.database;

/**
 * The two histories: looked up translations and conjugations, each stored in its own table.
 */
public class HistoryType {

	public static final HistoryType TRANSLATION = new HistoryType(0, "history_translations");

	public static final HistoryType CONJUGATION = new HistoryType(1, "history_conjugations");

	public static final HistoryType[] VALUES = { TRANSLATION, CONJUGATION };

	/**
	 * Position in VALUES.
	 */
	public final int ordinal;

	public final String tableName;

	private HistoryType(int ordinal, String tableName) {
		this.ordinal = ordinal;
		this.tableName = tableName;
	}

	@Override
	public String toString() {
		return tableName;
	}
}
