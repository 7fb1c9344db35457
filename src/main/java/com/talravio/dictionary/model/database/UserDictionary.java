/*
 * Keeps the user's own dictionary articles in memory as CustomArticle entries, loaded from a
 * UserDatabase at construction and written back after changes. Local edits change the set and then
 * go through modified, which saves when saving is enabled, notifies the Database about an added
 * word and refreshes it. Cloud sync passes incoming articles through doAddOrUpdate, which replaces
 * a matching entry only when its content or server metadata differs. As an IWordSource, the class
 * answers lookups by scanning the set.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserDictionary implements IWordSource {
    /**
     * findCustomArticle and contains scan this set linearly with matches instead of relying on set
     * lookup.
     */
    private Set<CustomArticle> articles;
    private final Database database;
    private final UserDatabase userDatabase;
    private boolean savingEnabled;

    public UserDictionary(Database database, UserDatabase userDatabase) {
        this.articles = new HashSet<>();
        this.database = database;
        this.userDatabase = userDatabase;
        this.savingEnabled = true;

        // Loading happens once, inside the constructor, and does not trigger a save.
        load();
    }

    private void load() {
        // stored articles are loaded with their metadata unchanged
        for (ParsedTranslationArticle article : userDatabase.readUserWords()) {
            // With updateMetadata false, no client version id is allocated for stored articles.
            doAdd(article, false, null);
        }
    }

    /**
     * Removes a matching entry, or nothing if none matches, and still saves and refreshes; no word
     * notification is sent because null is passed.
     */
    public void delete(TranslationArticle oldArticle) throws UserDatabaseSavingFailed {
        doDelete(oldArticle);
        modified(null);
    }

    public void add(TranslationArticle newArticle) throws UserDatabaseSavingFailed {
        CustomArticle added = doAdd(newArticle, true, null);
        modified(added);
    }

    /**
     * Either argument may be null. Deleting before adding ensures an entry matching the old
     * article is gone before the new one is inserted.
     */
    public void update(TranslationArticle oldArticle, TranslationArticle newArticle) throws UserDatabaseSavingFailed {
        CustomArticle added = null;
        if (oldArticle != null) {
            doDelete(oldArticle);
        }
        if (newArticle != null) {
            added = doAdd(newArticle, true, null);
        }
        modified(added);
    }

    public boolean isSavingEnabled() {
        return savingEnabled;
    }

    public void setSavingEnabled(boolean savingEnabled) {
        this.savingEnabled = savingEnabled;
    }

    /**
     * overrideMetadata takes precedence over the article's own metadata. When updateMetadata is
     * true, each call allocates a fresh client version id from userDatabase. The article is
     * wrapped in a new CustomArticle before it is added to the set.
     */
    private CustomArticle doAdd(TranslationArticle newArticle, boolean updateMetadata, ArticleMetadata overrideMetadata) {
        final ArticleMetadata metadata;
        if (overrideMetadata != null) {
            metadata = overrideMetadata;
        } else {
            metadata = newArticle.getMetadata();
        }
        final ArticleMetadata updatedMetadata = updateMetadata ? metadata.updateFromClientMetadata(userDatabase.allocateClientVersionId()) : metadata;
        CustomArticle customArticle = new CustomArticle(newArticle, updatedMetadata);
        articles.add(customArticle);
        return customArticle;
    }

    private void doDelete(TranslationArticle oldArticle) {
        CustomArticle oldCustom = findCustomArticle(oldArticle);
        if (oldCustom != null) {
            articles.remove(oldCustom);
        }
    }

    /**
     * Returns null when a matching entry already has the same content and an equal server part of
     * its metadata. Otherwise the match is removed and the incoming article is added. It carries
     * the old entry's metadata merged with the incoming server metadata, or the incoming metadata
     * as is when nothing matched. Nothing is saved here.
     */
    public CustomArticle doAddOrUpdate(TranslationArticle newArticle) {
        CustomArticle oldCustom = findCustomArticle(newArticle);

        CustomArticle customArticle = null;
        if (oldCustom == null ||
                !oldCustom.sameAs(newArticle) ||
                !oldCustom.getMetadata().serverPartEquals(newArticle.getMetadata())) {
            doDelete(newArticle);

            ArticleMetadata overrideMetadata = null;
            if (oldCustom != null) {
                overrideMetadata = oldCustom.getMetadata().updateFromServerMetadata(newArticle.getMetadata());
            }
            customArticle = doAdd(newArticle, false, overrideMetadata);
        }
        return customArticle;
    }

    /**
     * Saving comes first, so a failed write throws before any notification or refresh. With saving
     * disabled, notification and refresh still happen.
     */
    private void modified(TranslationArticle newArticle) throws UserDatabaseSavingFailed {
        if (savingEnabled) {
            save();
        }

        if (newArticle != null) {
            database.notifyUserWordUpdated(new BasicWord(newArticle.getWord(),
                    newArticle.getDirection()));
        }

        database.refresh();
    }

    /**
     * The whole set is written. The returned map's keys are cast back to CustomArticle, so
     * writeUserWords must return the same objects it was given, and each receives its newly
     * assigned client id.
     */
    private void save() throws UserDatabaseSavingFailed {
        Map<TranslationArticle, Integer> mapping = userDatabase.writeUserWords(articles);
        for (Map.Entry<TranslationArticle, Integer> entry : mapping.entrySet()) {
            CustomArticle article = (CustomArticle) entry.getKey();
            article.updateClientId(entry.getValue());
        }
    }

    /**
     * Returns the live set, not a copy; fetchOutgoingArticles hands out a copy instead.
     */
    public Set<CustomArticle> getArticles() {
        return articles;
    }

    private CustomArticle findCustomArticle(TranslationArticle oldArticle) {
        CustomArticle oldCustom = null;
        for (CustomArticle article : articles) {
            if (article.matches(oldArticle)) {
                oldCustom = article;
                break;
            }
        }
        return oldCustom;
    }

    private CustomArticle findCustomArticle(IWord word) {
        CustomArticle oldCustom = null;
        for (CustomArticle article : articles) {
            if (article.matches(word)) {
                oldCustom = article;
                break;
            }
        }
        return oldCustom;
    }

    /**
     * Applies each incoming article and counts those that changed. Only when at least one changed
     * does a single modified call run, for the first changed article, so one save and one refresh
     * cover the whole batch. For example, 5 incoming articles with 2 changes give
     * UpdateStatistics(2, 5).
     */
    public UpdateStatistics updateCloudArticles(List<TranslationArticle> incomingArticles) throws UserDatabaseSavingFailed {
        final boolean savingWasEnabled = isSavingEnabled();
        final int total = incomingArticles.size();
        int updated = 0;
        CustomArticle firstUpdated = null;
        for (TranslationArticle incomingArticle : incomingArticles) {
            CustomArticle newArticle = doAddOrUpdate(incomingArticle);
            if (newArticle != null) {
                // something got updated
                updated++;
                if (firstUpdated == null) {
                    firstUpdated = newArticle;
                }
            }
        }

        final boolean anyUpdated = updated > 0;
        if (!anyUpdated && savingWasEnabled) {
            setSavingEnabled(true);
        }

        if (anyUpdated && firstUpdated != null) {
            modified(firstUpdated);
        }
        return new UpdateStatistics(updated, total);
    }

    public Collection<? extends TranslationArticle> fetchOutgoingArticles() {
        return new ArrayList<>(getArticles());
    }

    /**
     * Clears the sync state of the user database.
     */
    public void clearSyncState() {
        userDatabase.clearSyncState();
    }

    /**
     * The set is emptied and the sync state cleared before modified runs, so the empty dictionary
     * is what gets written.
     */
    public void clearAll() throws UserDatabaseSavingFailed {
        articles.clear();
        clearSyncState();
        modified(null);
    }

    @Override
    public boolean isUserSource() {
        return true;
    }

    /**
     * Returns true as soon as one article matches the language pair and word.
     */
    @Override
    public boolean contains(Language wordLanguage, Language translationLanguage, String word) {
        for (CustomArticle article : articles) {
            if (article.matches(wordLanguage, translationLanguage, word)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isGoodOldBundledSource() {
        return false;
    }

    @Override
    public String getSourceId() {
        return "user";
    }

    @Override
    public boolean isUnknown() {
        return false;
    }

    /**
     * True when any stored article matches the word.
     */
    public boolean isDuplicate(IWord word) {
        return findCustomArticle(word) != null;
    }
}
