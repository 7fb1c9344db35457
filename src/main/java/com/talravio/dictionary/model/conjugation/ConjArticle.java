/*
 * Builds the full list of conjugated forms of a word from a four-line record and shared rule
 * tables. parse reads a tense set, a common-words schema, a suffix schema and irregular forms, and
 * ConjRules resolves the first three when they are numeric table references. Each form i comes
 * from suffix entry i and common-words entry i: expandSuffix puts a base form into the suffix
 * rule, then expandCommonWords puts that result at the "$" of the common-words rule.
 */
package com.talravio.dictionary.model.conjugation;

import com.talravio.dictionary.model.util.StringSplitter;
import com.talravio.dictionary.model.util.StringUtils;

import java.util.Arrays;

public class ConjArticle {
	/**
	 * The position of a metachar picks the base form: "$" is index 0 (the word itself), "%" is
	 * index 1 (first irregular form), and "&0" to "&9" are indexes 2 to 11.
	 */
	private static final String[] METACHARS = new String[] {"$", "%", "&0", "&1", "&2", "&3", "&4", "&5", "&6", "&7", "&8", "&9"};

	public final ConjTenseSet tenseSet;
	public final String[] forms;

	public ConjArticle(ConjTenseSet tenseSet, String[] forms) {
		if( null==tenseSet )
			throw new NullPointerException("tenseSet is null");
		if( null==forms )
			throw new NullPointerException("forms is null");
		this.tenseSet = tenseSet;
		this.forms = forms;
	}

	public static ConjArticle parse(String word, String data, ConjRules rules) {
		// Items 0 to 3 are read below, so the record must supply all four lines.
		String[] items = StringSplitter.split(data, "\n", 4);

		ConjTenseSet tenseSet = rules.resolveTenseSet(items[0]);
		String[] commonWordsSchema = StringSplitter.split(rules.resolveCommonWordsSchema(items[1]), "~", 0);
		String[] suffixSchema = StringSplitter.split(rules.resolveSuffixSchema(items[2]), "~", 0);
		String[] irregularForms = StringSplitter.split(items[3], "~", 0);

		// The word sits at index 0 and the irregular forms follow from index 1, matching the
		// METACHARS order.
		String[] baseForms = new String[irregularForms.length+1];
		baseForms[0] = word;
		System.arraycopy(irregularForms, 0, baseForms, 1, irregularForms.length);

		// Both schemas must have exactly one entry per form, or parsing fails with a
		// RuntimeException.
		if( commonWordsSchema.length != tenseSet.formCount )
			throw new RuntimeException("commonWordsSchema.length != tenseSet.formCount: "+commonWordsSchema.length + " != " + tenseSet.formCount);
		if( suffixSchema.length != tenseSet.formCount )
			throw new RuntimeException("suffixSchema != tenseSet.formCount: "+suffixSchema.length + " != " + tenseSet.formCount);

		// We now have enough information to expand the rules.
		String[] forms = new String[tenseSet.formCount];
		for( int i=0; i < forms.length; i++ ) {
			forms[i] = expandRule(suffixSchema[i], commonWordsSchema[i], baseForms, i);
		}

		return new ConjArticle(tenseSet, forms);
	}

	private static String expandRule(String suffixRule, String commonWordsRule, String[] baseForms, int formIndex) {
		String s;
		// A ';' marks alternative forms. The common-words rule must split into the same number of
		// parts, and each pair is expanded on its own and joined with "; ".
		if( suffixRule.indexOf(';') >= 0 ) {
			String[] suffixRuleParts = StringSplitter.split(suffixRule, ";", 0);
			String[] commonWordsRuleParts = StringSplitter.split(commonWordsRule, ";", 0);
			if( suffixRuleParts.length != commonWordsRuleParts.length )
				throw new RuntimeException("suffixRuleParts.length != commonWordsRuleParts.length at i="+formIndex);
			String[] results = new String[suffixRuleParts.length];
			for( int j=0; j < suffixRuleParts.length; j++ )
				results[j] = expandPart(suffixRuleParts[j], commonWordsRuleParts[j], baseForms);
			s = StringUtils.join(results, "; ");
		} else {
			s = expandPart(suffixRule, commonWordsRule, baseForms);
		}
		return s;
	}

	private static String expandPart(String suffixRule, String commonWordsRule, String[] baseForms) {
		return expandCommonWords(expandSuffix(suffixRule, baseForms), commonWordsRule);
	}

	private static String expandCommonWords(String string, String rule) {
		// A rule that is exactly "$" leaves the expanded string as is; otherwise replaceOnce puts
		// the string into the rule in place of "$".
		return (rule.length() == 1 && rule.charAt(0)=='$' ? string :
				StringUtils.replaceOnce(rule, "$", string));
	}

	private static String expandSuffix(String rule, String[] baseForms) {
		// Only the first metachar in array order that occurs is used, so "$" wins over "%"
		// wherever each appears. A rule with no metachar is returned unchanged.
		for( String metachar : METACHARS ) {
			int pos = rule.indexOf(metachar);
			if( pos < 0 )
				continue; // metachar not found
			String baseForm = baseForms[Arrays.asList(METACHARS).indexOf(metachar)];
			String prefix = rule.substring(0, pos);
			String epilogue = "";
			pos += metachar.length();
			// After the metachar comes an optional caret plus one skipped character, then a single
			// chop digit, then suffix text. Example: "$^00n" on "give up" cuts at the space to
			// "give", chops 0, adds "n", and appends " up", giving "given up".
			if( '^' == rule.charAt(pos) ) {
				pos += 2; // skip over caret and base form number
				int space = baseForm.indexOf(' ');
				if( space >= 0 ) {
					epilogue = baseForm.substring(space);
					baseForm = baseForm.substring(0, space);
				}
			}
			// Example: "$1ing" on "make" reads chop 1, giving "mak" + "ing" = "making". A chop
			// larger than the base form makes substring throw.
			int chop = rule.charAt(pos) - '0';
			if( chop > 0 ) {
				baseForm = baseForm.substring(0, baseForm.length() - chop);
			}
			String suffix = rule.substring(pos+1);
			return prefix + baseForm + suffix + epilogue;
		}
		return rule;
	}


}
