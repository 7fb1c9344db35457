package com.talravio.dictionary.model;

import com.talravio.dictionary.model.database.Database;

/**
 * A translation direction of a database. The two directions of a database refer to each other.
 */
public class Direction {

	private final Language src;

	private final Language dst;

	private final int ordinal;

	private Direction opposite;

	/**
	 * Passing the already built opposite direction links both ways.
	 */
	public Direction(Language src, Language dst, int ordinal, Direction opposite) {
		this.src = src;
		this.dst = dst;
		this.ordinal = ordinal;
		this.opposite = opposite;
		if (opposite != null) {
			opposite.opposite = this;
		}
	}

	/**
	 * The database's direction whose source is the given language, or null if there is none.
	 */
	public static Direction from(Database database, Language language) {
		final Direction enXx = database.getEnglishToForeignDirection();
		if (enXx.src == language) {
			return enXx;
		}
		final Direction xxEn = database.getForeignToEnglishDirection();
		return xxEn.src == language ? xxEn : null;
	}

	public Language getSrc() {
		return src;
	}

	public Language getDst() {
		return dst;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public Direction opposite() {
		return opposite;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Direction)) {
			return false;
		}
		final Direction d = (Direction) o;
		return src == d.src && dst == d.dst && ordinal == d.ordinal;
	}

	@Override
	public int hashCode() {
		return src.hashCode() * 31 + dst.hashCode();
	}

	@Override
	public String toString() {
		return src + "-" + dst;
	}
}
