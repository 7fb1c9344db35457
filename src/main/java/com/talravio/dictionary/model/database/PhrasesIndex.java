package com.talravio.dictionary.model.database;

import java.util.TreeSet;

/**
 * Phrase search over the bundled phrasebook. The index file holds the word count followed by one
 * record per word, sorted by word: the offset of the normalized word in the words file and the
 * offset of its hit array in the data file. A hit array is an int count followed by the hits, each
 * packed as category << 16 | position.
 */
public class PhrasesIndex {
	private static final int PREFIX_SIZE = 4;
	private static final int REC_SIZE = 8;

	private final PageFile index;
	private final PageFile words;
	private final PageFile data;
	private final int wordCount;

	public PhrasesIndex(PageFile index, PageFile words, PageFile data) {
		this.index = index;
		this.words = words;
		this.data = data;
		this.wordCount = index.intAtVirtual(0);
	}

	private String wordAt(int i) {
		return words.stringAtVirtual(index.intAtVirtual(PREFIX_SIZE + i * REC_SIZE));
	}

	/**
	 * Hits of the phrases that hold, for every word of the normalized term, a word starting with
	 * it; in ascending order.
	 */
	public int[] dataForQuery(String normalizedTerm) {
		TreeSet<Integer> result = null;
		for(String token : normalizedTerm.split("[^\\p{L}\\p{N}]+")) {
			if(token.length() == 0) {
				continue;
			}
			TreeSet<Integer> hits = new TreeSet<Integer>();
			for(int i = firstIndexNotBefore(token); i < wordCount && wordAt(i).startsWith(token); i++) {
				for(int hit : data.intArrayAtVirtual(index.intAtVirtual(PREFIX_SIZE + i * REC_SIZE + 4))) {
					hits.add(hit);
				}
			}
			if(result == null) {
				result = hits;
			} else {
				result.retainAll(hits);
			}
		}
		if(result == null) {
			return new int[0];
		}
		int[] array = new int[result.size()];
		int i = 0;
		for(int hit : result) {
			array[i++] = hit;
		}
		return array;
	}

	private int firstIndexNotBefore(String token) {
		int l = 0;
		int u = wordCount;
		while(l < u) {
			int m = (l + u) / 2;
			if(wordAt(m).compareTo(token) < 0) {
				l = m + 1;
			} else {
				u = m;
			}
		}
		return l;
	}
}
