/*
 * onCreate loads the old article when a memento extra is given, and fills the fields only on a
 * fresh start. save() builds a MutableTranslationArticle from the fields and validates it. It
 * rejects duplicates unless word and direction are unchanged, then adds or updates the user
 * dictionary and finishes with RESULT_OK. Errors are shown on the field at fault; a storage
 * failure keeps the screen open and shows a toast.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.database.UserDictionary;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.ArticleField;
import com.talravio.dictionary.model.translation.ArticleValidationError;
import com.talravio.dictionary.model.translation.MutableTranslationArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;

/**
 * Adds an own word, or edits one when started with a word's memento. The word, its direction and
 * its meanings (separated by empty lines) are checked before they are saved in the user dictionary.
 */
public class SimpleAddWordEditorScreen extends BaseActivity {
    private EditText wordEdit;
    private EditText meaningsEdit;
    /**
     * Checked means foreign-to-English; unchecked means English-to-foreign, as save() reads it.
     */
    private RadioButton foreignToEnglish;

    /** The edited own word, or null when adding. */
    private TranslationArticle oldArticle;

    public static Intent intent(Context context) {
        return new Intent(context, SimpleAddWordEditorScreen.class);
    }

    public static Intent intent(Context context, IWord word) {
        // The same "memento" key is read back in onCreate.
        return intent(context).putExtra("memento", word.getMemento());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_add_word_editor);
        wordEdit = (EditText) findViewById(R.id.editor_word);
        meaningsEdit = (EditText) findViewById(R.id.editor_meanings);
        foreignToEnglish = (RadioButton) findViewById(R.id.editor_direction_xx_en);

        final String memento = getIntent().getStringExtra("memento");
        if (memento != null) {
            // Set on every create, recreation included, because save() needs it even when the
            // field contents come from saved state.
            oldArticle = Article.fromMemento(getDatabase(), memento).getTranslationData();
        }
        // Only on a fresh start, so text the platform restores after a rotation isn't overwritten
        // by the stored word.
        if (oldArticle != null && savedInstanceState == null) {
            wordEdit.setText(oldArticle.getWord());
            foreignToEnglish.setChecked(oldArticle.getDirection().equals(getDatabase().getForeignToEnglishDirection()));
            meaningsEdit.setText(new MutableTranslationArticle(oldArticle).getNewlineSeparatedMeanings());
        }

        findViewById(R.id.editor_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.editor_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void save() {
        final Direction direction = foreignToEnglish.isChecked()
                ? getDatabase().getForeignToEnglishDirection()
                : getDatabase().getEnglishToForeignDirection();
        // The word is trimmed, so surrounding spaces never reach validation or the duplicate
        // check.
        final MutableTranslationArticle newArticle = new MutableTranslationArticle(direction)
                .setWord(wordEdit.getText().toString().trim());
        final String meanings = meaningsEdit.getText().toString().trim();
        // Empty meanings are left unset; validate decides whether that is an error.
        if (meanings.length() > 0) {
            newArticle.setNewlineSeparatedMeanings(meanings);
        }

        final ArticleValidationError error = newArticle.validate(this);
        if (error != null) {
            showError(error.getField(), error.getMessage());
            return;
        }
        final UserDictionary userDictionary = getDatabase().getUserDictionary();
        // Without this, saving an edit that keeps the word and direction would find the word
        // itself as a duplicate. For example, editing "casa" foreign-to-English and keeping both
        // skips the check; switching the direction runs it.
        final boolean sameWord = oldArticle != null && oldArticle.getWord().equals(newArticle.getWord())
                && oldArticle.getDirection().equals(direction);
        if (!sameWord && userDictionary.isDuplicate(newArticle.getBasicWord())) {
            showError(ArticleField.WORD, getString(R.string.word_already_exists_error));
            return;
        }

        try {
            // oldArticle decides the mode: null adds a new word, otherwise the old entry is
            // replaced.
            if (oldArticle == null) {
                userDictionary.add(newArticle);
            } else {
                userDictionary.update(oldArticle, newArticle);
            }
            // Reached only after a successful save. On failure the screen stays open with the
            // user's input.
            setResult(RESULT_OK);
            finish();
        } catch (UserDatabaseSavingFailed e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.user_database_saving_failed_alert, Toast.LENGTH_LONG).show();
        }
    }

    private void showError(ArticleField field, String message) {
        // Any field other than WORD is reported on the meanings edit.
        final EditText edit = field == ArticleField.WORD ? wordEdit : meaningsEdit;
        edit.setError(message);
        // Focus moves to the field at fault so its error popup is visible.
        edit.requestFocus();
    }
}
