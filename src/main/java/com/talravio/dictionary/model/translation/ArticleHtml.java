/*
 * Renders a TranslationArticle as HTML, either for the in-app web view or for export.
 * articleToHtml walks the meanings through meaningToHtml, leaves a rating marker, and then adds
 * the examples section. articleToHtmlWithBlackjackAndHookers replaces that marker with the review
 * prompt, appends the attached note and image from the database Article, wraps the result in a
 * "main" div, adds the suggest link and puts the stylesheet from css in front. WordTranslation and
 * WordExample call formatTextWithPartsOfSpeech and use the span class constants defined here, so a
 * class name must match the rules css emits. The isForExport flag drops links and the interactive
 * blocks.
 */
package com.talravio.dictionary.model.translation;

import android.content.Context;
import android.text.TextUtils;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.CssUtil;
import com.talravio.android.dictionary.activities.util.HtmlUtil;
import com.talravio.android.dictionary.model.FontInfo;
import com.talravio.android.dictionary.storage.StorageManager;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.PlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ArticleHtml {
    /**
     * Font size the full-page renderer passes to css; the same size applies to the sense,
     * translation, example and part-of-speech spans.
     */
    public static final int BASE_FONT = 18;

    /**
     * Matches a square-bracketed run with no closing bracket inside it, such as "[verb]" in "go
     * [verb]"; those runs get the part-of-speech span class.
     */
    private static final Pattern PATTERN_PART_OF_SPEECH = Pattern.compile("\\[[^\\]]+\\]");

    // -== components ==-
    public static final String DIV_ITEM = "item";
    public static final String DIV_SENSE = "clsbed";

    /**
     * Holds the same value as SPAN_EXAMPLE, so attached notes are styled by the example rule that
     * css emits.
     */
    public static final String SPAN_NOTE = "example";
    public static final String SPAN_PART_OF_SPEECH = "clspofs";
    public static final String SPAN_SENSE_TEXT = "clssense";
    public static final String SPAN_TRANSLATION_TEXT = "clstran";
    public static final String SPAN_EXAMPLE = "example";

    public static final FontInfo FONT_TRANSLATION = new FontInfo(null, true, false, false, "#c8c8ff");
    public static final FontInfo FONT_SENSE_LABEL = new FontInfo(null, false, true, false, "#ffc8c8");
    public static final FontInfo FONT_PART_OF_SPEECH = new FontInfo(null, false, true, false, "#c8ffc8");
    public static final FontInfo FONT_EXAMPLE = new FontInfo(null, false, false, false, "#ffffff");

    // -== special constants ==-

    public static final String WEBVIEW_HREF_CONJUGATION_PREFIX = "CONJ-";
    /**
     * Written as an HTML comment, so it stays invisible if nothing replaces it.
     */
    public static final String RATING_PLACEHOLDER = "<!-- rating -->";

    // -== helper functions ==-

    public static String formatTextWithPartsOfSpeech(String notes, String mainClass) {
        // Hands HtmlUtil.formatExtracts the text, the class for the whole text, and the bracket
        // pattern with its own class, so that bracketed labels can be styled apart from the
        // surrounding text.
        return HtmlUtil.formatExtracts(notes, mainClass, PATTERN_PART_OF_SPEECH, SPAN_PART_OF_SPEECH);
    }

    /**
     * The 60px bottom padding on .main leaves room for the suggest div, which sits after the main
     * div and is pulled up into that space by its -35px top margin.
     */
    public static String css(int fontSize) {
        return HtmlUtil.style(
                "html, body { font-face: Arial; padding: 0px; margin: 0px; background: black; color: #ffffff }",
                "a { text-decoration: none; }",
                ".main { -webkit-box-sizing: border-box; box-sizing: border-box; min-height: 100%; padding-bottom: 60px }",
                ".section { margin: 10px 0px 0px; }",
                ".suggest { margin: -35px 15px 0px 0px; text-align: right; font-size: 17px }",
                ".suggest a { color: #848484 }",
                ".suggest a:hover { color: #ffffff; }",
                "h2 { }",
                CssUtil.classRule(DIV_ITEM, "margin-left: 10px; text-indent: -10px;"),
                CssUtil.classRule(DIV_SENSE, "margin-left: 10px; text-indent: -10px;"),
                CssUtil.classRule(SPAN_SENSE_TEXT, FONT_SENSE_LABEL.toCss(), CssUtil.fontSize(fontSize)),
                CssUtil.classRule(SPAN_TRANSLATION_TEXT, FONT_TRANSLATION.toCss(), CssUtil.fontSize(fontSize)),
                CssUtil.classRule(SPAN_EXAMPLE, FONT_EXAMPLE.toCss(), CssUtil.fontSize(fontSize)),
                CssUtil.classRule(SPAN_PART_OF_SPEECH, FONT_PART_OF_SPEECH.toCss(), CssUtil.fontSize(fontSize)));
    }

    // -== article to HTML conversion ==-

    public static String articleToHtml(TranslationArticle article, boolean isForExport, Context context) {
        List<WordMeaning> meaningList = article.getMeanings();
        List<WordExample> examples = article.getExamples();
        StringBuilder html = new StringBuilder();

        for (WordMeaning meaning : meaningList)
            ArticleHtml.meaningToHtml(meaning, html, isForExport);

        // Marks the spot between meanings and examples where the full renderer inserts the review
        // prompt; a caller of this method alone gets the bare marker.
        html.append("\n").append(RATING_PLACEHOLDER).append("\n\n");

        // With no article-level examples, the whole section is left out, heading included.
        if (examples.size() > 0) {
            html.append("<div class='section'>\n");
            html.append("<h2>").append(context.getString(R.string.article_subheader_examples)).append("</h2>\n");
            for (WordExample example : examples)
                html.append(example.toHtml(isForExport)).append("\n");
            html.append("</div>\n");
        }

        return html.toString();
    }

    public static String articleToHtmlWithBlackjackAndHookers(
            Context context, Article article, TranslationArticle translation, boolean isForExport) {
        // Order matters: the marker is replaced before anything else is appended, the note and
        // image land inside the main div, and the suggest link goes after that div so the margin
        // rules position it.
        String html = articleToHtml(translation, isForExport, context);

        String rating = isForExport ? "" : getReviewPrompt(context);
        html = html.replace(RATING_PLACEHOLDER, rating);
        html += getAttachedNoteHtml(context, article);
        html += getAttachedImagesHtml(context, article);
        html = HtmlUtil.div("main", html);
        if (!isForExport)
            html += getSuggestImprovementHtml(context, article);
        html = css(BASE_FONT) + html;

        return html;
    }

    public static void meaningToHtml(WordMeaning meaning, StringBuilder html, boolean isForExport) {
        if (meaning.isConjugatedForm()) {
            IWord base = new BasicWord(meaning.getConjugatedFormBaseWord(), meaning.getDirection());
            String href = "menu://#" + ArticleHtml.WEBVIEW_HREF_CONJUGATION_PREFIX + PlatformUtil.getURLEncodedMemento(base);
            String description;
            String tense = meaning.getConjugatedFormTense();
            // For base word "run", a null tense gives "Verb form of “run”" and tense "Past" gives
            // "Past form of “run”".
            if (tense == null)
                description = String.format("Verb form of “%1$s”", meaning.getConjugatedFormBaseWord());
            else
                description = String.format("%1$s form of “%2$s”", tense, meaning.getConjugatedFormBaseWord());
            description = formatTextWithPartsOfSpeech(description, SPAN_TRANSLATION_TEXT);
            if (!isForExport)
                description = "<a class='contextmenu' href='" + href + "'>" + description + "</a>";
            html.append(HtmlUtil.div(ArticleHtml.DIV_SENSE, description)).append("\n");
        } else {
            List<WordTranslation> translations = meaning.getTranslations();
            List<String> htmlItems = new ArrayList<String>(translations.size());

            for (WordTranslation translation : translations)
                htmlItems.add(translation.toHtml(isForExport));

            // Translations "dog" and "hound" become "dog; hound".
            String translationsHtml = StringUtil.join("; ", htmlItems);
            String qualifier = meaning.getQualifier();
            // A non-empty qualifier is put in front with a colon, as in "animal: dog; hound", and
            // rendered in the sense-label class.
            if (qualifier.length() > 0)
                translationsHtml = formatTextWithPartsOfSpeech(qualifier + ": ", SPAN_SENSE_TEXT) + translationsHtml;

            html.append(HtmlUtil.div(ArticleHtml.DIV_SENSE, translationsHtml)).append("\n");

            // Per-meaning examples and the definition each get their own blockquote so they indent
            // under the sense div; when a list or the definition is empty, nothing is added for
            // it.
            List<WordExample> examples = meaning.getExamples();
            if (examples.size() > 0) {
                html.append("<blockquote>\n");
                for (WordExample example : examples)
                    html.append(example.toHtml(isForExport)).append("\n");
                html.append("</blockquote>\n");
            }

            String definition = meaning.getDefinition();
            if (definition.length() > 0) {
                html.append("<blockquote>\n");
                html.append(definition).append("\n");
                html.append("</blockquote>\n");
            }
        }
    }

    private static String getSuggestImprovementHtml(Context context, Article article) {
        String buttonText = context.getString(R.string.suggest_improvement_button);
        return HtmlUtil.div("suggest", HtmlUtil.a("suggest://", buttonText));
    }

    public static String getReviewPrompt(Context context) {
        String q1 = context.getString(R.string.feedback_window_q1);
        String q1_yes = context.getString(R.string.feedback_window_q1_yes);
        String q1_no = context.getString(R.string.feedback_window_q1_no);

        String html = HtmlUtil.div("rating-q1",
                HtmlUtil.div("rating-q", q1) +
                        HtmlUtil.div("rating-answer", HtmlUtil.a("apprater://like", "&raquo; " + q1_yes)) +
                        HtmlUtil.div("rating-answer", HtmlUtil.a("apprater://dislike", "&raquo; " + q1_no)));

        html = HtmlUtil.style(
                ".rating { margin: 20px 0px; padding: 10px 40px; border-top: 1px solid #fff; border-bottom: 1px solid #fff; font-size: 17px }",
                ".rating-answer { padding: 5px 0px }",
                ".rating-answer a, .rating-answer a:visited { color: #c8c8ff; font-weigth: bold }") +
                HtmlUtil.div("rating", html);

        if (!new AppRater(context).shouldPromptBeDisplayed())
            html = "";

        return html;
    }

    public static String getAttachedNoteHtml(Context context, Article article) {
        String result = "";
        String note = article.getAttachedNote();
        // A null note yields an empty string, so nothing is added to the page.
        if (note != null) {
            String title = context.getString(R.string.article_subheader_note);
            // Encoding runs before newlines become <br/>, so "a<b\nc" becomes "a&lt;b<br/>c"; in
            // the opposite order the inserted tags would be encoded too.
            String html = TextUtils.htmlEncode(note).replaceAll("\\n", "<br/>");
            result = String.format("<div class='section'>\n" +
                    "<h2>%s</h2>\n" +
                    "<span class='%s'>%s</span>\n" +
                    "</div>\n", title, ArticleHtml.SPAN_NOTE, html);
        }

        return result;
    }

    public static String getAttachedImagesHtml(Context context, Article article) {
        String result = "";
        String imageFilePath = article.getAttachedImageFilePath();
        if (imageFilePath != null) {
            // The stored path is resolved relative to the writable "attached_images" folder from
            // StorageManager.
            StorageManager storageManager = new StorageManager(context);
            File userDataFolder = storageManager.getWriteableStorage("attached_images");
            File imageFile = new File(userDataFolder, imageFilePath);
            String imageCode = generateAttachedImageCode(imageFile);
            // a missing image file yields no markup
            if (imageCode != null)
                result = "<br/><br/>" + imageCode;
        }
        return result;
    }

    /**
     * Returns null when the file does not exist; otherwise returns an img tag with the encoded
     * absolute path, limited to 80% width and followed by a line break.
     */
    private static String generateAttachedImageCode(File file) {
        String img = null;
        if (file.exists())
            img = "<img src=\"" + TextUtils.htmlEncode(file.getAbsolutePath()) + "\" style=\"max-width: 80%;\"><br/>";
        return img;
    }
}
