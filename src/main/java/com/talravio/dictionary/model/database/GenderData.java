package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.util.StringUtils;

/**
 * The genders of an article: their articles (empty when the language has none configured) and
 * their abbreviations.
 */
public class GenderData {

	private final String[] articles;

	private final String[] labels;

	public GenderData(String[] articles, String[] labels) {
		this.articles = articles;
		this.labels = labels;
	}

	public boolean hasArticles() {
		return articles.length > 0;
	}

	/**
	 * For example "o/a" for a word that is masculine and feminine.
	 */
	public String getJoinedArticles() {
		return StringUtils.join(articles, "/");
	}
}
