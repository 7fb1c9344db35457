/*
 * Wraps one translation string for a direction and renders it as a lookup link. The constructor
 * normalizes tags through TagUtil and keeps any problems it reports in a list. format is shared
 * with WordExample: it builds the link from the text with parts of speech removed while displaying
 * the full text.
 */
package com.talravio.dictionary.model.translation;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.tags.TagUtil;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

public class WordTranslation {
    private final Direction direction;
    private final String text;
    private final List<String> validationErrors;

    public WordTranslation(Direction direction, String text) {
        if (direction == null)
            throw new NullPointerException("direction is null");
        if (text == null)
            throw new NullPointerException("text is null");
        this.direction = direction;
        List<String> errors = new ArrayList<String>();
        // The stored text is the normalized result rather than the argument, and errors collects
        // problems without throwing.
        this.text = TagUtil.normalizeAndValidateTags(text, errors);
        this.validationErrors = errors;
    }

    public List<String> getValidationErrors() {
        return validationErrors;
    }

    public static WordTranslation parse(Direction direction, String text) {
        return new WordTranslation(direction, text);
    }

    public String toHtml(boolean isForExport) {
        // The languages are swapped because the translation is written in the destination
        // language, so its link looks it up in the reverse direction.
        return format(direction.getDst(), direction.getSrc(),
                this.text,
                getUnqualifiedText(),
                ArticleHtml.SPAN_TRANSLATION_TEXT,
                isForExport);
    }

    public static String format(Language src, Language dst, String text, String unqualifiedText, String cssClass, boolean isForExport) {
        IWord basicWord = new BasicWord(unqualifiedText, src, dst);
        String href = "menu://#" + PlatformUtil.getURLEncodedMemento(basicWord);
        String result = ArticleHtml.formatTextWithPartsOfSpeech(text, cssClass);
        // Export output keeps the formatted text but has no link.
        if (!isForExport)
            result = "<a class='contextmenu' href='" + href + "'>" + result + "</a>";
        return result;
    }

    public String getText() {
        return text;
    }
    public String getUnqualifiedText() {
        return TranslationUtil.removePartsOfSpeech(text);
    }
    public Direction getDirection() {
        return direction;
    }
}
