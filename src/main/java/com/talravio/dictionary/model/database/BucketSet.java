package com.talravio.dictionary.model.database;

import android.util.Log;

import java.util.Arrays;

public class BucketSet {
   private static final String TAG = "BucketSet";

   private final BucketScheme scheme;
   private final Bucket[] buckets;
   /**
    * Word counts are never negative, so these starts never decrease, which the binary search in
    * findBucket relies on. Empty buckets repeat the previous start.
    */
   private final int[] startIndexes; // indexes of the 1st word within each inner bucket
   private final int wordCount; // total number of words in all the buckets
   private final OffsetBucketDecorator[] offsetBucketDecorators;

   public BucketSet(BucketScheme scheme, Bucket[] buckets) {
      if (scheme == null)
         throw new NullPointerException("scheme is null");
      if (buckets == null)
         throw new NullPointerException("buckets is null");
      this.scheme = scheme;
      this.buckets = buckets;
      this.startIndexes = new int[buckets.length];
      int index = 0;
      for (int i=0; i<buckets.length; i++) {
         startIndexes[i] = index;
         index += buckets[i].getWordCount();
      }
      this.wordCount = index;
      this.offsetBucketDecorators = new OffsetBucketDecorator[buckets.length];
      for (int i=0; i<buckets.length; i++) {
         offsetBucketDecorators[i] = new OffsetBucketDecorator(buckets[i], startIndexes[i]);
      }
      Log.i(TAG, "wordCount = " + wordCount + ", startIndexes = " + Arrays.toString(startIndexes));
   }

   public Bucket getBucket(int index) {
      return buckets[index];
   }

   public int getWordCount() {
      return wordCount;
   }

   public OffsetBucketDecorator findBucket(int wordIndex) {
      // With no buckets, wordCount is 0 and every index is rejected here. A negative index yields
      // insertion point 0 and reaches the AssertionError below.
      if (wordIndex >= wordCount)
         throw new IllegalArgumentException("wordIndex > wordCount");

      int pos = Arrays.binarySearch(startIndexes, wordIndex); // startIndexes is always sorted!
      Log.i(TAG, "findBucket(int): wordIndex=" + wordIndex + ", pos=" + pos);
      if (pos < 0) {
         // For startIndexes {0, 10, 25} and wordIndex 12, binarySearch returns -3, giving
         // insertion point 2, and the decrement selects the bucket starting at 10.
         pos = -pos-1;
         // wordIndex is not one of the indexes of the top-level buckets;
         // negative pos represents insertion point...
         if (pos == 0)
            throw new AssertionError(); // this shouldn't happen:  startIndexes[0] = 0
         pos--;
      }
      // Walk forward if there is a chain of empty buckets...
      while (pos < buckets.length-1 && startIndexes[pos+1] == startIndexes[pos])
         pos++;

      if (offsetBucketDecorators[pos].getWordCount() == 0)
         Log.e(TAG, "findBucket(int) returning an empty bucket: wordIndex=" + wordIndex + ", pos=" + pos +
               ", bucket=" + offsetBucketDecorators[pos]);

      return offsetBucketDecorators[pos];
   }

   public OffsetBucketDecorator findBucket(Query query) {
      BucketDef bd = scheme.findBucket(query);
      // The scheme's bucket index must match the position of that bucket in the array.
      return offsetBucketDecorators[bd.getIndex()];
   }
}
