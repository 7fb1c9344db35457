/*
 * Immutable word value holding its text, its source and destination languages, and a normalized
 * search form computed once through PlatformUtil.normalize. Derived words, such as the first word
 * or the word in the opposite language, are new BasicWord objects. getSource returns
 * UnknownWordSource.INSTANCE here, and subclasses such as Article override it, which also decides
 * the memento format.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.PlatformUtil;

public class BasicWord implements IWord
{
	private final Language sourceLanguage;
	private final Language destinationLanguage;
	private final String word;
	private final String normalized;

	public BasicWord(String word, Language sourceLanguage, Language destinationLanguage) {
		if( null==word )
			throw new NullPointerException("word is null");
		if( null ==sourceLanguage )
			throw new NullPointerException("sourceLanguage is null");
		if( null==destinationLanguage)
			throw new NullPointerException("destinationLanguage is null");
		this.sourceLanguage = sourceLanguage;
		this.destinationLanguage = destinationLanguage;
		this.word = word;
		// Normalized once at construction, so getSearchWord does no work per call.
		this.normalized = PlatformUtil.normalize(word);
	}

	public BasicWord(String word, Direction direction) {
		this(word, direction.getSrc(), direction.getDst());
	}


	@Override
	public String getWord() {
		return word;
	}


	@Override
	public String getSearchWord() {
		return normalized;
	}


	@Override
	public Language getSourceLanguage() {
		return sourceLanguage;
	}


	@Override
	public Language getDestinationLanguage() {
		return destinationLanguage;
	}


	@Override
	public Direction getDirection(Database database) {
		return Direction.from(database, sourceLanguage);
	}


	@Override
	public String toString() {
		return getMemento();
	}


	@Override
	public String getMemento() {
		// With short name "xx" and word "go up", a bundled source gives "xx:go up", and any other
		// source gives "v2:xx:~:go up:~:" followed by its source id. Article.fromMemento reads
		// both forms back.
		return getSource().isGoodOldBundledSource() ?
				sourceLanguage.getShortName() + ":" + word
					:
				"v2:" + sourceLanguage.getShortName() + ":~:" + word + ":~:" + getSource().getSourceId();
	}


	@Override
	public String getFirstWord() {
		// Example: "go up" yields "go", and a word without a space is returned whole.
		int pos = word.indexOf(' ');
		return (pos >= 0 ? word.substring(0, pos) : word);
	}


	@Override
	public IWord getFirstWordRef() {
		return new BasicWord(getFirstWord(), sourceLanguage, destinationLanguage);
	}


	@Override
	public IWord inOppositeLanguage() {
        // Keeps the text and swaps the two languages.
        return new BasicWord(word, destinationLanguage, sourceLanguage);
	}

	@Override
	public IWordSource getSource() {
		return UnknownWordSource.INSTANCE;
	}

}
