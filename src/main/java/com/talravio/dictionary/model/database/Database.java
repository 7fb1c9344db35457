/*
 * Gives one language pair's dictionary access to bundled page files, built-in and user phrases,
 * quizzes and gender parsing. The subclass supplies openPageFile, createMyPhrases and
 * createUserDatabase, and must call initialize before any other use. initialize opens the files,
 * creates the user stores and histories, then calls setFree(false). setFree builds the bucket
 * graph: bundled master buckets over either the free or the full index files, merged with the user
 * dictionary into translationIndex through a depth-2 bucket scheme. Each rebuild notifies the
 * registered observers, and refresh repeats it with the current flag.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.conjugation.ConjRules;
import com.talravio.dictionary.model.platform.LanguageDependentConstants;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.translation.WordTranslation;
import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class Database {

	public static final boolean DEBUG_SKIPPED_QUIZ_TRANSLATIONS = false;

	private static final String TAG = Database.class.getSimpleName();

	/**
	 * Quiz slot constants combine by OR into a quizIndexes position: QUIZ_FREE adds 2 for the lite
	 * files, and QUIZ_EN or QUIZ_XX picks the language.
	 */
	private static final int QUIZ_FULL = 0;

	private static final int QUIZ_FREE = 2;

	private static final int QUIZ_EN = 0;

	private static final int QUIZ_XX = 1;

	/**
	 * Byte offsets inside one 16-byte category record of phindex: the English name offset, the
	 * foreign name offset, and the offset of the item array in phdata.
	 */
	private static final int PHRASE_INDEX_EN_NAME_OFF = 0;

	private static final int PHRASE_INDEX_XX_NAME_OFF = 4;

	private static final int PHRASE_INDEX_DATA_OFF = 8;

	/**
	 * phindex starts with a 16-byte prefix whose first int is the category count; records follow
	 * it, so category i starts at 16 + i * 16.
	 */
	private static final int PHRASE_PREFIX_SIZE = 16;

	private static final int PHRASE_REC_SIZE = 16;

	public static final String SEP_0 = "\n\n\n";

	public static final String SEP_1 = "\n~~~~~\n";

	public static final String SEP_2 = "\n";

	public static final String SEP_3 = "~~";

	private final Language foreignLanguage;

	private final Language englishLanguage;

	/**
	 * Four quiz files indexed by the QUIZ_* sum; the two free slots stay null unless
	 * hasLiteVersion.
	 */
	private final PageFile[] quizIndexes;

	/**
	 * Articles taken from LanguageDependentConstants.GENDER_ARTICLES split on "/", looked up by
	 * Gender ordinal in parseGenderData.
	 */
	private final String[] genderArticles;

	/**
	 * Read and cleared by skippedQuizTranslations; only the first skippedCount entries are joined.
	 */
	private String[] skipped;

	private int skippedCount;

	private boolean free;
	private BundledMasterBucket bundledMasterBucket;

	private PageFile fullIndex, freeIndex;

	private PageFile fullConjIndex, freeConjIndex;

	private PageFile fullBucketsIndex, freeBucketsIndex;

	private PageFile words;

	private PageFile searchWords;

	private PageFile translations;

	private PageFile conjugations;

	private PageFile phraseIndex;

	private PageFile phraseCategories;

	private PageFile phraseData;

	/**
	 * Lazily read from phindex; -1 means not yet read, and setFree resets it to -1.
	 */
	private int phraseCategoryCount;

	private PageFile phraseSearchIndex;

	private PageFile phraseSearchWords;

	private PageFile phraseSearchData;

	private PhrasesIndex phrasebookIndex;

	private UserDatabase userDatabase;

	private UserDictionary userDictionary;

	private BundledWordSource bundledWordSource;

	private IWordSource unknownWordSource;

	private DictionarySource userDictionarySource;

	protected abstract MyPhrases createMyPhrases();

	private MyPhrases myPhrases;
	private final Direction foreignToEnglishDirection;
	private final Direction englishToForeignDirection;

	/**
	 * Always built over the full index files, whatever the free flag, so callers can reach every
	 * bundled entry.
	 */
	private BundledMasterBucket fullBundledTranslationMasterBucket;
	private BundledMasterBucket fullBundledConjugationMasterBucket;
	protected abstract UserDatabase createUserDatabase();

	/**
	 * Combined bundled-plus-user bucket produced by the bucket scheme in setFree.
	 */
	private Bucket translationIndex;

	private Bucket conjugationIndex;

	/**
	 * Guarded by this object's monitor through the synchronized add, remove and notify methods.
	 */
	private List<DatabaseObserver> observers = new ArrayList<DatabaseObserver>();

	private HistoryIndex[] histories;

	private final boolean hasLiteVersion;

	/**
	 * Only the fields that need no page files are set here; files and buckets wait for initialize.
	 */
	public Database(Language foreignLanguage, boolean hasLiteVersion) {
		bundledWordSource = new BundledWordSource();
		this.foreignLanguage = foreignLanguage;
		englishLanguage = Language.ENGLISH;
		// English-to-foreign gets ordinal 0 and foreign-to-English gets ordinal 1, which
		// getDirectionByOrdinal matches against.
		englishToForeignDirection = new Direction(englishLanguage, foreignLanguage, 0, null);
		foreignToEnglishDirection = new Direction(foreignLanguage, englishLanguage, 1, englishToForeignDirection);
		
		this.hasLiteVersion = hasLiteVersion;
		quizIndexes = new PageFile[4];
		unknownWordSource = UnknownWordSource.INSTANCE;
		// The length check matters because splitting an empty string yields one blank element, so
		// an empty constant gives no articles at all.
		genderArticles = LanguageDependentConstants.GENDER_ARTICLES.length() > 0 ? LanguageDependentConstants.GENDER_ARTICLES
				.split("/") : new String[0];
	}
	
	public synchronized void addObserver(DatabaseObserver observer) {
		observers.add(observer);
	}
	
	public synchronized void removeObserver(DatabaseObserver observer) {
		observers.remove(observer);
	}
	
	protected synchronized void notifyUpdated() {
		// Observers are copied to an array first, so a callback may call addObserver or
		// removeObserver on the same thread without disturbing the loop.
		DatabaseObserver[] ob = observers.toArray(new DatabaseObserver[observers.size()]);
		for( int i = 0; i < ob.length; ++i) {
			ob[i].databaseUpdated();
		}
	}
	
	public synchronized void notifyUserWordUpdated(IWord aUserWord) {
		DatabaseObserver[] ob = observers.toArray(new DatabaseObserver[observers.size()]);
		for( int i = 0; i < ob.length; ++i) {
			ob[i].userWordUpdated(aUserWord);
		}
	}

	protected abstract PageFile openPageFile(String shortName, int type);
	
	/**
	 * The lite-only files are opened only when hasLiteVersion, so freeIndex, freeConjIndex,
	 * freeBucketsIndex and the free quiz slots stay null otherwise. setFree(false) at the end
	 * builds the first set of buckets and notifies observers.
	 */
	protected void initialize() {
		fullIndex = openPageFile("index", 5);
		if(hasLiteVersion)
			freeIndex = openPageFile("indexfree", 2);
		fullConjIndex = openPageFile("conjindex", 5);
		if(hasLiteVersion)
			freeConjIndex = openPageFile("conjindexfree", 2);
		words = openPageFile("words", 2);
		searchWords = openPageFile("search", 5);
		fullBucketsIndex = openPageFile("buckets", 1);
		if(hasLiteVersion)
			freeBucketsIndex = openPageFile("bucketsfree", 1);
		translations = openPageFile("trans", 3);
		conjugations = openPageFile("conj", 3);	
		phraseIndex = openPageFile("phindex", 1);
		phraseCategories = openPageFile("phcat", 1);
		phraseData = openPageFile("phdata", 1);
		phraseSearchIndex = openPageFile("phseaindex", 1);
		phraseSearchWords = openPageFile("phseawords", 1);
		phraseSearchData = openPageFile("phseadata", 1);
		quizIndexes[QUIZ_EN] = openPageFile("quizen", 1);
		if(hasLiteVersion)
			quizIndexes[QUIZ_EN + QUIZ_FREE] = openPageFile("quizenfree", 1);
		quizIndexes[QUIZ_XX] = openPageFile("quizxx", 1);
		if(hasLiteVersion)
			quizIndexes[QUIZ_XX + QUIZ_FREE] = openPageFile("quizxxfree", 1);

		myPhrases = createMyPhrases();
		userDatabase = createUserDatabase();
		userDictionary = new UserDictionary(this, userDatabase);
		final HistoryType[] historyTypes = HistoryType.VALUES;
		histories = new HistoryIndex[historyTypes.length];
		for(int i = 0; i < historyTypes.length; i++) {
			histories[i] = new HistoryIndex(this, historyTypes[i]);
		}
		// Must come after the user dictionary is created, because setFree wraps it in a
		// DictionarySource.
		setFree(false);
	}
	
	/**
	 * Uses the type's own ordinal field as the position in histories, which initialize fills in
	 * HistoryType.VALUES order.
	 */
	public HistoryIndex getHistoryIndex(HistoryType type) {
		return histories[type.ordinal];
	}

	public Language getFirstLanguage() {
		return englishLanguage;
	}

	public Language getForeignLanguage() {
		return foreignLanguage;
	}
	
	/**
	 * Compares by identity, so only the two Language instances held here are accepted; any other
	 * throws.
	 */
	public Language getOppositeLanguage(Language aFromLanguage) {
		if(aFromLanguage == englishLanguage) {
			return foreignLanguage;
		} else if(aFromLanguage == foreignLanguage) {
			return englishLanguage;
		} else {
			throw new IllegalArgumentException("getOppositeLanguage for unsupported language");
		}
	}
	
	public Direction getEnglishToForeignDirection() {
		return englishToForeignDirection;
	}
	
	public Direction getForeignToEnglishDirection() {
		return foreignToEnglishDirection;
	}
	
	public Direction getDirectionByOrdinal(int aDirectionOrdinal) {
		if(aDirectionOrdinal == englishToForeignDirection.getOrdinal()) {
			return englishToForeignDirection;
		} else if(aDirectionOrdinal == foreignToEnglishDirection.getOrdinal()) {
			return foreignToEnglishDirection;
		} else {
			throw new IllegalArgumentException("Invalid direction ordinal: " + aDirectionOrdinal);
		}
	}

	public UserDatabase getUserDatabase() {
		return userDatabase;
	}

	public UserDictionary getUserDictionary() {
		return userDictionary;
	}
	
	/**
	 * The lite-only files are deactivated only when they exist, and null quiz slots are skipped.
	 */
	public void flushCaches() {
		fullIndex.deactivate();
		if(hasLiteVersion)
			freeIndex.deactivate();
		fullConjIndex.deactivate();
		if(hasLiteVersion)
			freeConjIndex.deactivate();
		fullBucketsIndex.deactivate();
		if(hasLiteVersion)
			freeBucketsIndex.deactivate();
		words.deactivate();
		searchWords.deactivate();
		translations.deactivate();
		conjugations.deactivate();
		phraseIndex.deactivate();
		phraseCategories.deactivate();
		phraseData.deactivate();
		phraseSearchIndex.deactivate();
		phraseSearchWords.deactivate();
		phraseSearchData.deactivate();
		for(int i = 0; i < quizIndexes.length; ++i) {
			if(quizIndexes[i] != null)
				quizIndexes[i].deactivate();
		}
	}

	public boolean isFree() {
		return free;
	}

	/**
	 * Asking for free mode without a lite version throws before any state changes. Every call
	 * rebuilds all buckets from scratch.
	 */
	public void setFree(boolean free) {
		if(!hasLiteVersion && free) {
			throw new IllegalArgumentException("not supported");
		}
		this.free = free;
		final BucketScheme bucketScheme = BucketScheme.ofDepth(2);
		
		fullBundledTranslationMasterBucket = new BundledMasterBucket(this, fullIndex, words, searchWords, translations, conjugations, bundledWordSource);
		fullBundledConjugationMasterBucket  = new BundledMasterBucket(this, fullConjIndex, words, searchWords, translations, conjugations, bundledWordSource);
		// The free flag decides which index and buckets files back the main translation and
		// conjugation buckets; the full* buckets above ignore it.
		bundledMasterBucket = new BundledMasterBucket(this, free ? freeIndex
				: fullIndex, words, searchWords, translations, conjugations, bundledWordSource);
		final PageFile bucketsFile = free ? freeBucketsIndex : fullBucketsIndex;
		BundledSource bundledSource = new BundledSource(bundledWordSource, bundledMasterBucket, bucketScheme, bucketsFile);
		userDictionarySource = new DictionarySource(this, userDictionary);
		final Source[] sources = new Source[] { bundledSource, userDictionarySource };
		
		// Bundled and user sources are merged here, so user words appear in translation lookups.
		translationIndex = bucketScheme.implement(sources, free);
		conjugationIndex = new BundledMasterBucket(this, free ? freeConjIndex
				: fullConjIndex, words, searchWords, translations, conjugations, bundledWordSource);
		// The category count is read again on next use.
		phraseCategoryCount = -1;
		
		// conjugationIndex is declared as a Bucket but was just built as a BundledMasterBucket, so
		// the cast holds.
		bundledWordSource.setMasterBuckets(bundledMasterBucket, (BundledMasterBucket) conjugationIndex);
		
		notifyUpdated();
	}

	/**
	 * Rebuilds the buckets and notifies observers without changing the free flag.
	 */
	public void refresh() {
		setFree(isFree());
	}
	
	/**
	 * Translation index
	 */
	public Bucket getTranslationIndex() {
		return translationIndex;
	}
	
	/**
	 * Bundled only unrestricted translation index.
	 */
	public Bucket getFullTranslationIndex() {

		return fullBundledTranslationMasterBucket;
	}

	public Bucket getConjugationIndex() {
		return conjugationIndex;
	}
	
	public Bucket getFullConjugationIndex() {
		return fullBundledConjugationMasterBucket;
	}

	public String conjugationAtIndex(int index) {
		return conjugationIndex.conjugationAtIndex(index);
	}

	public ConjRules parseConjugationRules() {
		// The first int array of the conj file feeds the conjugation rules parser.
		return new ConjRules(conjugations, conjugations.intArrayAtVirtual(0));
	}

	public int getPhrasebookCategoryCount() {
		if(phraseCategoryCount < 0) {
			phraseCategoryCount = phraseIndex.intAtVirtual(0);
		}
		// The My Phrases category adds one only when myPhrasesCategoryIndex is non-negative; as
		// defined here it returns -1, so the count is the stored one unless a subclass overrides
		// it.
		return myPhrasesCategoryIndex() < 0? phraseCategoryCount: phraseCategoryCount + 1;
	}
	
	/**
	 * True only when the device locale language equals the foreign language's short name; a match
	 * with English, or no match at all, gives false.
	 */
	protected final boolean isSecondLanguagePreferred() {
		final String lang = Locale.getDefault().getLanguage();
		final String firstLang = getFirstLanguage().getShortName();
		if(lang.equalsIgnoreCase(firstLang)) {
			return false;
		}
		if(lang.equalsIgnoreCase(getForeignLanguage().getShortName())) {
			return true;
		}
		Log.i(TAG, "Notice: Current Android language (" + lang + ") does not match " + getFirstLanguage().getShortName() + " or " + getForeignLanguage().getShortName());
		return false;
	}

	/**
	 * Resolves the category name offset from phindex and reads the string from phcat. For example,
	 * category 2 with the foreign language preferred reads the int at 16 + 2 * 16 + 4 = 52.
	 */
	private String getPhrasebookCategoryMetaData(int index) {
		if(index == myPhrasesCategoryIndex()) {
			return "My Phrases";
		}

		final int nameField = isSecondLanguagePreferred() ? PHRASE_INDEX_XX_NAME_OFF : PHRASE_INDEX_EN_NAME_OFF;
		int nameOffset = phraseIndex.intAtVirtual(PHRASE_PREFIX_SIZE + index
				* PHRASE_REC_SIZE + nameField);
		return phraseCategories.stringAtVirtual(nameOffset);
	}

	/**
	 * First part of the category names before the division.
	 */
	public String phrasebookCategoryTitle(int index) {
		// A name "Food / Eating" gives "Food".
		final String s = getPhrasebookCategoryMetaData(index);
		return s.split("/")[0].trim();
	}

	/**
	 * Second part of the category names after the division. If it does not
	 * exist, the first part is returned.
	 */
	public String phrasebookCategoryShortTitle(int index) {
		// A name "Food / Eating" gives "Eating"; a name without "/" returns itself trimmed.
		final String s = getPhrasebookCategoryMetaData(index);
		final String[] ss = s.split("/");
		return ss.length > 1 ? ss[1].trim() : ss[0].trim();
	}

	/**
	 * -1 means there is no My Phrases category; the other phrase methods compare against this
	 * value.
	 */
	public int myPhrasesCategoryIndex() {
		return -1;
	}

	/**
	 * Reads the item array at the record's data offset: an int count at the physical position,
	 * then that many 4-byte string offsets, each resolved to text.
	 */
	public PhrasebookItem[] phrasebookCategoryItems(int index) {
		if(index == myPhrasesCategoryIndex()) {
			return parsePhrasebookItems(index, myPhrases.getAll());
		}

		final int itemArrayOffset = phraseIndex.intAtVirtual(PHRASE_PREFIX_SIZE + index
				* PHRASE_REC_SIZE + PHRASE_INDEX_DATA_OFF);
		int position = phraseData.virtualToPhysical(itemArrayOffset);
		int n = phraseData.intAtPhysical(position);
		// Free mode caps each category at 5 items; with 12 stored items only the first 5 are read.
		if(isFree()) {
			n = Math.min(n, 5);
		}
		final int[] itemOffsets = new int[n];
		for(int i = 0; i < n; i++) {
			// The step comes before the read, because position starts on the count rather than on
			// the first offset.
			position += 4;
			itemOffsets[i] = phraseData.intAtPhysical(position);
		}

		// read item texts
		final PhrasebookItem[] items = new PhrasebookItem[n];
		// The item position is its index in the array, which phrasebookCategoryItem also uses.
		for(int i = 0; i < n; i++) {
			final String line = phraseData.stringAtVirtual(itemOffsets[i]);
			items[i] = new PhrasebookItem(index, i, line);
		}
		return items;
	}

	protected PhrasebookItem[] parsePhrasebookItems(int categoryIndex, String[] wordPairs) {
		final PhrasebookItem[] items = new PhrasebookItem[wordPairs.length];
		for(int i = 0; i < wordPairs.length; i++) {
			final String line = wordPairs[i];
			items[i] = new PhrasebookItem(categoryIndex, i, line);
		}
		return items;
	}
	
	/**
	 * Items are numbered from 0 within their category, the same way phrasebookCategoryItems numbers them.
	 */
	public PhrasebookItem phrasebookCategoryItem(int categoryIndex, int position) {
		String line;
		if(categoryIndex == myPhrasesCategoryIndex()) {
			line = myPhrases.get(position);
		} else {
			final int itemArrayOffset = phraseIndex.intAtVirtual(PHRASE_PREFIX_SIZE + categoryIndex
				* PHRASE_REC_SIZE + PHRASE_INDEX_DATA_OFF);
			line = PageFile.stringArrayElementAtVirtual(phraseData, phraseData, itemArrayOffset, position);
		}
		return new PhrasebookItem(categoryIndex, position, line);
	}

	/**
	 * Built on first request from the three phrase search files and then reused.
	 */
	public synchronized PhrasesIndex getPhrasebookIndex() {
		if(phrasebookIndex == null) {
			phrasebookIndex = new PhrasesIndex(phraseSearchIndex,
					phraseSearchWords, phraseSearchData);
		}
		return phrasebookIndex;
	}

	public String skippedQuizTranslations() {
		String r = StringUtils.join(skipped, "\n", 0, skippedCount);
		skipped = null;
		skippedCount = 0;
		return r;
	}

	/**
	 * Picks the quiz file from the free flag and language, e.g. free mode with the foreign
	 * language gives 2 | 1 = 3, quizxxfree. It then picks one word and three wrong answers drawn
	 * from distinct word indexes.
	 */
	public QuizQuestion selectNextQuizQuestion(Language language) {
		final int v = (free ? QUIZ_FREE : 0)
				| (language == englishLanguage ? QUIZ_EN : QUIZ_XX);
		// The search words file is passed as null, since a quiz only reads entries by index.
		BundledMasterBucket index = new BundledMasterBucket(this, quizIndexes[v], words, null, translations, conjugations, bundledWordSource);

		final int[] indexesToAvoid = new int[4];
		// -1 fills unused slots; random indexes are never negative, so they never match it.
		Arrays.fill(indexesToAvoid, -1);

		QuizWord quizWord = pickRandomWordForQuiz(index, indexesToAvoid);
		// The chosen word's index is stored first so that no wrong answer comes from the same
		// entry.
		indexesToAvoid[0] = quizWord.getIndex();
		final String[] wrongAnswers = new String[3];
		for(int i = 0; i < wrongAnswers.length; i++) {
			QuizWord wrong = pickRandomWordForQuiz(index, indexesToAvoid);
			wrongAnswers[i] = wrong.getTranslation();
			indexesToAvoid[i + 1] = wrong.getIndex();
		}
		return new QuizQuestion(quizWord.getWord(), quizWord.getTranslation(), wrongAnswers);
	}

	/**
	 * Loops until it finds an entry that is not in indexesToAvoid and has at least one usable
	 * translation, then returns one of those translations at random.
	 */
	private QuizWord pickRandomWordForQuiz(BundledMasterBucket index,
			final int[] indexesToAvoid) {
		outer: while(true) {
			int wordIndex = QuizQuestion.RANDOM.nextInt(index.getWordCount());
			for(int i = 0; i < indexesToAvoid.length; i++) {
				if(indexesToAvoid[i] == wordIndex) { // no repeats, please
					continue outer;
				}
			}
			String word = index.wordAtIndex(wordIndex).getWord();
			
			final String[] unqualifiedTexts = new String[100];
			int c = 0;
			final TranslationArticle tr = index.translationAtIndex(wordIndex);
			for(WordMeaning meaning: tr.getMeanings()) {
				// Conjugated-form meanings are skipped, so only base translations become answers.
				if(meaning.isConjugatedForm()) {
					continue;
				}
				final List<WordTranslation> meaningTranslations = meaning.getTranslations();
				for(WordTranslation wt: meaningTranslations) {
					String unqualifiedText = wt.getUnqualifiedText();
					// Multi-word translations and translations with any uppercase letter are
					// rejected.
					if(unqualifiedText.indexOf(' ') >= 0) {
						continue;
					}
					if(!unqualifiedText.equals(unqualifiedText.toLowerCase())) {
						continue;
					}
					unqualifiedTexts[c++] = unqualifiedText;
				}
			}
			// An entry with no usable translation is dropped and a new random index is drawn.
			if(c == 0) {
				continue;
			}
			return new QuizWord(wordIndex, word, unqualifiedTexts[QuizQuestion.RANDOM.nextInt(c)]);
		}
	}

	/**
	 * Puts matching My Phrases hits before the index results. Each hit packs category and phrase
	 * as category << 16 | position; category 7, phrase 3 gives 458755.
	 */
	public int[] amendSearchResultsForMyPhrases(int[] indexResults, String term) {
		final String[] all = myPhrases.getAll();
		int[] myHits = new int[all.length];

		int myHitCount = 0;
		final int myPhrasesIndex = myPhrasesCategoryIndex();
		// With no My Phrases category the index results come back unchanged.
		if(myPhrasesIndex < 0) {
			return indexResults;
		}
		for(int j = 0; j < all.length; j++) {
			final String phrase = all[j];
			final String normalizedPhrase = PlatformUtil.normalize(phrase);
			// The term arrives already normalized from searchPhrases, and each phrase is
			// normalized the same way before matching.
			if(normalizedPhrase.indexOf(term) >= 0) {
				myHits[myHitCount++] = myPhrasesIndex << 16 | j;
			}
		}
		final int[] result = new int[indexResults.length + myHitCount];
		System.arraycopy(myHits, 0, result, 0, myHitCount);
		System.arraycopy(indexResults, 0, result, myHitCount, indexResults.length);
		return result;
	}

	public int[] searchPhrases(String term) {
		final String normalizedTerm = PlatformUtil.normalize(term);
		final int[] indexResults = getPhrasebookIndex().dataForQuery(normalizedTerm);
		return amendSearchResultsForMyPhrases(indexResults, normalizedTerm);
	}

	/**
	 * A negative index appends a new phrase; otherwise the phrase at that position is replaced.
	 */
	public void updateUserPhrase(int index, String phrase) {
		if(index < 0) {
			myPhrases.add(phrase);
		} else {
			myPhrases.set(index, phrase);
		}
	}

	public void deleteUserPhrase(int index) {
		myPhrases.delete(index);
	}

	public Article getWord(String aWordMemento) {
		return Article.fromMemento(this, aWordMemento);
	}

	public IWordSource getBundledWordSource() {
		return bundledWordSource;
	}
	
	public IWordSource getUserWordSource() {
		return userDictionarySource.getWordSource();
	}
	
	public IWordSource getUnknownWordSource() {
		return unknownWordSource;
	}
	
	/**
	 * "bundled" and "user" map to their sources; any other name gets the unknown source.
	 */
	public IWordSource getSource(String aSource) {
		return aSource.equals("bundled") ? getBundledWordSource() : aSource
				.equals("user") ? getUserWordSource() : getUnknownWordSource();
	}

	/**
	 * The user source is checked first, so a word present in both resolves to the user dictionary.
	 */
	public IWordSource guessSourceByWord(IWord aWord) {
		final IWordSource[] sources = new IWordSource[]{getUserWordSource(), getBundledWordSource()};
		for(IWordSource source: sources) {
			if(source.contains(aWord.getSourceLanguage(), aWord.getDestinationLanguage(), aWord.getWord())) {
				return source;
			}
		}
		return getUnknownWordSource();
	}

	/**
	 * Accepts "m", "f", "neut" and "n"; any other text gives null.
	 */
	private static Gender parseGender(String abbreviation) {
		return abbreviation.equals("m") ? Gender.MASCULINE : abbreviation.equals("f") ? Gender.FEMININE
				: (abbreviation.equals("neut") || abbreviation.equals("n")) ? Gender.NEUTER : null;
	}

	/**
	 * "m/f" gives [MASCULINE, FEMININE], one entry per "/"-separated part.
	 */
	public static Gender[] parseGenders(String genderStr) {
		final String[] genderStrs = genderStr.split("/");
		final Gender[] result = new Gender[genderStrs.length];
		for(int i = 0; i < genderStrs.length; i++) {
			result[i] = parseGender(genderStrs[i]);
		}
		return result;
	}

	/**
	 * Articles are looked up by gender ordinal; an ordinal beyond the configured list leaves that
	 * article null, and with no configured articles the article array is empty while labels still
	 * get one entry per gender.
	 */
	public GenderData parseGenderData(String genderStr) {
		final Gender[] genders = parseGenders(genderStr);

		final String[] articles;
		if(genderArticles.length > 0) {
			articles = new String[genders.length];
			for(int i = 0; i < genders.length; i++) {
				int gi = genders[i].ordinal();
				if(gi < genderArticles.length) {
					articles[i] = genderArticles[gi];
				}
			}
		} else {
			articles = new String[0];
		}
		final String[] labels = new String[genders.length];
		for(int i = 0; i < genders.length; i++) {
			labels[i] = genders[i].getAbbreviation();
		}
		return new GenderData(articles, labels);
	}

}
