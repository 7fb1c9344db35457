package com.talravio.dictionary.model.database;

/**
 * One bucket of a BucketScheme: the normalized words w with start <= w < end. A null start or end
 * leaves that side open.
 */
public class BucketDef {

	private final int index;

	private final String start;

	private final String end;

	public BucketDef(int index, String start, String end) {
		this.index = index;
		this.start = start;
		this.end = end;
	}

	/**
	 * Position of this bucket in its scheme.
	 */
	public int getIndex() {
		return index;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public boolean contains(String normalized) {
		return (start == null || normalized.compareTo(start) >= 0)
				&& (end == null || normalized.compareTo(end) < 0);
	}

	public String description() {
		return index + ":" + (start == null ? "^" : start) + ".." + (end == null ? "$" : end);
	}
}
