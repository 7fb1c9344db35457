/*
 * Checks how WordMeaning.parse splits one meaning's text into a qualifier, translations, an
 * example and a definition, hands the lines after it to the caller's list, recognises a
 * conjugated-form reference and flags an unclosed bracket; it also checks that
 * ParsedTranslationArticle gives definitions to its meanings by position.
 */
package com.talravio.dictionary.model.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WordMeaningTest {
	private static final Direction EN_PT = new Direction(Language.ENGLISH, Language.from("pt"), 0, null);

	@Test
	public void parsesQualifierTranslationsExamplesAndHandsOnFurtherMeanings() {
		List<String> rest = new ArrayList<String>();
		// The text before the colon is the qualifier and semicolons separate translations; the
		// last line has no Ex: or Def: prefix, so it starts another meaning and goes into rest.
		WordMeaning m = WordMeaning.parse(EN_PT, "organ: coração (m); peito\nEx: a big heart -- um grande coração\nDef: pumps blood\ncentro [m]", rest);
		assertEquals("organ", m.getQualifier());
		assertEquals(2, m.getTranslations().size());
		assertEquals("coração [m]", m.getTranslations().get(0).getText());
		assertEquals("um grande coração", m.getExamples().get(0).getSanitizedTranslation());
		assertEquals("pumps blood", m.getDefinition());
		// The full text stops before the line handed on to rest.
		assertEquals("organ: coração (m); peito\nEx: a big heart -- um grande coração\nDef: pumps blood", m.getFullText());
		assertEquals("[centro [m]]", rest.toString());
		assertFalse(m.isConjugatedForm());
		assertNull(m.validate());

		// An arrow prefix marks a conjugated form; with no tense given, the tense is null.
		WordMeaning form = WordMeaning.parse(EN_PT, "-> go", null);
		assertTrue(form.isConjugatedForm());
		assertEquals("go", form.getConjugatedFormBaseWord());
		assertNull(form.getConjugatedFormTense());

		// An unclosed bracket makes validate return a message instead of null.
		assertNotNull(WordMeaning.parse(EN_PT, "casa [f", null).validate());

		// a bundled article's third section holds each meaning's definition
		List<WordMeaning> meanings = ParsedTranslationArticle.parse(new BasicWord("heart", EN_PT),
				new ArticleMetadata("", 0, 0, 0), EN_PT, "m\n\n\ncoração\n~~~~~\ncentro\n\n\npumps blood").getMeanings();
		assertEquals("pumps blood", meanings.get(0).getDefinition());
		// The second meaning, split off by the tilde line, has no definition left, so it gets an
		// empty string rather than null.
		assertEquals("", meanings.get(1).getDefinition());
	}
}
