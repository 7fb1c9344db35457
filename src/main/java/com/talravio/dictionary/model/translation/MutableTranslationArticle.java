/*
 * Holds an editable copy of a translation article and turns raw text back into meanings. It starts
 * either from fixed defaults or from another TranslationArticle, and its setters reject null and
 * return this for chaining. setNewlineSeparatedMeanings passes its text to setMeaningTexts, which
 * parses each block with WordMeaning.parse. validate then checks the word, the body and each
 * meaning, and getEditingSnapshot pairs a language header with the parsable text from
 * TranslationUtil.
 */
package com.talravio.dictionary.model.translation;

import android.content.Context;

import com.talravio.android.dictionary.R;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MutableTranslationArticle implements TranslationArticle {
    private Direction direction;
    private String word = "";
    /**
     * Defaults are an empty word, placeholder metadata, gender "?" and empty lists, so a new
     * article fails validate on the word.
     */
    private ArticleMetadata metadata = new ArticleMetadata("", 0, 0, 0);
    private String gender = "?";
    /**
     * The article owns these lists: the setters copy into them and the getters return them live,
     * so a caller that adds to getMeanings() changes the article.
     */
    private List<WordMeaning> meanings = new ArrayList<WordMeaning>();
    private List<WordExample> examples = new ArrayList<WordExample>();

    public MutableTranslationArticle(Direction direction) {
        if (direction == null)
            throw new NullPointerException("direction is null");
        this.direction = direction;
    }

    /**
     * Copies field by field through the setters, so a null word, metadata or gender in the source
     * throws.
     */
    public MutableTranslationArticle(TranslationArticle article) {
        this(article.getDirection());
        setWord(article.getWord());
        setMetadata(article.getMetadata());
        setGender(article.getGender());
        setMeanings(article.getMeanings());
        setExamples(article.getExamples());
    }

    /**
     * Returns the first problem found, or null if there is none. It checks in turn for an empty
     * word, for having neither meanings nor examples, and for the first meaning whose own validate
     * fails; examples are not checked one by one.
     */
    public ArticleValidationError validate(Context context) {
        ArticleValidationError result = null;
        if (this.word.length() == 0)
            result = new ArticleValidationError(ArticleField.WORD, context.getString(R.string.field_is_required_error));
        else if (meanings.size() == 0 && examples.size() == 0)
            result = new ArticleValidationError(ArticleField.BODY, context.getString(R.string.field_is_required_error));
        else
            for (WordMeaning meaning : meanings) {
                result = meaning.validate();
                if (result != null)
                    break;
            }
        return result;
    }

    public Direction getDirection() {
        return direction;
    }
    public MutableTranslationArticle setDirection(Direction direction) {
        if (direction == null)
            throw new NullPointerException("direction is null");
        this.direction = direction;
        return this;
    }
    public String getWord() {
        return word;
    }
    public MutableTranslationArticle setWord(String word) {
        if (word == null)
            throw new NullPointerException("word is null");
        this.word = word;
        return this;
    }
    public ArticleMetadata getMetadata() {
        return metadata;
    }
    public MutableTranslationArticle setMetadata(ArticleMetadata metadata) {
        if (metadata == null)
            throw new NullPointerException("metadata is null");
        this.metadata = metadata;
        return this;
    }
    public String getGender() {
        return gender;
    }
    public MutableTranslationArticle setGender(String gender) {
        if (gender == null)
            throw new NullPointerException("gender is null");
        this.gender = gender;
        return this;
    }
    public List<WordMeaning> getMeanings() {
        return meanings;
    }

    public MutableTranslationArticle setMeanings(List<WordMeaning> meanings) {
        this.meanings.clear();
        this.meanings.addAll(meanings);
        return this;
    }

    public MutableTranslationArticle setMeaningTexts(List<String> meaningTexts) {
        List<WordMeaning> meanings = new ArrayList<WordMeaning>();
        List<String> meaningTextCopy = new ArrayList<String>(meaningTexts);
        // Works as a queue: any texts that parse puts into remainingTexts go to the front. For
        // example, with ["A","B"] and leftovers ["A2"] from "A", the next texts parsed are "A2"
        // and then "B".
        while (meaningTextCopy.size() > 0) {
            String rawText = meaningTextCopy.remove(0);
            List<String> remainingTexts = new ArrayList<String>();
            meanings.add(WordMeaning.parse(this.direction, rawText, remainingTexts));
            meaningTextCopy.addAll(0, remainingTexts);
        }
        this.setMeanings(meanings);
        return this;
    }

    public String getNewlineSeparatedMeanings() {
        return TranslationUtil.getNewlineSeparatedMeanings(this);
    }

    public MutableTranslationArticle setNewlineSeparatedMeanings(String newlineSeparatedText) {
        // Blocks are separated by a blank line, so "a\nb\n\nc" gives "a\nb" and "c"; an empty
        // string gives one empty block.
        setMeaningTexts(Arrays.asList(newlineSeparatedText.split("\n\n")));
        return this;
    }

    public List<WordExample> getExamples() {
        return examples;
    }
    public MutableTranslationArticle setExamples(List<WordExample> examples) {
        this.examples.clear();
        this.examples.addAll(examples);
        return this;
    }
    @Override
    public boolean isEditable() {
        return false;
    }

    public String getEditingSnapshot() {
        // With short names "de" and "en" and the word "Haus", the first line is "de:en:Haus",
        // followed by the parsable text.
        return direction.getSrc().getShortName() + ":" + direction.getDst().getShortName() + ":" + getWord() + "\n" +
                TranslationUtil.getParsableText(this);
    }
    public IWord getBasicWord() {
        return new BasicWord(this.word, this.direction);
    }
}
