/*
 * Checks how StringSplitter pads conjugation data to a fixed count, splits in two at the first
 * separator only, handles empty input and answers hasMoreThanOne.
 */
package com.talravio.dictionary.model.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringSplitterTest {

	@Test
	public void splitsConjugationDataLinesAndPadsMissingOnes() {
		// ConjArticle reads four lines: tense set, two schemas and the irregular forms.
		assertArrayEquals(new String[] {"0", "1", "2", ""}, StringSplitter.split("0\n1\n2", "\n", 4));
		// Only the first separator splits; the rest stays in the second part.
		assertArrayEquals(new String[] {"eu", "tu~~ele"}, StringSplitter.splitInTwo("eu~~tu~~ele", "~~"));
		assertArrayEquals(new String[] {}, StringSplitter.split("", "~", 0));
		assertFalse(new StringSplitter("eu", "~~").hasMoreThanOne());
		assertTrue(new StringSplitter("eu~~tu", "~~").hasMoreThanOne());
	}
}
