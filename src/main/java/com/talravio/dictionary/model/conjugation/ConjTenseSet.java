package com.talravio.dictionary.model.conjugation;

import com.talravio.dictionary.model.util.StringSplitter;

/**
 * The tenses of a conjugation table, one "name~~pronoun set" line each. A tense has one form per
 * pronoun, or a single form when its pronoun set is empty; the forms of all tenses follow each
 * other in line order.
 */
public class ConjTenseSet {
	public final Tense[] tenses;
	public final int formCount;

	public ConjTenseSet(Tense[] tenses) {
		this.tenses = tenses;
		int count = 0;
		for( Tense tense : tenses )
			count += tense.formCount;
		this.formCount = count;
	}

	public static ConjTenseSet parse(ConjRules rules, String text) {
		String[] lines = StringSplitter.split(text, "\n", 0);
		Tense[] tenses = new Tense[lines.length];
		int firstForm = 0;
		for( int i=0; i < lines.length; i++ ) {
			String[] nameAndSet = StringSplitter.splitInTwo(lines[i], "~~");
			tenses[i] = new Tense(nameAndSet[0], rules.resolvePronounSet(nameAndSet[1]), firstForm);
			firstForm += tenses[i].formCount;
		}
		return new ConjTenseSet(tenses);
	}

	public static class Tense {
		public final String name;
		public final String[] pronouns;
		/** Index of the tense's first form in ConjArticle.forms. */
		public final int firstForm;
		public final int formCount;

		public Tense(String name, String[] pronouns, int firstForm) {
			this.name = name;
			this.pronouns = pronouns;
			this.firstForm = firstForm;
			this.formCount = Math.max(1, pronouns.length);
		}
	}
}
