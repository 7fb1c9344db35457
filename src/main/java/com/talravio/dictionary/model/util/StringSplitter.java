/*
 * Walks through a string piece by piece, split on a literal delimiter rather than a regular
 * expression, like a cursor: next returns successive pieces and remainder the unread rest. The
 * piece count is fixed up front as delimiter occurrences plus one. Static helpers build on it to
 * split into an array padded to a minimum length, drop leading array entries, or cut at the first
 * delimiter only.
 */
package com.talravio.dictionary.model.util;

public class StringSplitter {

    private final String string;
    private final String delimiter;
    private final int count;
    private int start = 0;
    private int index = 0;
    private boolean hasMore = true;

    public StringSplitter(String string, String delimiter) {
        this.string = string;
        this.delimiter = delimiter;
        // Example: "a,b," with "," has two occurrences, so three pieces: "a", "b" and "".
        count = countOccurrences(string, delimiter) + 1;
    }

    static int countOccurrences(String string, String delimiter) {
        int count = 0;
        // Matches do not overlap, as the search resumes after each match; "aaa" with "aa" counts
        // 1.
        for (int i = string.indexOf(delimiter, 0); i >= 0; i = string.indexOf(delimiter, i)) {
            count++;
            i += delimiter.length();
        }
        return count;
    }

    public static String[] split(String string, String delimiter, int minCount) {
        // Only this case yields no pieces; otherwise "" gives one empty piece, and split("", ",",
        // 2) gives ["", ""].
        if (string.length() == 0 && minCount == 0) {
            return new String [] {};
        }
        StringSplitter splitter = new StringSplitter(string, delimiter);
        // Pieces beyond minCount are kept; minCount only pads with empty strings.
        String array[] = new String[Math.max(minCount, splitter.getCount())];
        int i = 0;
        while (splitter.hasMore()) {
            array[i++] = splitter.next();
        }
        while (i < minCount) {
            array[i++] = "";
        }
        return array;
    }

    public static String[] slice(String[] array, int offset) {
        // The offset must be between 0 and the array length; offset equal to length gives an empty
        // array.
        int len = array.length - offset;
        String[] sliced = new String[len];
        System.arraycopy(array, offset, sliced, 0, len);
        return sliced;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public String next() {
        if (!hasMore()) {
            return null;
        } else {
            // With no further delimiter this is the last piece, after which hasMore is false and
            // next returns null.
            int end = string.indexOf(delimiter, start);
            if (end < 0) {
                end = string.length();
                hasMore = false;
            }
            String piece = string.substring(start, end);
            start = end + delimiter.length();
            index++;
            return piece;
        }
    }

    public String remainder() {
        // Returns the unread text with its delimiters intact, or "" once the last piece was taken.
        return hasMore() ? string.substring(start) : "";
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean hasMoreThanOne() {
        // Depends on the total count, not on how many pieces have been read.
        return count > 1;
    }

    public static String[] splitInTwo(String string, String delimiter) {
        int i = string.indexOf(delimiter);
        // Cuts at the first delimiter only: "k=v=w" with "=" gives ["k", "v=w"], and without a
        // delimiter the second part is "".
        return i >= 0 ? new String[] { string.substring(0, i), string.substring(i + delimiter.length()) }
                : new String[] { string, "" };
    }
}
