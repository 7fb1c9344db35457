package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a dictionary article and provides access to the data in the article.
 */
public class Article extends BasicWord
{
	/**
	 * Kept distinct from -1 so that a lookup that found nothing is cached as well, not repeated.
	 */
	private static final int UNKNOWN = -2;

	private int translationIndex = UNKNOWN;
	private int conjugationIndex = UNKNOWN;

    private final Database database;
    private final IWordSource wordSource;

    public Article(Database database, String word, Language sourceLanguage, Language destinationLanguage, IWordSource wordSource) {
    	super(word, sourceLanguage, destinationLanguage);
    	if( null==database )
    		throw new NullPointerException("database is null");
        if( null==wordSource )
        	throw new NullPointerException("wordSource is null");

        this.database = database;
    	this.wordSource = wordSource;
    }

    /**
     * Convenience constructor when the destination language is not already known.
     * @param database
     * @param word
     * @param srcLang
     * @param wordSource
     */
    public Article(Database database, String word, Language srcLang, IWordSource wordSource) {
    	this(database, word, srcLang, database.getOppositeLanguage(srcLang), wordSource);
    }

    /**
     * Memento format:
     * For a bundled dictionary:  <srcLang>:<word>
     * For a hosted dictionary:   v2:<srcLang>:~:<word>:~:<sourceId>
     *
     * Mementos without a version prefix are assumed to reference the bundled dictionary.
     * @param database
     * @param memento in one the above formats.
     */
    public static Article fromMemento(Database database, String memento) {
    	String word;
    	Language srcLang;
    	IWordSource wordSource;

    	// Only the first colon ends the prefix, so a v1 word may itself contain colons.
    	int pos = memento.indexOf(':');
    	if( pos < 0 )
    		throw new IllegalArgumentException("Invalid WordRef (no colon): " + memento);
		String version = memento.substring(0, pos);
		String remainder = memento.substring(pos+1);

    	// Any "v" followed by a digit selects the ":~:"-separated format. Everything else is taken
    	// as a language code.
    	if( version.length() >= 2 && version.startsWith("v") && Character.isDigit(version.charAt(1)) ) {
    		String[] components = remainder.split(":~:");
    		// Components beyond the third are ignored.
    		if( components.length < 3 )
    			throw new IllegalArgumentException("Invalid v2 word ref (not enough components): " + memento);
    		String langCode = components[0];
    		srcLang = Language.from(langCode);
    		if( null == srcLang )
    			throw new IllegalArgumentException("Invalid v2 word ref (unknown language): " + memento);
    		word = components[1];
    		String sourceId = components[2];
    		// With an "unknown" source id, the source is guessed from the word and its language
    		// pair.
    		if( sourceId.equals("unknown") ) {
    			BasicWord basicWordRef = new BasicWord(word, srcLang, database.getOppositeLanguage(srcLang));
    			wordSource = database.guessSourceByWord(basicWordRef);
    		} else {
    			wordSource = database.getSource(sourceId);
    		}
    	} else {
    		srcLang = Language.from(version);
    		if( null == srcLang )
    			throw new IllegalArgumentException("Invalid v1 word ref (unknown language): " + memento);
    		word = remainder;
    		wordSource = database.getBundledWordSource();
    	}
    	return new Article(database, word, srcLang, wordSource);
    }

    @Override
	public Article getFirstWordRef() {
		// Keeps the database and source, unlike the BasicWord version, which loses the source.
		return new Article(this.database, getFirstWord(), getSourceLanguage(), getDestinationLanguage(), getSource());
	}

    /**
     * Convenience accessor. BasicWords don't usually need the database.
     * @return Direction
     */
    public Direction getDirection() {
    	return getDirection(database);
    }

    /**
     * Sets a known translation index (-1 if not there).
     * @return this
     */
    public IWord initTranslationIndex(int translationIndex) {
    	// Only -1 or a real index can be set. UNKNOWN is rejected so the cached state cannot be
    	// faked.
    	if( translationIndex < -1 )
    		throw new IllegalArgumentException("Invalid index: " + translationIndex);
    	this.translationIndex = translationIndex;
    	return this;
    }

    /**
     * @return index into translationIndex or -1 if not there
     */
    private int getTranslationIndex() {
    	if( translationIndex == UNKNOWN ) {  // -2 means unknown
    		Log.i(Article.class.getSimpleName(), "Looking up translation index for " + this.getClass().getSimpleName() + " " + getMemento());
    		translationIndex = database.getTranslationIndex().indexOfWord(this);
    	}
    	return translationIndex;
    }

    /**
     * @return index into getConjugationIndex() or -1 if not there
     */
    private int getConjugationIndex() {
    	if( conjugationIndex == UNKNOWN ) {
        	// Reads the field directly, so no translation lookup is forced. The conjugation index
        	// is searched when the translation index is unresolved or missing, or when that entry
        	// is flagged as having a conjugation.
        	if( translationIndex < 0 || database.getTranslationIndex().hasConjugationAtIndex(translationIndex) ) {
        		conjugationIndex = database.getConjugationIndex().indexOfWord(this);
        	} else {
        		conjugationIndex = -1;
        	}
        	Log.i(Article.class.getSimpleName(), "calculated conjugationIndex="+conjugationIndex);
    	}
    	return conjugationIndex;
    }

    /**
     *
     * @return true if a translation exists, regardless of whether it has meanings, examples, etc.
     */
    public boolean hasTranslation() {
    	final int index = getTranslationIndex();
        return index >= 0 && database.getTranslationIndex().hasTranslationAtIndex(index);
    }

    public boolean hasConjugation() {
    	final int index = getConjugationIndex();
    	return index >= 0 && database.getConjugationIndex().hasTranslationAtIndex(index);
    }

    public TranslationArticle getTranslationData() {
    	final int index = getTranslationIndex();
    	return(index < 0 ? null : database.getTranslationIndex().translationAtIndex(index));
    }

    public String getConjugationData() {
    	final int index = getConjugationIndex();
    	// Returns "" rather than null when absent. getConjugation relies on the empty string to
    	// return null.
    	return(index < 0 ? "" : database.getConjugationIndex().conjugationAtIndex(index));
    }


    public ConjArticle getConjugation() {
    	String data = getConjugationData();
    	if( data.length() == 0 )
    		return null;  // no conjugation
    	else
    		return ConjArticle.parse(getWord(), data, database.parseConjugationRules());
    }

    public String getAttachedNote() {
    	return database.getUserDatabase().getNote(this);
    }

    public void setAttachedNote(String note) {
    	database.getUserDatabase().setNote(this, note);
    }

    public String getAttachedImageFilePath() {
    	return database.getUserDatabase().getImagePath(this);
    }

    public void setAttachedImageFilePath(String path) {
    	database.getUserDatabase().setImagePath(this, path);
    }

    @Override
    public IWordSource getSource() {
    	return wordSource;
    }

	public static List<String> mapListToWords(List<Article> wordRefs) {
		ArrayList<String> result = new ArrayList<String>(wordRefs.size());
		for( Article wr : wordRefs )
			result.add(wr.getWord());
		return result;
    }

	/**
	 * A Match is an exact match to this word if the query is a prefix of this word.
	 * @param query
	 * @return true if an exact match to this prefix-based result set
	 */
	public boolean isExactMatchForQuery(String query) {
		// Prefix match of normalized forms. A query equal to the word, or any prefix of it,
		// matches.
		return getSearchWord().startsWith(StringUtil.getSearchTerm(query));
	}
}
