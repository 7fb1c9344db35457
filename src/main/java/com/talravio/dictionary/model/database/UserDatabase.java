package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Device storage of the user's own words, images, notes and history for one database. Subclasses
 * do the actual storage.
 */
public abstract class UserDatabase {
    /**
     * Number of entries readHistory(type) requests.
     */
    public static final int HISTORY_LIMIT = 100;

    public final Database database;

    public UserDatabase(Database database) {
        if (database == null) {
            throw new NullPointerException("database is null");
        }
        this.database = database;
    }

    /**
     * The user data's language is the database's foreign language.
     */
    public Language getLanguage() {
        return database.getForeignLanguage();
    }

    /**
     * UserDictionary calls this for every local add or update, so each call should yield a new id.
     */
    public abstract int allocateClientVersionId();

    /**
     * Reads the user's dictionary.
     *
     * @return User's dictionary articles, in no order.  Never returns null.
     */
    public abstract List<ParsedTranslationArticle> readUserWords();

    /**
     * Writes the user's dictionary indicated by the given {@code customArticles}.
     *
     * @param customArticles User's dictionary articles.  May be empty but not null.
     * @return Map of newly assigned client ids for the written {@code customArticles}.
     * @throws UserDatabaseSavingFailed if this method could not write the customArticles.
     */
    public abstract Map<TranslationArticle, Integer> writeUserWords(Collection<? extends TranslationArticle> customArticles) throws UserDatabaseSavingFailed;

    /**
     * @return The image path for the word on the device.
     */
    public abstract String getImagePath(IWord word);

    /**
     * Saves the image path on the device for the word.
     */
    public abstract void setImagePath(IWord word, String imagePath);

    /**
     * @return The note for the word on the device.
     */
    public abstract String getNote(IWord word);

    /**
     * Saves the note on the device for the word.
     */
    public abstract void setNote(IWord word, String note);

    public abstract void addToHistory(HistoryType type, IWord word);

    public abstract void clearHistory(HistoryType type);

    public Article[] readHistory(HistoryType type) {
        return readHistory(type, HISTORY_LIMIT);
    }

    /**
     * The public overload passes HISTORY_LIMIT here.
     */
    protected abstract Article[] readHistory(HistoryType type, int limit);

    /**
     * Returns the user database in a string form.
     */
    public abstract String exportUserData();

    public abstract void clearSyncState();

    protected Database getDatabase() {
        return database;
    }
}
