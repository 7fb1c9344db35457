/*
 * Finds bracketed tag groups such as "[noun, pl]" or "(a(b))" in free text, records each group as
 * a Sequence of character offsets plus its comma-separated tags, and can rewrite the text into
 * canonical form. TagExtractor holds the scan state (open sequence, pending tag, stack of expected
 * closing brackets, errors) and is fed one code point at a time by extract; its state is never
 * reset, so each instance serves one extract call, which parseTags honours by creating a new one.
 * Groups separated only by whitespace are merged into one Sequence. The text is rewritten only
 * when no error occurred.
 */
package com.talravio.dictionary.model.tags;

import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagUtil {

    public static class Sequence {
        /**
         * Start is inclusive and end exclusive, both char offsets into the scanned text, bracket
         * characters included.
         */
        private final int start;
        private final int end;
        private final List<String> tags;

        public Sequence(int start, int end, List<String> tags) {
            this.start = start;
            this.end = end;
            this.tags = tags;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public List<String> getTags() {
            return tags;
        }

        /**
         * Example: tags [a, b, a] give "[a,b]", [noun, pl] give "[noun, pl]"; with no tags the
         * result is "", so rewriting deletes an empty group such as "()".
         */
        public String getCanonicalText() {
            String text;
            List<String> dedupedTags = TagUtil.dedup(tags);
            if (dedupedTags.isEmpty()) {
                text = "";
            } else {
                String separator = containsSingleLetterTagsOnly(dedupedTags) ? "," : ", ";
                text = "[" + StringUtils.join(dedupedTags, separator) + "]";
            }
            return text;
        }

        private static boolean containsSingleLetterTagsOnly(List<String> dedupedTags) {
            boolean hasOnlySingleLetterCodes = true;
            for (String tag : dedupedTags) {
                if (tag.length() > 1) {
                    hasOnlySingleLetterCodes = false;
                    break;
                }
            }
            return hasOnlySingleLetterCodes;
        }

        /**
         * This is to be called on the older (preceding) sequence.
         */
        public Sequence merge(Sequence next, String text) {
            Sequence union = null;
            if (next.start >= this.end) {
                if (next.start > this.end) {
                    int i = this.end;
                    while (i < next.start) {
                        int codePoint = text.codePointAt(i);
                        if (!Character.isWhitespace(codePoint)) {
                            // The next sequence is far enough to be distinct.
                            return null;
                        }
                        i = text.offsetByCodePoints(i, 1);
                    }
                }
                // Tag order is kept and duplicates stay until dedup or getCanonicalText removes
                // them.
                List<String> merged = new ArrayList<String>(tags);
                merged.addAll(next.getTags());
                union = new Sequence(this.start, next.getEnd(), merged);
            }
            return union;
        }
    }

    public static TagState parseTags(String text) {
        return new TagExtractor(text).extract();
    }

    /**
     * Makes sure tags conform to expected format. If they do not, returns
     * original text and a non-empty error list.
     */
    public static String normalizeAndValidateTags(String text, List<String> errors) {
        TagState tagState = TagUtil.parseTags(text);
        if (!tagState.isWellFormed()) {
            errors.add(tagState.getError());
        }
        // On error this is the unchanged input, as extract returns the original text.
        return tagState.getNormalizedText();
    }

    /**
     * Keeps the first occurrence of each tag in its original order.
     */
    public static List<String> dedup(List<String> tags) {
        List<String> uniq = new ArrayList<String>();
        Set<String> seen = new HashSet<String>();
        for (String tag : tags) {
            if (seen.add(tag)) {
                uniq.add(tag);
            }
        }
        return uniq;
    }

    /**
     * Negative values mean "not found", as from indexOf; minIndex(5, -1) is 5, and if both are
     * negative b is returned.
     */
    private static int minIndex(int a, int b) {
        int minIndex;
        if (a >= 0 && b >= 0) {
            minIndex = Math.min(a, b);
        } else if (a < 0) {
            minIndex = b;
        } else {
            minIndex = a;
        }
        return minIndex;
    }

    public static class TagExtractor {
        private final String text;

        /**
         * -1 in sequenceStart means no open group and in tagStart means no pending tag text;
         * stack[0..depth) holds the closers still expected, innermost last.
         */
        private int sequenceStart = -1;
        private int tagStart = -1;
        private int depth = 0;
        private char[] stack = new char[256];
        private List<String> errors = new ArrayList<String>();
        private List<Sequence> sequences = new ArrayList<Sequence>();
        private List<String> sequenceTags;

        public TagExtractor(String text) {
            this.text = text;
        }

        private void consume(int i, int codePoint) {
            switch (codePoint) {
            case '(':
                startLevel(i, ')');
                break;

            case '[':
                startLevel(i, ']');
                break;

            case ')':
            case ']':
                flushTagIfAny(i);
                if (depth == 0) {
                    error(i, String.format("Extra '%1$s'", (char) codePoint));
                } else {
                    char expected = stack[--depth];
                    if (expected != codePoint) {
                        // The end is i + 1 so the wrong closer falls inside the cancelled
                        // sequence; error then cancels again, which does nothing since the
                        // sequence has ended.
                        cancelSequence(i + 1);
                        error(i, String.format("Mismatched '%1$s', expected '%2$s'", (char) codePoint, expected));
                    } else if (depth == 0) {
                        // Only the outermost closer ends the sequence, so in "[a (b)]" the ")"
                        // just pops a level and the group runs on to "]".
                        endSequence(i + 1, true);
                    }
                }
                break;

            case ';':
                // A semicolon cancels the current sequence.
                cancelSequence(i);
                break;
            case ',':
                flushTagIfAny(i);
                break;
            default:
                // Text outside any bracket is ignored; inside, the first character of a tag,
                // whitespace included, marks its start and flushTagIfAny trims it later.
                if (depth > 0) {
                    startTag(i);
                }
                break;
            }
        }

        private void error(int i, String message) {
            errors.add(message);
            cancelSequence(i);
        }

        /**
         * Nested openers leave the current start and tag list alone, so one Sequence spans the
         * whole outer group.
         */
        private void startSequence(int i) {
            if (!insideSequence()) {
                sequenceStart = i;
                sequenceTags = new ArrayList<String>();
            }
        }

        private void startTag(int i) {
            if (tagStart < 0) {
                tagStart = i;
            }
        }

        private void flushTagIfAny(int i) {
            if (tagStart >= 0) {
                // Ends at i, the delimiter or bracket position, so the delimiter itself is not
                // part of the tag.
                found(text.substring(tagStart, i).trim());
                tagStart = -1;
            }
        }

        private void found(String tag) {
            sequenceTags.add(tag);
        }

        /**
         * Flushing first splits "[a(b)]" into tags a and b: the "(" ends "a", then ")" ends "b",
         * and "]" closes the sequence 0–6.
         */
        private void startLevel(int i, char expected) {
            flushTagIfAny(i);
            startSequence(i);
            stack[depth++] = expected;
        }

        private void cancelSequence(int i) {
            if (insideSequence()) {
                flushTagIfAny(i);
                // Depth is reset so that any openers still on the stack are forgotten with the
                // sequence.
                depth = 0;
                endSequence(i, false);
            }
        }

        private boolean insideSequence() {
            return sequenceStart >= 0;
        }

        /**
         * The successful flag does not change what is recorded; the new sequence is either folded
         * into the previous one or appended.
         */
        private void endSequence(final int i, boolean successful) {
            if (sequenceStart >= 0) {
                Sequence nextSequence = new Sequence(sequenceStart, i, sequenceTags);
                Sequence merged = null;
                if (!sequences.isEmpty()) {
                    Sequence previousSequence = sequences.get(sequences.size() - 1);
                    merged = previousSequence.merge(nextSequence, text);
                    if (merged != null) {
                        sequences.set(sequences.size() - 1, merged);
                    }
                }
                // A merged sequence already covers the new one.
                if (merged == null) {
                    sequences.add(nextSequence);
                }
                sequenceStart = -1;
                sequenceTags = null;
            }
        }

        public TagState extract() {
            int i = 0;
            final int length = text.length();
            while (i < length) {
                // Offsets are UTF-16 char indices, so a supplementary character advances i by two.
                int codePoint = text.codePointAt(i);
                consume(i, codePoint);
                i = text.offsetByCodePoints(i, 1);
            }
            flushTagIfAny(length);
            if (insideSequence()) {
                // The message names the innermost closer still expected.
                error(length, String.format("Missing closing '%1$s'", stack[depth - 1]));
            }
            boolean wellFormed = errors.isEmpty();
            String normalizedText = wellFormed ? rewrite() : text;
            List<String> allTags = new ArrayList<String>();
            for (Sequence sequence : sequences) {
                allTags.addAll(sequence.getTags());
            }
            // Only the first error is reported, and tags from all recorded sequences are collected
            // even when the text is malformed.
            return new TagState(wellFormed ? null : errors.get(0), dedup(allTags), normalizedText);
        }

        private String rewrite() {
            StringBuilder s = new StringBuilder(text);
            // Replace from the back, so positions remain valid.
            List<Sequence> copy = new ArrayList<Sequence>(sequences);
            Collections.reverse(copy);
            for (Sequence sequence : copy) {
                s.replace(sequence.getStart(), sequence.getEnd(), sequence.getCanonicalText());
            }
            return s.toString();
        }
    }
}
