package com.talravio.android.dictionary.activities.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds HTML fragments; the given contents are HTML already and are not escaped.
 */
public class HtmlUtil {
    public static String a(String href, String html) {
        return "<a href='" + href + "'>" + html + "</a>";
    }

    public static String div(String className, String html) {
        return "<div class='" + className + "'>" + html + "</div>";
    }

    private static String span(String className, String html) {
        return "<span class='" + className + "'>" + html + "</span>";
    }

    public static String img(String src) {
        return "<img src='" + src + "'/>";
    }

    public static String tr(String... cells) {
        StringBuilder html = new StringBuilder("<tr>");
        for (String cell : cells)
            html.append(cell);
        return html.append("</tr>").toString();
    }

    public static String td(String html) {
        return "<td>" + html + "</td>";
    }

    /**
     * A style element holding the rules, one a line.
     */
    public static String style(String... rules) {
        StringBuilder html = new StringBuilder("<style type='text/css'>\n");
        for (String rule : rules)
            html.append(rule).append('\n');
        return html.append("</style>\n").toString();
    }

    /**
     * Spans the parts of text that match the pattern with extractClass and the parts between them
     * with mainClass; empty parts are left out.
     */
    public static String formatExtracts(String text, String mainClass, Pattern pattern, String extractClass) {
        StringBuilder html = new StringBuilder();
        Matcher matcher = pattern.matcher(text);
        int start = 0;
        while (matcher.find()) {
            if (matcher.start() > start)
                html.append(span(mainClass, text.substring(start, matcher.start())));
            html.append(span(extractClass, matcher.group()));
            start = matcher.end();
        }
        if (start < text.length())
            html.append(span(mainClass, text.substring(start)));
        return html.toString();
    }
}
