/*
 * Reads the bundled dictionary through the shared model's Database and checks its content:
 * conjugation tables of a Portuguese and an English verb, conjugated forms that point back to
 * their base verb, the phrasebook and its search, quiz questions and gender headers. Each test
 * resets the model and takes the Database from DictionaryModel, so all read the same bundled data.
 */
package com.talravio.dictionary.model.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.conjugation.ConjTenseSet;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.translation.WordTranslation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BundledDataTest {
	private Database db;

	@Before
	public void setUp() {
		TestModel.reset();
		db = DictionaryModel.instance(RuntimeEnvironment.getApplication()).getDatabase();
	}

	/**
	 * A tense's forms lie next to each other in the article's forms array, starting at firstForm,
	 * so person p of tense t is forms[firstForm + p]; form(ser, 0, 0) reads "sou".
	 */
	private static String form(ConjArticle article, int tense, int person) {
		ConjTenseSet.Tense t = article.tenseSet.tenses[tense];
		return article.forms[t.firstForm + person];
	}

	@Test
	public void verbHasConjugationTableAndItsFormsPointBackToIt() {
		ConjArticle ser = db.getWord("pt:ser").getConjugation();
		ConjTenseSet.Tense present = ser.tenseSet.tenses[0];
		assertEquals("Presente", present.name);
		assertEquals("eu", present.pronouns[0]);
		assertEquals(26, ser.tenseSet.formCount);
		assertEquals("sou", form(ser, 0, 0));
		assertEquals("foram", form(ser, 1, 5));
		assertEquals("éramos", form(ser, 2, 3));
		assertEquals("serão", form(ser, 3, 5));
		// The fifth tense of ser has no pronouns; its single form is read with person 0.
		assertEquals(0, ser.tenseSet.tenses[4].pronouns.length);
		assertEquals("sendo", form(ser, 4, 0));

		ConjArticle go = db.getWord("en:go").getConjugation();
		assertEquals("goes", form(go, 0, 2));
		assertEquals("will go", form(go, 2, 0));
		assertEquals("has gone", form(go, 3, 2));
		// A noun has no conjugation table: getConjugation returns null.
		assertNull(db.getWord("pt:casa").getConjugation());

		List<WordMeaning> fui = db.getWord("pt:fui").getTranslationData().getMeanings();
		// The second meaning of "fui", at index 1, is marked as a conjugated form and names its
		// base verb "ir" and its tense.
		assertTrue(fui.get(1).isConjugatedForm());
		assertEquals("ir", fui.get(1).getConjugatedFormBaseWord());
		assertEquals("Pretérito perfeito", fui.get(1).getConjugatedFormTense());
	}

	@Test
	public void phrasebookHasTitlesInDeviceLanguageAndItems() {
		assertEquals(3, db.getPhrasebookCategoryCount());
		assertEquals("At the café", db.phrasebookCategoryTitle(1));
		// Each category has a long title and a short one; for category 1 they differ.
		assertEquals("Café", db.phrasebookCategoryShortTitle(1));
		assertEquals("Directions", db.phrasebookCategoryShortTitle(2));
		PhrasebookItem[] items = db.phrasebookCategoryItems(0);
		assertEquals(6, items.length);
		assertEquals("Hello!", items[0].getEn());
		assertEquals("Olá!", items[0].getXx());
		assertEquals("Estou perdido.", db.phrasebookCategoryItem(2, 4).getXx());
		// The default locale is switched to Brazilian Portuguese to read the title in that
		// language and is restored in finally, so later tests see the original locale.
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("pt", "BR"));
			assertEquals("Cumprimentos e cortesia", db.phrasebookCategoryTitle(0));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void phraseSearchFindsPhrasesByAllWordPrefixesIgnoringAccents() {
		// Each hit packs the category into the high 16 bits and the item index into the low ones:
		// 1 << 16 is category 1, item 0.
		assertArrayEquals(new int[] {1 << 16}, db.searchPhrases("Café"));
		int[] hits = db.searchPhrases("vire esq");
		// 2 << 16 | 1 = 131073, category 2, item 1, which the next line splits again with >> 16
		// and & 0xffff.
		assertArrayEquals(new int[] {2 << 16 | 1}, hits);
		assertEquals("Turn left.", db.phrasebookCategoryItem(hits[0] >> 16, hits[0] & 0xffff).getEn());
		// Each query word must be the start of a word in the phrase; one unmatched word drops the
		// hit.
		assertEquals(0, db.searchPhrases("vire xyz").length);
	}

	@Test
	public void quizOffersFourDistinctChoicesWithTheWordsTranslation() {
		for (Language language : new Language[] {Language.ENGLISH, Language.from("pt")}) {
			// Ten questions are drawn per language and each one is checked.
			for (int i = 0; i < 10; i++) {
				QuizQuestion q = db.selectNextQuizQuestion(language);
				// A set of size 4 proves the four choices are distinct.
				assertEquals(4, new HashSet<String>(q.getChoices()).size());
				assertTrue(q.getChoices().contains(q.getAnswer()));
				Set<String> translations = new HashSet<String>();
				// The answer must be the unqualified text of some translation among all the
				// meanings, looked up by the "<short name>:<word>" memento.
				for (WordMeaning m : db.getWord(language.getShortName() + ":" + q.getWord()).getTranslationData().getMeanings())
					for (WordTranslation t : m.getTranslations())
						translations.add(t.getUnqualifiedText());
				assertTrue(q.getWord() + " -> " + q.getAnswer(), translations.contains(q.getAnswer()));
			}
		}
	}

	@Test
	public void genderHeaderDataComesFromTheArticle() {
		assertEquals("m/f", db.getWord("pt:cliente").getTranslationData().getGender());
		// A word with no gender data reports "?".
		assertEquals("?", db.getWord("en:house").getTranslationData().getGender());
		// parseGenders splits "m/f" into masculine then feminine, in that order.
		assertArrayEquals(new Gender[] {Gender.MASCULINE, Gender.FEMININE}, Database.parseGenders("m/f"));
		GenderData data = db.parseGenderData(db.getWord("pt:coração").getTranslationData().getGender());
		assertFalse(data.hasArticles());
	}
}
