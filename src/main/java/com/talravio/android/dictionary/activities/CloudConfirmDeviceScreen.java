/*
 * Second step of linking this device to a cloud account: the user enters a six-character PIN, and
 * Cloud.confirmDeviceSync runs off the main thread inside a SaneAsyncTask. The task field guards
 * against a second request: attemptLogin starts a ConfirmDeviceTask only while it is null, and
 * onFinishedOnMainThread clears it. While the request runs, the progress view replaces the form.
 * On success the screen shows the server's welcome message in a dialog, or a toast if there is
 * none, and then closes. On failure it puts an error on the PIN field.
 */
package com.talravio.android.dictionary.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.IConfirmDeviceUI;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.dictionary.cloud.server.CloudSyncResult;
import com.belrelix.util.SaneAsyncTask;

public class CloudConfirmDeviceScreen extends SherlockActivity {

   private DictionaryModel dictionaryModel;
   private Cloud cloud;

   private EditText pinField;
   private SaneAsyncTask task = null;

   private View mLoginStatusView;
   private TextView mLoginStatusMessageView;
   private View mLoginFormView;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.cloud_confirm_device);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // Logged on every onCreate, including a re-creation of the same screen.
      AnalyticUtils.event(this, "Cloud_ConfirmPinScreen");
      dictionaryModel = DictionaryModel.instance(getApplicationContext());

      cloud = dictionaryModel.getCloud();
      pinField = (EditText) findViewById(R.id.pin);

      pinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            // Returns true only when it submits, so other editor actions keep their default
            // handling.
            if (id == R.id.email || id == EditorInfo.IME_NULL) {
               attemptLogin();
               return true;
            }
            return false;
         }
      });

      mLoginFormView = findViewById(R.id.login_form);
      mLoginStatusView = findViewById(R.id.login_status);
      mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

      findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            attemptLogin();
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
      AnalyticUtils.onStop(this);
      super.onStop();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result;
      switch (item.getItemId()) {
         case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            result = true;
            break;

         default:
            result = super.onOptionsItemSelected(item);
            break;
      }
      return result;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      getSupportMenuInflater().inflate(R.menu.cloud_connect_device_screen, menu);
      return true;
   }

   public void attemptLogin() {
      if (task == null) {
         pinField.setError(null);
         // Whitespace is trimmed before the length check, so a PIN typed with a stray space still
         // validates.
         String pin = pinField.getText().toString().trim();
         boolean valid = true;
         View focusView = null;
         // Only the length is checked, not the characters. For example, " 12345 " trims to five
         // characters and is rejected, while any six characters pass.
         if (TextUtils.isEmpty(pin) || pin.length() != 6) {
            pinField.setError(getString(R.string.error_invalid_pin));
            focusView = pinField;
            valid = false;
         }
         if (!valid) {
            focusView.requestFocus();
         } else {
            // Storing the running task keeps task non-null until onFinishedOnMainThread, so
            // further taps or Enter presses are ignored until then.
            task = new ConfirmDeviceTask(this, pin).execute();
         }
      }
   }

   /**
    * Shows the progress UI and hides the login form, or the reverse.
    */
   @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
   private void showProgress(final boolean show) {
      mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
      mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
   }

   /**
    * Inner class so it can reach cloud, pinField and task. It passes itself to confirmDeviceSync
    * as the IConfirmDeviceUI, which lets the sync hand back a welcome message.
    */
   public class ConfirmDeviceTask extends SaneAsyncTask implements IConfirmDeviceUI {

      private final String pin;
      /**
       * An empty string means no message. It is filled by displayWelcomeMessage during
       * confirmDeviceSync and read in onSucceededOnMainThread.
       */
      private String welcomeMessage = "";

      public ConfirmDeviceTask(Context context, String pin) {
         super(context);
         this.pin = pin;
      }

      protected void onPreExecute() {
         mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
         showProgress(true);
      }

      @Override
      protected void doInBackground() {
         try {
            // Only a CloudApiFailure is caught and recorded with setError; the failure callback
            // later inspects it.
            cloud.confirmDeviceSync(pin, this, getCancellable());
         } catch (CloudApiFailure e) {
            setError(e);
         }
      }

      @Override
      protected void onSucceededOnMainThread() {
         AnalyticUtils.event(CloudConfirmDeviceScreen.this, "Cloud_Connected");

         // With a message, the screen stays open behind the dialog until OK closes it. Without
         // one, the screen closes first and then a short toast confirms the login.
         if (welcomeMessage.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CloudConfirmDeviceScreen.this);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  finish();
               }
            });
            builder.setMessage(welcomeMessage);
            builder.show();
         } else {
            finish();
            Toast
                .makeText(CloudConfirmDeviceScreen.this, R.string.cloud_notification_logged_in,
                    Toast.LENGTH_SHORT).show();
         }
      }

      @Override
      protected void onFailedOnMainThread(Throwable error) {
         // The generic server error is set first and replaced only when the error is a
         // CloudApiFailure for INVALID_PIN; every other error keeps the generic text.
         pinField.setError(getString(R.string.error_server));
         if (error instanceof CloudApiFailure) {
            CloudApiFailure failure = (CloudApiFailure) error;
            if (failure.is(CloudSyncResult.INVALID_PIN)) {
               pinField.setError(getString(R.string.error_invalid_pin));
            }
         }
         pinField.requestFocus();
      }

      @Override
      protected void onFinishedOnMainThread() {
         // Clearing task lets attemptLogin start a new request, and the form is shown again.
         task = null;
         showProgress(false);
      }

      @Override
      public void displayWelcomeMessage(String welcomeMessage) {
         this.welcomeMessage = welcomeMessage;
      }
   }

}
