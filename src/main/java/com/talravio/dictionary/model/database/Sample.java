package com.talravio.dictionary.model.database;

import java.util.Collections;
import java.util.List;

/**
 * Some of the words a query matches: the articles drawn, the estimated number of matches and
 * whether the articles are all of them.
 */
public class Sample {

	private final boolean exactListAvailable;

	private final int articleCount;

	private final List<Article> articles;

	public Sample(boolean exactListAvailable, int articleCount, List<Article> articles) {
		this.exactListAvailable = exactListAvailable;
		this.articleCount = articleCount;
		this.articles = articles;
	}

	public static Sample empty() {
		return new Sample(true, 0, Collections.<Article>emptyList());
	}

	/**
	 * Too many matches to draw a list; only their estimated count is known.
	 */
	public static Sample tooMany(int count) {
		return new Sample(false, count, Collections.<Article>emptyList());
	}

	public List<Article> getArticles() {
		return articles;
	}

	public int getArticleCount() {
		return articleCount;
	}

	public boolean isExactListAvailable() {
		return exactListAvailable;
	}

	/**
	 * True when nothing matched: no count, or a complete list without articles.
	 */
	public boolean isEmpty() {
		return articleCount <= 0 || (exactListAvailable && articles.isEmpty());
	}
}
