/*
 * Reads words, translations and conjugations from page files that are addressed by offsets. The
 * index file starts with the word count and holds one fixed-size record per word, giving the
 * offset of that word's record in the words file. Each word record holds a translation offset, a
 * conjugation offset, a language-flags byte and the word string. A zero translation or conjugation
 * offset means the word has none.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;

public class BundledMasterBucket extends BinarySearchFlatBucket {
   // index: word count followed by one record per word, holding the word's offset

   private static final int INDEX_WORD_FIELD_OFF = 0;

   // words: records with the following fields:
   private static final int WORDS_TRANSLATION_FIELD_OFF = 0;
   /**
    * Word record layout: translation offset at byte 0, conjugation offset at 4, language flags at
    * 8, and the word string from 9.
    */
   private static final int WORDS_CONJUGATION_FIELD_OFF = WORDS_TRANSLATION_FIELD_OFF + Integer.SIZE/8;
   private static final int WORDS_LANGUAGE_CODE_FIELD_OFF = WORDS_CONJUGATION_FIELD_OFF + Integer.SIZE/8;
   private static final int WORDS_WORD_FIELD_OFF = WORDS_LANGUAGE_CODE_FIELD_OFF + Byte.SIZE/8;

   private final BundledWordSource wordSource;
   private final Database database;

   private final PageFile curIndex;
   private final PageFile words;
   private final PageFile translations;
   private final PageFile conjugations;

   private final int wordCount;
   private final int indexPrefixSize;
   private final int indexRecSize;

   public BundledMasterBucket(Database database,
                              PageFile curIndex,
                              PageFile words,
                              PageFile searchWords,
                              PageFile translations,
                              PageFile conjugations,
                              BundledWordSource wordSource) {
      this.database = database;
      this.curIndex = curIndex;
      this.words = words;
      this.translations = translations;
      this.conjugations = conjugations;
      this.wordSource = wordSource;

      // The first int of the index file is the word count.
      this.wordCount = this.curIndex.intAtVirtual(0);
      // searchWords only selects the index layout and is not kept: with it, the prefix and each
      // record are 8 bytes; without it, 4.
      if (searchWords != null) {
         indexPrefixSize = 2*Integer.SIZE/8;
         indexRecSize = 2*Integer.SIZE/8;
      } else {
         indexPrefixSize = Integer.SIZE/8;
         indexRecSize = Integer.SIZE/8;
      }
   }

   @Override
   public int getWordCount() {
      return wordCount;
   }

   private int offsetOfWord(int index, int field) {
      // With the 8-byte layout, index 3 reads the int at 8 + 8*3 + 0 = 32.
      return curIndex.intAtVirtual(indexPrefixSize + indexRecSize*index + field);
   }

   private int translationOffsetAtIndex(int index) {
      int wordRecordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
      return words.intAtVirtual(wordRecordOffset + WORDS_TRANSLATION_FIELD_OFF);
   }

   private int conjugationOffsetAtIndex(int index) {
      int wordRecordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
      return words.intAtVirtual(wordRecordOffset + WORDS_CONJUGATION_FIELD_OFF);
   }

   @Override
   public TranslationArticle translationAtIndex(int index) {
      checkBoundaries(index);
      int tranOff = translationOffsetAtIndex(index);
      TranslationArticle ret;
      // Offset 0 means no translation, so null is returned instead of an article.
      if (tranOff == 0) {
         ret = null;
      } else {
         String translation = translations.stringAtVirtual(tranOff);
         Article word = wordAtIndex(index);
         // The metadata ID is "b:" plus the index, for example "b:12".
         ret = ParsedTranslationArticle.parse(word, new ArticleMetadata("b:" + index, 0, 0, 0),
               word.getDirection(), translation);
      }
      return ret;
   }

   @Override
   public String conjugationAtIndex(int index) {
      int conOff = conjugationOffsetAtIndex(index);
      // A missing conjugation comes back as an empty string, not null.
      return conOff == 0 ?
            "" : conjugations.stringAtVirtual(conOff);
   }

   @Override public boolean hasTranslationAtIndex(int index) {
      checkBoundaries(index);
      return translationOffsetAtIndex(index) != 0;
   }

   @Override public boolean hasConjugationAtIndex(int index) {
      return conjugationOffsetAtIndex(index) != 0;
   }

   @Override
   public Article wordAtIndex(int index) {
      checkBoundaries(index);
      int wordRecordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
      // Converted to a physical offset once, so both the flags byte and the word string are read
      // relative to it.
      wordRecordOffset = words.virtualToPhysical(wordRecordOffset);
      String word = words.stringAtPhysical(wordRecordOffset + WORDS_WORD_FIELD_OFF);
      int langFlags = words.byteAtPhysical(wordRecordOffset + WORDS_LANGUAGE_CODE_FIELD_OFF);
      Log.i("BundledMasterBucket", "wordAtIndex(" + index + ") = " + word + ", flags = 0x" + Integer.toHexString(langFlags));
      // The language comes from the flags byte, decoded through WordFlags.
      return new Article(database, word, WordFlags.from(langFlags).getLanguage(), wordSource);
   }

   /**
    * True when an EXACT query with this word and source language, and no source, finds an index.
    */
   public boolean contains(Language source, Language destination, String word) {
      return indexOfWord(new Query(word, source, null, SearchMode.EXACT)) >= 0;
   }
}
