/*
 * Holds a user-editable translation article built from a direction, a word, metadata and a list of
 * meanings, all of which must be non-null. The normalized word is computed once at construction.
 * COMPARATOR orders articles by that normalized word together with the source language. Metadata
 * can be replaced later to carry a new client ID, and the matches overloads test identity against
 * words, articles or language pairs.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordExample;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomArticle implements TranslationArticle {
   private final Direction direction;
   private final String word;
   private final String normalized;
   private ArticleMetadata metadata;
   private List<WordMeaning> meanings;

   /**
    * Creates a custom article with the direction, word and meanings of the given article
    * and the given metadata.
    */
   public CustomArticle(TranslationArticle translation, ArticleMetadata metadata) {
      // Takes the direction and word from the other article and reuses whatever list its
      // getMeanings returns.
      this(translation.getDirection(), translation.getWord(), metadata, translation.getMeanings());
   }

   public CustomArticle(Direction direction,
                        String word,
                        ArticleMetadata metadata,
                        List<WordMeaning> meanings) {
      if (direction == null)
         throw new NullPointerException("direction is null");
      if (word == null)
         throw new NullPointerException("word is null");
      if (metadata == null)
         throw new NullPointerException("metadata is null");
      if (meanings == null)
         throw new NullPointerException("meanings is null");

      this.direction = direction;
      this.word = word;
      // Normalized once here, so COMPARATOR never normalizes again.
      this.normalized = PlatformUtil.normalize(this.word);
      this.metadata=  metadata;
      this.meanings = meanings;
   }

   /**
    * Replaces the client ID in the article's metadata.
    */
   public void updateClientId(int clientId) {
      // The client ID is passed as its decimal string, so 42 becomes "42", and the field then
      // holds whatever withClientId returns.
      this.metadata = metadata.withClientId("" + clientId);
   }

   public Language getSourceLanguage() {
      return direction.getSrc();
   }

   @Override
   public String getWord() {
      return word;
   }

   @Override
   public ArticleMetadata getMetadata() {
      return metadata;
   }

   @Override
   public String getGender() {
      // Custom articles carry no gender, so the placeholder "?" is always returned.
      return "?";
   }

   @Override
   public List<WordMeaning> getMeanings() {
      return meanings;
   }

   @Override
   public List<WordExample> getExamples() {
      return Collections.emptyList();
   }

   @Override
   public boolean isEditable() {
      return true;
   }

   @Override
   public Direction getDirection() {
      return direction;
   }

   public boolean matches(IWord word) {
      // Requires the same text plus source and destination languages equal by equals.
      return this.word.equals(word.getWord()) &&
            direction.getSrc().equals(word.getSourceLanguage()) &&
            direction.getDst().equals(word.getDestinationLanguage());
   }

   public boolean matches(TranslationArticle article) {
      return this.word.equals(article.getWord()) &&
            direction.equals(article.getDirection());
   }

   public boolean matches(Language src, Language dst, String word) {
      // Languages are compared by reference here, unlike in the other overloads.
      return src == direction.getSrc() &&
            dst == direction.getDst() &&
            this.word.equals(word);
   }

   public boolean sameAs(TranslationArticle article) {
      // A matching word and direction are not enough: the parsable texts produced by
      // TranslationUtil must also be equal.
      return matches(article) &&
            TranslationUtil.getParsableText(this).equals(TranslationUtil.getParsableText(article));
   }

   @Override
   public IWord getBasicWord() {
      return new BasicWord(word, direction);
   }

   public String getNormalizedWord() {
      return normalized;
   }

   public static final Comparator<CustomArticle> COMPARATOR = new Comparator<CustomArticle>() {
      @Override
      public int compare(CustomArticle lhs, CustomArticle rhs) {
         // Orders by normalized word and source language, as TranslationUtil.compare defines it.
         return TranslationUtil.compare(lhs.getNormalizedWord(), lhs.getSourceLanguage(), rhs.getNormalizedWord(), rhs.getSourceLanguage());
      }
   };
}
