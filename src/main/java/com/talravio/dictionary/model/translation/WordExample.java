/*
 * Holds one usage example with its translation; it can be parsed from text and rendered as a
 * linked HTML line. The constructor strips parts of speech from the translation once, and toString
 * and toHtml show that stripped form.
 */
package com.talravio.dictionary.model.translation;

import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.util.TranslationUtil;

public class WordExample {
    final private Direction direction;
    final private String example;
    final private String translation;
    final private String sanitizedTranslation;

    /**
     * Splits on newlines first and falls back to " -- ". For example, "Hallo -- hello" gives
     * example "Hallo" and translation "hello". Text with neither separator gets an empty
     * translation, and any parts after the second are dropped.
     */
    public static WordExample parse(Direction direction, String text) {
        String[] components = text.split("\n");
        if (components.length == 1)
            components = text.split(" -- ");
        String example = components[0];
        String translation = components.length >= 2 ? components[1].trim() : "";

        return new WordExample(direction, example, translation);
    }

    public WordExample(Direction direction, String example, String translation) {
        if (direction == null)
            throw new NullPointerException("direction is null");
        if (example == null)
            throw new NullPointerException("example is null");
        this.direction = direction;
        this.example = example;
        // A null translation becomes empty, so the later length checks never see null.
        this.translation = translation == null ? "" : translation;
        this.sanitizedTranslation = TranslationUtil.removePartsOfSpeech(this.translation);
    }

    public Direction getDirection() {
        return direction;
    }
    public String getExample() {
        return example;
    }
    public String getSanitizedTranslation() {
        return sanitizedTranslation;
    }

    public String getEncodedRepresentation() {
        // Produces the " -- " form that parse reads back, keeping the translation as given rather
        // than the stripped form.
        return translation.length() > 0 ? example + " -- " + translation : example;
    }

    public String toString() {
        return example + " -- " + sanitizedTranslation;
    }

    public String toHtml(boolean isForExport) {
        String part1 = WordTranslation.format(direction.getSrc(), direction.getDst(),
                this.example,
                TranslationUtil.removePartsOfSpeech(this.example),
                ArticleHtml.SPAN_EXAMPLE,
                isForExport);

        String part2 = "";
        // The em dash and translation appear only when the stripped translation is non-empty; its
        // link runs from the destination language back to the source.
        if (this.sanitizedTranslation.length() > 0) {
            part2 = " \u2014 " + WordTranslation.format(direction.getDst(), direction.getSrc(),
                    this.sanitizedTranslation,
                    TranslationUtil.removePartsOfSpeech(this.sanitizedTranslation),
                    ArticleHtml.SPAN_TRANSLATION_TEXT,
                    isForExport);
        }

        return HtmlUtil.div(ArticleHtml.DIV_ITEM, part1 + part2);
    }
}
