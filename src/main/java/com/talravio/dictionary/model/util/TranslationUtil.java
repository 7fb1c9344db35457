/*
 * Static text helpers for translation articles: stripping bracketed part-of-speech tags, measuring
 * a common prefix, ordering by word then language, and flattening an article's meanings and
 * examples into display, stored or export text.
 */
package com.talravio.dictionary.model.util;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;

import java.util.ArrayList;
import java.util.List;

public class TranslationUtil {

	// TODO Does not work right if meaning text has opening '[' without a closing ']'.
	//
	public static String removePartsOfSpeech(String text) {

		// Keeps the text between [...] groups, trimming blanks before each '[' and after each ']',
		// and joins the kept pieces with one space, e.g. "run [v] fast [adv] now" gives "run fast
		// now".
		final StringBuffer result = new StringBuffer();
		int startIndex = 0;
		int len = text.length();
		while (true) {
			int leftBracket = text.indexOf('[', startIndex);
			if (leftBracket < 0) {
				break;
			}
			for ( ; leftBracket > startIndex && (text.charAt(leftBracket - 1) == ' '); leftBracket--);
			if (result.length() > 0) {
				result.append(' ');
			}
			result.append(text.substring(startIndex, leftBracket));
			startIndex = text.indexOf(']', leftBracket);
			if (startIndex < 0) {
				break;
			}
			// Skip squared parenthesis and any blanks that follow, as those may be part of POS.
			//
			startIndex++;
			for (; (startIndex < len) && text.charAt(startIndex) == ' '; startIndex++);
		}
		// Appends what follows the last ']', or the whole text when no '[' occurs.
		if ((startIndex >= 0) && (startIndex < len)) {
			if (result.length() > 0) {
				result.append(' ');
			}
			result.append(text.substring(startIndex));
		}

		return result.toString().trim();
	}
	
	/**
	 * Return the length of the common prefix. 
	 * Does not do anything with character's numerical order. 
	 */
	public static int lengthOfPrefix(String w1, String w2) {
		// E.g. "trans" and "train" give 3; when one word is a prefix of the other, the shorter
		// length is returned.
		int min = Math.min(w1.length(), w2.length());
		for (int i = 0; i < min; i++) {
			if (w1.charAt(i) != w2.charAt(i)) {
				return i;
			}
		}
		return min;
	}
	
	public static int compare(String word1, Language lang1, 
			String word2, Language lang2) {
		// compareTo orders by UTF-16 code unit, not by locale. Equal words fall back to the
		// languages' sorting order, collapsed to -1 or 1, and equal orders keep 0.
		int res = word1.compareTo(word2);
		if (res == 0) {
			int orderOfLanguage1 = lang1.getSortingOrder();
			int orderOfLanguage2 = lang2.getSortingOrder();
			if (orderOfLanguage1 != orderOfLanguage2) {
				res = (orderOfLanguage1 < orderOfLanguage2) ? -1 : 1;
			}
		}
		return res;
	}
	
	public static String getNewlineSeparatedMeanings(TranslationArticle article) {
		return StringUtils.join(TranslationUtil.getMeaningTexts(article), "\n\n");
	}

	public static String getParsableText(TranslationArticle translationArticle) {
		String meaningsJoined = StringUtils.join(TranslationUtil.getMeaningTexts(translationArticle), Database.SEP_1);
		String gender = translationArticle.getGender();
		// Layout is gender, SEP_0, then meanings joined by SEP_1; a null gender is written as
		// "null".
		return gender + Database.SEP_0 + meaningsJoined;
	}

	public static List<String> getMeaningTexts(TranslationArticle article) {
		
		List<String> strings = new ArrayList<String>();
		for (WordMeaning wordMeaning : article.getMeanings()) {
			strings.add(wordMeaning.getFullText());
		}
		return strings;
	}
	
	public static String getNewDictionaryText(TranslationArticle article) {
		
		// Each trimmed meaning ends with a newline, and meanings are separated by a blank line;
		// when examples exist, a blank line precedes one "Ex: " line per encoded example.
		StringBuilder builder = new StringBuilder();
		for (WordMeaning wordMeaning : article.getMeanings()) {
			if (builder.length() > 0) {
				builder.append("\n");
			}
			builder.append(wordMeaning.getFullText().trim())
					.append("\n");
		}
		if (article.getExamples().size() > 0) {
			if (builder.length() > 0) {
				builder.append("\n");
			}
			for (WordExample example : article.getExamples()) {
				builder.append("Ex: ").append(example.getEncodedRepresentation()).append("\n");
			}
		}
		return builder.toString();
	}
}
