/*
 * Checks how words are found in the database's sorted indexes and how an Article resolves its
 * data. A Bucket's indexOfWord gives a position that wordAtIndex turns back into an Article; that
 * search is a best guess that ignores case and accents, while an Article built directly needs the
 * exact spelling and language. Mementos are strings that getWord turns back into the same word
 * from the bundled or the user source. The user database opened by the model is disposed after
 * each test.
 */
package com.talravio.dictionary.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.AndroidUserDatabase;
import com.talravio.dictionary.model.translation.MutableTranslationArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseLookupTest {
	private static final Language PT = Language.from("pt");

	private Database db;

	@Before
	public void setUp() {
		TestModel.reset();
		db = DictionaryModel.instance(RuntimeEnvironment.getApplication()).getDatabase();
	}

	@After
	public void tearDown() {
		((AndroidUserDatabase) db.getUserDatabase()).dispose();
	}

	@Test
	public void bestGuessIgnoresAccentsAndCaseWhileExactLookupNeedsTheSpelling() {
		Bucket index = db.getTranslationIndex();

		// "cafe" (en) and "café" (pt) share one search word: the best guess is the first of them.
		Article cafe = index.wordAtIndex(index.indexOfWord("CAFÉ"));
		assertEquals("cafe", cafe.getWord());
		assertSame(Language.ENGLISH, cafe.getSourceLanguage());
		// The next position holds the Portuguese "café", so the two spellings sit next to each
		// other.
		assertEquals("café", index.wordAtIndex(index.indexOfWord("cafe") + 1).getWord());
		// A missing word gives the neighbour with the longest common prefix.
		Article coracao = index.wordAtIndex(index.indexOfWord("Coraz"));
		assertEquals("coração", coracao.getWord());
		// isExactMatchForQuery is true for "CORAÇ", the start of the word in another case, and
		// false for "corb".
		assertTrue(coracao.isExactMatchForQuery("CORAÇ"));
		assertFalse(coracao.isExactMatchForQuery("corb"));
		// "bez" falls between the first two verbs, "be" and "comer": the first one shares more.
		Bucket verbs = db.getConjugationIndex();
		assertEquals("be", verbs.wordAtIndex(verbs.indexOfWord("bez")).getWord());
		// past a window's last word but below its end bound, the boundary is one past that word
		Bucket window = index.split(null, "zzz");
		assertEquals(window.getWordCount(), window.indexOfWord(new Query("zz", null, null, SearchMode.STRICT_BOUNDARY)));

		// An Article built for "café" in Portuguese from the bundled source resolves to the
		// foreign-to-English direction with gender "m".
		TranslationArticle pt = new Article(db, "café", PT, db.getBundledWordSource()).getTranslationData();
		assertEquals("café", pt.getWord());
		assertSame(db.getForeignToEnglishDirection(), pt.getDirection());
		assertEquals("m", pt.getGender());
		assertEquals("café", new Article(db, "cafe", Language.ENGLISH, db.getBundledWordSource())
				.getTranslationData().getMeanings().get(0).getTranslations().get(0).getUnqualifiedText());
		// Built directly, "Café" with a capital and "cafe" without its accent in Portuguese find
		// no translation.
		assertFalse(new Article(db, "Café", PT, db.getBundledWordSource()).hasTranslation());
		assertFalse(new Article(db, "cafe", PT, db.getBundledWordSource()).hasTranslation());
	}

	@Test
	public void mementosLeadBackToBundledAndOwnWords() throws Exception {
		Bucket index = db.getTranslationIndex();
		Article bundled = index.wordAtIndex(index.indexOfWord("coração"));
		// A bundled word's memento is its language's short name, a colon and the word.
		assertEquals("pt:coração", bundled.getMemento());
		Article back = db.getWord(bundled.getMemento());
		assertEquals("coração", back.getWord());
		assertSame(db.getBundledWordSource(), back.getSource());
		assertTrue(back.hasTranslation());

		db.getUserDictionary().add(new MutableTranslationArticle(db.getForeignToEnglishDirection())
				.setWord("saudade").setNewlineSeparatedMeanings("longing"));
		// The index is fetched again after the add, and the new word is found in it.
		index = db.getTranslationIndex();
		Article own = index.wordAtIndex(index.indexOfWord("saudade"));
		// An own word's memento names the format, language, word and source, split by ":~:"
		// between the parts.
		assertEquals("v2:pt:~:saudade:~:user", own.getMemento());
		back = db.getWord(own.getMemento());
		assertSame(db.getUserWordSource(), back.getSource());
		assertTrue(back.getTranslationData().isEditable());
		assertEquals("longing", back.getTranslationData().getMeanings().get(0).getFullText());
		// The same word named with the bundled source has no translation data.
		assertNull(db.getWord("v2:pt:~:saudade:~:bundled").getTranslationData());
	}
}
