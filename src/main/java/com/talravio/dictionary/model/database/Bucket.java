/*
 * Abstract base for an index-addressed word store. Subclasses supply lookup by query and per-index
 * access to words, translations and conjugations. On top of those, this class builds prefix
 * ranges, random samples, splits and bulk loads. A prefix range comes from two boundary lookups:
 * one for the normalized prefix and one for its successor under ORDER. loadSample shuffles that
 * range and reads words, skipping any word an optional second bucket also holds.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class Bucket implements BasicIndex {
   private static final String TAG = "Bucket";
   /**
    * Character order used by succ: digits first, then lowercase letters, so the character after
    * '9' is 'a'.
    */
   public static final String ORDER = "0123456789abcdefghijklmnopqrstuvwxyz";

   public abstract int indexOfWord(Query query);
   public abstract TranslationArticle translationAtIndex(int index);
   public abstract String conjugationAtIndex(int index);

   public abstract boolean hasTranslationAtIndex(int index);
   public abstract boolean hasConjugationAtIndex(int index);

   /**
    * Loose lookup by text alone, with no language or source, in BEST_GUESS mode.
    */
   public final int indexOfWord(String word) {
      return indexOfWord(new Query(word, null, null, SearchMode.BEST_GUESS));
   }

   /**
    * Exact lookup that must also match the word's source language and source.
    */
   public final int indexOfWord(IWord word) {
      return indexOfWord(new Query(
            word.getWord(),
            word.getSourceLanguage(),
            word.getSource(),
            SearchMode.EXACT));
   }

   /**
    * Both ends are STRICT_BOUNDARY lookups, so for "ab" the range runs from the "ab" boundary to
    * the "ac" boundary.
    */
   public IndexRange rangeOfQuery(String query) {
      String s = PlatformUtil.normalize(query);
      int startIndex = indexOfWord(new Query(s, null, null, SearchMode.STRICT_BOUNDARY));
      int endIndex = indexOfWord(new Query(succ(s), null, null, SearchMode.STRICT_BOUNDARY));
      return new IndexRange(startIndex, endIndex);
   }

   /**
    * Caps sampling work: it rejects exclusion ratios needing too many draws per item, and it stops
    * the draw loop.
    */
   protected static final int EXTENDED_RESULT_LIST_MAX_ATTEMPTS = 20;

   /**
    * Returns empty for a non-positive count or a zero limit, and also when the exclusion bucket
    * matches at least as many words as the range. expectedCount is the range count minus the
    * excluded count.
    */
   public Sample loadSample(String query, int limit, Bucket exclusionBucket) {
      IndexRange range = rangeOfQuery(query);
      int count = range.getCount();
      Log.i(TAG, String.format("Sampling results for '%s', startIndex=%d, endIndex=%d, count=%d, limit=%d",
            query, range.getStart(), range.getEnd(), count, limit));
      if (count < 0) {
         Log.i(TAG, "WARNING: count < 0, surviving but with some dignity lost :-)");
      }
      if (count <= 0 || limit == 0)
         return Sample.empty();

      int expectedCount = count;

      if (exclusionBucket != null) {
         IndexRange exclusionBucketRange = exclusionBucket.rangeOfQuery(query);
         int excludedCount = exclusionBucketRange.getCount();
         if (excludedCount > 0) {
            if (expectedCount > excludedCount) {
               expectedCount -= excludedCount;
               // Solves (excluded/count)^n = 0.01 for n, the number of draws after which every
               // draw landing on an excluded word has a 1% chance. With count=100 and
               // excludedCount=50 this gives log(0.01)/log(0.5) ≈ 6.64, rounded to 7. With 99 of
               // 100 excluded it gives about 458, so tooMany is returned.
               long expectedAttemptsPerItem =
                     Math.round(Math.log(0.01) / Math.log((double) excludedCount / (double) count));
               Log.i(TAG, String.format("Sampling for '%s': count=%d excludedCount=%d expectedAttemptsPerItem=%d",
                     query, count, excludedCount, expectedAttemptsPerItem));
               if (expectedAttemptsPerItem > EXTENDED_RESULT_LIST_MAX_ATTEMPTS) {
                  Log.i(TAG, String.format("Sampling for '%s': expectedAttemptsPerItem=%d is greater than " +
                        "EXTENDED_RESULT_LIST_MAX_ATTEMPTS, won't bother trying",
                     query, expectedAttemptsPerItem, EXTENDED_RESULT_LIST_MAX_ATTEMPTS));
                  return Sample.tooMany(expectedCount);
               }
            } else {
               Log.i(TAG, String.format("Sampling for '%s': count = excludedCount = %d", query, count));
               return Sample.empty();
            }
         } else {
            Log.i(TAG, String.format("Sampling for '%s': count=%d excludedCount=%d", query, count, excludedCount));
         }
      }

      // all indexes of the range, in random order
      int[] indexes = new int[count];
      // Indexes are absolute, so a range starting at 40 with count 3 yields 40, 41, 42 before
      // shuffling.
      int startIndex = range.getStart();
      for (int i=0; i<count; i++)
         indexes[i] = startIndex + i;
      shuffle(indexes);

      // Walk through the shuffled indexes, skipping words found in the exclusion bucket.
      int target = Math.min(limit, count);
      List<Article> result = new ArrayList<>(target);
      int i=0;
      boolean allFound = true;
      attemptLoop: while (result.size() < target && i<indexes.length) {
         // The check runs before each draw, so at most 21 indexes are tried, with i from 0 to 20,
         // and reaching the cap clears allFound. Running out of indexes before reaching the target
         // leaves allFound true.
         if (i > EXTENDED_RESULT_LIST_MAX_ATTEMPTS) {
            allFound = false;
            break;
         }
         int index = indexes[i++];
         Article article = wordAtIndex(index);
         if (exclusionBucket != null) {
            // A word counts as excluded when an EXACT lookup on its text, source language and
            // source returns anything but -1.
            int exclusionIndex = exclusionBucket.indexOfWord(
               new Query(article.getWord(), article.getSourceLanguage(), article.getSource(), SearchMode.EXACT));
            if (exclusionIndex != -1) {
               Log.i(TAG, String.format("Sampling results for '%s': attempt=%d index=%d word='%s' SKIP exclusionIndex=%d",
                     query, i, index, article.getWord(), exclusionIndex));
               continue attemptLoop;
            }
         }
         // everything is good, include article, move on
         Log.i(TAG, String.format("Sampling results for '%s': attempt=%d index=%d word='%s' MATCH",
               query, i, index, article.getWord()));
         result.add(article);
      }

      return new Sample(allFound, expectedCount, result);
   }

   /**
    * @param s a String
    * @return the successor of s in the ORDER sort order;
    * for example, succ("ab") is "ac"; if the last character is not in ORDER or is its last one,
    * "zzzzzz" is appended
    */
   public static String succ(String s) {
      int sourceLen = s.length();
      // An empty string makes charAt(-1) throw StringIndexOutOfBoundsException.
      char lastChar = s.charAt(sourceLen - 1);
      int lastIx = ORDER.indexOf(lastChar);
      String ret;
      // "a9" becomes "aa"; 'z' is last in ORDER, so "az" becomes "azzzzzzz".
      if (lastIx < 0 || lastIx >= ORDER.length() - 1)
         ret = s + "zzzzzz";
      else
         ret = s.substring(0, sourceLen - 1) + ORDER.charAt((lastIx + 1));
      return ret;
   }

   public static void shuffle(int[] array) {
      // Fisher-Yates shuffle: swap each position, from the end, with a random position
      // at or before it.
      Random rand = new Random();
      for (int i=array.length-1; i>0; i--) {
         int ix = rand.nextInt(i+1);
         int t = array[ix];
         array[ix] = array[i];
         array[i] = t;
      }
   }
   /**
    * The SubBucket keeps this bucket as its parent, together with the two bound strings.
    */
   public Bucket split(String start, String end) {
      return new SubBucket(this, start, end);
   }

   public boolean hasIndex(int index) {
      return index < getWordCount();
   }

   /**
    * Reads every word through wordAtIndex and pairs it with this bucket and its index; an empty
    * bucket yields an empty array.
    */
   public MemoryWord[] loadAllWords() {
      final int count = getWordCount();
      MemoryWord[] result = new MemoryWord[count];
      for (int i=0; i<count; i++) {
         result[i] = new MemoryWord(this, i, wordAtIndex(i));
      }
      return result;
   }

   /**
    * Subclasses call this before reading a record. Valid indexes are 0 to getWordCount()-1, and
    * anything else throws IllegalArgumentException naming this bucket.
    */
   protected void checkBoundaries(int index) {
      if (index < 0)
         throw new IllegalArgumentException("index < 0: " + index + " in " + this);
      if (index >= getWordCount())
         throw new IllegalArgumentException("index >= count: " + index + " in " + this);
   }
}
