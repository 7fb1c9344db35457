/*
 * Turns one meaning's text into its parts in a single call to parse. The first line chooses
 * between a conjugated form, which fills only the base word and an optional tense, and an optional
 * qualifier followed by a semicolon-separated list of translations. The next lines are read in
 * order until one is neither an example nor a definition. Parsed translations carry their own tag
 * errors, and validate reports the first of them as a BODY error. All fields are final and set
 * once by parse.
 */
package com.talravio.dictionary.model.translation;

import com.talravio.dictionary.model.Direction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One meaning of an article. Its text is a first line "qualifier: translation; translation" (the
 * qualifier is optional) or, for a conjugated form, "-> tense: base verb" (the tense is optional),
 * followed by optional "Ex: example -- translation" and "Def: definition" lines. Any other line
 * starts the next meaning: from there on the text is added to remainingTexts, or, when that is null,
 * kept as definition.
 */
public class WordMeaning {
    private static final String CONJUGATED_FORM_PREFIX = "-> ";
    private static final String EXAMPLE_PREFIX = "Ex: ";
    private static final String DEFINITION_PREFIX = "Def: ";
    private static final String QUALIFIER_SEPARATOR = ": ";

    private final Direction direction;
    private final String fullText;
    private final String qualifier;
    private final List<WordTranslation> translations;
    private final List<WordExample> examples;
    private final String definition;
    private final String conjugatedFormBaseWord;
    private final String conjugatedFormTense;

    private WordMeaning(Direction direction, String fullText, String qualifier, List<WordTranslation> translations,
                        List<WordExample> examples, String definition, String baseWord, String tense) {
        this.direction = direction;
        this.fullText = fullText;
        this.qualifier = qualifier;
        this.translations = translations;
        this.examples = examples;
        this.definition = definition;
        this.conjugatedFormBaseWord = baseWord;
        this.conjugatedFormTense = tense;
    }

    /**
     * Throws NullPointerException for a null direction, and text must be non-null. For example,
     * "n: casa; lar\nEx: minha casa -- my house" gives qualifier "n", translations "casa" and
     * "lar" and one example, and leaves remainingTexts untouched.
     */
    public static WordMeaning parse(Direction direction, String text, List<String> remainingTexts) {
        if (direction == null)
            throw new NullPointerException("direction is null");
        // Trimming first makes lines[0] the first non-blank line. An empty text yields one empty
        // line, so there are no translations and the qualifier is empty.
        String[] lines = text.trim().split("\n");
        String first = lines[0].trim();
        String qualifier = "";
        String baseWord = null;
        String tense = null;
        List<WordTranslation> translations = new ArrayList<WordTranslation>();
        if (first.startsWith(CONJUGATED_FORM_PREFIX)) {
            // For "-> past: ir", baseWord is first "past: ir", then the split at ": " makes tense
            // "past" and baseWord "ir". Without ": " the whole rest is the base word and tense
            // stays null.
            baseWord = first.substring(CONJUGATED_FORM_PREFIX.length()).trim();
            int colon = baseWord.indexOf(QUALIFIER_SEPARATOR);
            if (colon >= 0) {
                tense = baseWord.substring(0, colon).trim();
                baseWord = baseWord.substring(colon + QUALIFIER_SEPARATOR.length()).trim();
            }
        } else {
            String list = first;
            // Only the first ": " separates the qualifier, so "a: b: c" gives qualifier "a" and
            // the list " b: c".
            int colon = first.indexOf(QUALIFIER_SEPARATOR);
            if (colon >= 0) {
                qualifier = first.substring(0, colon).trim();
                list = first.substring(colon + QUALIFIER_SEPARATOR.length());
            }
            // Items are trimmed and empty ones are skipped, so "casa;; lar;" gives exactly two
            // translations.
            for (String item : list.split(";")) {
                if (item.trim().length() > 0)
                    translations.add(WordTranslation.parse(direction, item.trim()));
            }
        }

        List<WordExample> examples = new ArrayList<WordExample>();
        StringBuilder definition = new StringBuilder();
        StringBuilder fullText = new StringBuilder(first);
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith(EXAMPLE_PREFIX)) {
                examples.add(WordExample.parse(direction, line.substring(EXAMPLE_PREFIX.length())));
            } else if (line.startsWith(DEFINITION_PREFIX)) {
                appendLine(definition, line.substring(DEFINITION_PREFIX.length()));
            } else if (remainingTexts != null) {
                StringBuilder rest = new StringBuilder();
                for (int j = i; j < lines.length; j++)
                    appendLine(rest, lines[j]);
                remainingTexts.add(rest.toString());
                break;
            } else {
                // With no remainingTexts list, such lines are folded into the definition instead.
                appendLine(definition, line);
            }
            // fullText is rebuilt only from the trimmed lines this meaning consumed.
            fullText.append("\n").append(line);
        }
        return new WordMeaning(direction, fullText.toString(), qualifier, translations,
                Collections.unmodifiableList(examples), definition.toString(), baseWord, tense);
    }

    /**
     * Puts a newline only after existing content. An empty line appended to an empty builder
     * leaves it empty, so leading blank lines vanish from the joined text.
     */
    private static void appendLine(StringBuilder builder, String line) {
        if (builder.length() > 0)
            builder.append("\n");
        builder.append(line);
    }

    /**
     * Returns the first tag error of a translation, or null when the meaning is valid.
     */
    public ArticleValidationError validate() {
        // Only translations are checked, so a conjugated form, which has none, always validates to
        // null.
        for (WordTranslation translation : translations) {
            if (!translation.getValidationErrors().isEmpty())
                return new ArticleValidationError(ArticleField.BODY, translation.getValidationErrors().get(0));
        }
        return null;
    }

    public Direction getDirection() {
        return direction;
    }

    public String getFullText() {
        return fullText;
    }

    /**
     * An empty string when the first line has no qualifier or is a conjugated form.
     */
    public String getQualifier() {
        return qualifier;
    }

    public List<WordTranslation> getTranslations() {
        return translations;
    }

    public List<WordExample> getExamples() {
        return examples;
    }

    /**
     * An empty string, never null, when there are no definition lines.
     */
    public String getDefinition() {
        return definition;
    }

    /**
     * True only when the first line began with "-> ".
     */
    public boolean isConjugatedForm() {
        return conjugatedFormBaseWord != null;
    }

    public String getConjugatedFormBaseWord() {
        return conjugatedFormBaseWord;
    }

    /**
     * The tense name, or null when the meaning names none.
     */
    public String getConjugatedFormTense() {
        return conjugatedFormTense;
    }
}
