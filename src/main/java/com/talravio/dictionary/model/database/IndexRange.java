package com.talravio.dictionary.model.database;

/**
 * Half-open range of indexes, start inclusive and end exclusive.
 */
public class IndexRange {

	private final int start;

	private final int end;

	public IndexRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getCount() {
		return end - start;
	}
}
