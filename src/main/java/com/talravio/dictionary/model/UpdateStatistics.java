package com.talravio.dictionary.model;

/**
 * Result of merging a batch of cloud articles: how many changed out of how many arrived.
 */
public class UpdateStatistics {

	private final int updated;

	private final int total;

	public UpdateStatistics(int updated, int total) {
		this.updated = updated;
		this.total = total;
	}

	public int getUpdated() {
		return updated;
	}

	public int getTotal() {
		return total;
	}
}
