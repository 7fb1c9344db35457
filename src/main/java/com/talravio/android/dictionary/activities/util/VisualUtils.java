/*
 * Adds a tap-to-clear icon to an EditText and sets a WebView background. A TextWatcher shows the
 * icon only while the field has text. A touch listener clears the field when a release lands over
 * the icon.
 */
package com.talravio.android.dictionary.activities.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

public class VisualUtils {

  public static void addClearButton(Context context, final EditText editText) {
    final Drawable clearIcon = context.getResources().getDrawable(android.R.drawable.presence_offline);
    // setCompoundDrawables draws with the drawable's own bounds, so they must be set first or the
    // icon has zero size.
    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
    editText.setCompoundDrawables(null, null, editText.getText().toString().equals("") ? null : clearIcon
        , null);
    editText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Index 2 is the right-hand drawable; with no icon shown, touches are ignored here.
        if (editText.getCompoundDrawables()[2] == null) {
          return false;
        }
        // Only the release counts; e.g. with width 400, right padding 20 and a 48-pixel icon, a
        // release at x above 332 clears the field.
        if (event.getAction() != MotionEvent.ACTION_UP) {
          return false;
        }
        // Clear the text when the touch is released over the icon on the right side
        if (event.getX() > editText.getWidth() - editText.getPaddingRight()
            - clearIcon.getIntrinsicWidth()) {
          editText.setText("");
          editText.setCompoundDrawables(null, null, null, null);
        }
        // Returning false in every case leaves the touch to the EditText, so cursor placement and
        // focus still work.
        return false;
      }
    });
    editText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        editText.setCompoundDrawables(null, null, editText.getText().toString().equals("") ? null
            : clearIcon, null);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  public static void setupBlackBackground(WebView webView){
    webView.setBackgroundColor(Color.BLACK);
  }
}
