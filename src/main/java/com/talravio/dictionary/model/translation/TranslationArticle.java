/*
 * Read-only view of a dictionary article that ArticleHtml.articleToHtml renders from its meanings
 * and examples; MutableTranslationArticle implements it.
 */
package com.talravio.dictionary.model.translation;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.IWord;

import java.util.List;

public interface TranslationArticle {
    public Direction getDirection();
    public String getWord();
    public ArticleMetadata getMetadata();
    public IWord getBasicWord();

    public String getGender();
    public List<WordMeaning> getMeanings();
    public List<WordExample> getExamples();
    public boolean isEditable();
}
