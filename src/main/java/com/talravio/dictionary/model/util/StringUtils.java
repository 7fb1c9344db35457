/*
 * Literal, non-regex string helpers: replacing every or the first occurrence of a pattern, filling
 * "%1" and "%2" placeholders, and joining arrays or lists with a separator.
 */
package com.talravio.dictionary.model.util;

import java.util.List;

public class StringUtils {

    public static final String replace(String contents, final String pattern1, final String substitute1,
            final String pattern2, final String substitute2) {
        // Applied in order, so the second pattern also matches text inserted by the first
        // substitution.
        contents = replace(contents, pattern1, substitute1);
        contents = replace(contents, pattern2, substitute2);
        return contents;
    }

    public static final String replace(String contents, final String pattern, final String substitute) {
        int i;
        // Each pass searches from the start of the new text, so inserted text can match again:
        // "aaa" with "aa"→"a" becomes "aa", then "a".
        while ((i = contents.indexOf(pattern)) >= 0) {
            contents = contents.substring(0, i) + substitute + contents.substring(i + pattern.length());
        }
        return contents;
    }

    public static final String replaceOnce(String contents, final String pattern, final String substitute) {
        int i = contents.indexOf(pattern);
        if (i >= 0) {
            contents = contents.substring(0, i) + substitute + contents.substring(i + pattern.length());
        }
        return contents;
    }

    public static final String format(final String pattern, final String arg) {
        return replace(pattern, "%1", arg);
    }

    public static final String format(final String pattern, final String arg1, final String arg2) {
        // "%1" is filled first, so a "%2" inside arg1 is replaced by arg2 as well.
        return replace(replace(pattern, "%1", arg1), "%2", arg2);
    }

    public static String join(String[] a, String separator, int firstOffset, int count) {
        StringBuffer buf = new StringBuffer();
        // Joins a[firstOffset] through a[firstOffset + count - 1]; a count of 0 gives "".
        int limit = firstOffset + count;
        for (int i = firstOffset; i < limit; i++) {
            if (i > firstOffset) {
                buf.append(separator);
            }
            buf.append(a[i]);
        }
        return buf.toString();
    }

    public static String join(String[] a, String separator) {
        return join(a, separator, 0, a.length);
    }

    public static String join(List<String> list, String separator) {
        StringBuffer buf = new StringBuffer();
        for (String string : list) {
            // The separator depends on the buffer being non-empty, so leading empty strings get
            // none: ["", "a"] with "," joins to "a".
            if (buf.length() > 0) {
                buf.append(separator);
            }
            buf.append(string);
        }
        return buf.toString();
    }
}
