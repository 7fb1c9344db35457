/*
 * Holds one read-only translation article for a word and direction, built either from ready parts
 * by the constructor or from a raw article string by parse. parse splits the raw text into up to
 * four sections: a "~"-separated meta part whose first field becomes the gender, then lists of
 * meanings, definitions and examples. It pairs each meaning with the definition at the same
 * position, then hands the meanings to WordMeaning.parse and the examples to WordExample.parse.
 * The getters return the stored objects as given, with the word text read from the IWord, and
 * isEditable reports false.
 */
package com.talravio.dictionary.model.bundled;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;

import java.util.ArrayList;
import java.util.List;

public class ParsedTranslationArticle implements TranslationArticle {
    private final IWord word;
    private final Direction direction;
    private final ArticleMetadata metadata;
    private final List<WordMeaning> meanings;
    private final String gender;
    private final List<WordExample> examples;

    public ParsedTranslationArticle(IWord word,
                                    Direction direction,
                                    ArticleMetadata metadata,
                                    List<WordMeaning> senses,
                                    String gender,
                                    List<WordExample> examples) {
        // Every argument must be non-null, but an empty gender string or empty lists are accepted.
        if (word == null)
            throw new NullPointerException("word is null");
        if (direction == null)
            throw new NullPointerException("direction is null");
        if (metadata == null)
            throw new NullPointerException("metadata is null");
        if (senses == null)
            throw new NullPointerException("senses is null");
        if (gender == null)
            throw new NullPointerException("gender is null");
        if (examples == null)
            throw new NullPointerException("examples is null");

        this.word = word;
        this.direction = direction;
        this.metadata = metadata;
        // The caller's list object itself is kept, so later changes to it show through
        // getMeanings.
        this.meanings = senses;
        this.gender = gender;
        this.examples = examples;
    }


    @Override
    public String getWord() {
        return word.getWord();
    }


    @Override
    public Direction getDirection() {
        return direction;
    }


    @Override
    public String getGender() {
        return gender;
    }


    @Override
    public List<WordMeaning> getMeanings() {
        return meanings;
    }


    @Override
    public List<WordExample> getExamples() {
        return examples;
    }

    public static ParsedTranslationArticle parse(IWord word,
                                                 ArticleMetadata metadata,
                                                 Direction direction,
                                                 String rawArticle) {
        // String.split treats each separator as a regular expression, and a missing section is
        // replaced by an empty string before splitting.
        String[] sections = rawArticle.split(Database.SEP_0);
        String[] meta = sections[0].split("~");
        String[] meanings = (sections.length >= 2 ? sections[1] : "").split(Database.SEP_1);
        String[] definitions = (sections.length >= 3 ? sections[2] : "").split(Database.SEP_1);
        String[] examples = (sections.length >= 4 ? sections[3] : "").split(Database.SEP_1);
        // Splitting an empty string yields one empty element, so without these resets an absent
        // section would produce one blank meaning, definition or example.
        if( 1==meanings.length && 0==meanings[0].length() )
            meanings = new String[0];
        if( 1==definitions.length && 0==definitions[0].length() )
            definitions = new String[0];
        if( 1==examples.length && 0==examples[0].length() )
            examples = new String[0];

        String gender = meta[0];

        List<WordMeaning> meaningObjects = new ArrayList<WordMeaning>(meanings.length);
        for( int i=0; i < meanings.length; i++ ) {
            // A meaning's definition follows its text, where WordMeaning keeps it as definition.
            String meaning = i < definitions.length ? meanings[i] + "\n" + definitions[i] : meanings[i];
            meaningObjects.add(WordMeaning.parse(direction, meaning, null));
        }

        List<WordExample> exampleObjects = new ArrayList<WordExample>();
        for( int i=0; i < examples.length; i++ ) {
            exampleObjects.add(WordExample.parse(direction, examples[i]));
        }

        return new ParsedTranslationArticle(word, direction, metadata, meaningObjects, gender, exampleObjects);
    }


    @Override
    public boolean isEditable() {
        return false;
    }


    @Override
    public ArticleMetadata getMetadata() {
        return metadata;
    }


    @Override
    public IWord getBasicWord() {
        return word;
    }

}
