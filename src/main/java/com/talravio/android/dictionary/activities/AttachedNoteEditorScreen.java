/*
 * Lets the user edit the free-text note attached to one dictionary article. Callers launch it with
 * the intent from intent(), which carries only the word's memento string. onCreate rebuilds the
 * Article from that memento against the database, then shows the word as the caption and the
 * current note in the edit field. Save hands the edited text to the article and finishes with
 * RESULT_OK. Cancel finishes without touching the article, so the caller gets the default
 * cancelled result. Start and stop go to AnalyticUtils for session counting.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.IWord;

public class AttachedNoteEditorScreen extends BaseActivity {

   private EditText mEditText;

   private Article article;

   public static Intent intent(Context context, IWord word) {
      Intent i = new Intent(context, AttachedNoteEditorScreen.class);
      // The memento is the only thing that identifies the article, so Article.fromMemento must
      // accept whatever IWord.getMemento produces.
      i.putExtra("memento", word.getMemento());
      return i;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.note_editor);
      article = Article.fromMemento(getDatabase(), getIntent().getStringExtra("memento"));
      mEditText = (EditText) findViewById(R.id.note_editor_edit);
      TextView title = (TextView) findViewById(R.id.note_editor_caption);
      Button save = (Button) findViewById(R.id.note_editor_save);
      Button cancel = (Button) findViewById(R.id.note_editor_cancel);
      title.setText(article.getWord());
      mEditText.setText(article.getAttachedNote());
      save.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            // This is the only path that changes the note or reports RESULT_OK to the caller.
            article.setAttachedNote(mEditText.getText().toString());
            setResult(RESULT_OK);
            finish();
         }
      });
      cancel.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            finish();
         }
      });
   }

   @Override
   protected void onStart() {
      super.onStart();
      AnalyticUtils.onStart(this);
   }

   @Override
   protected void onStop() {
      // Analytics stamps the stop time before the superclass tears down the visible state.
      AnalyticUtils.onStop(this);
      super.onStop();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result;
      switch (item.getItemId()) {
         case android.R.id.home:
            // Goes up to the parent activity declared for this screen; any unsaved edit in the
            // field is dropped.
            NavUtils.navigateUpFromSameTask(this);
            result = true;
            break;

         default:
            result = super.onOptionsItemSelected(item);
            break;
      }
      return result;
   }

}
