/*
 * First step of linking this device to a cloud account: the user enters an email, and
 * Cloud.connectDeviceSync runs off the main thread inside a SaneAsyncTask. On success this screen
 * closes and opens CloudConfirmDeviceScreen so the user can enter a PIN. The email field starts
 * with the email the cloud already holds, and a null email shows as empty. update() runs on every
 * onStart and picks the intro text by whether the subscription purchase was made with the current
 * account. The task field keeps at most one login request running at a time.
 */
package com.talravio.android.dictionary.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.StringUtil;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.util.SaneAsyncTask;

public class CloudConnectDeviceScreen extends SherlockActivity {

   private DictionaryModel dictionaryModel;
   private Cloud cloud;

   private EditText mEmailView;
   private SaneAsyncTask task = null;
   private TextView introMessageView;

   private View mLoginStatusView;
   private TextView mLoginStatusMessageView;
   private View mLoginFormView;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.cloud_connect_device);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // Logged on every onCreate, including a re-creation of the same screen.
      AnalyticUtils.event(this, "Cloud_ConnectScreen");
      dictionaryModel = DictionaryModel.instance(getApplicationContext());
      cloud = dictionaryModel.getCloud();

      // Set up the login form.
      introMessageView = (TextView) findViewById(R.id.intro_message);
      mEmailView = (EditText) findViewById(R.id.email);
      // nullToEmpty keeps the field blank instead of passing null to setText when the cloud has no
      // email yet.
      mEmailView.setText(StringUtil.nullToEmpty(cloud.getEmail()));

      mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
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

   /**
    * Called from onStart, so the intro text is refreshed each time the screen becomes visible
    * again, for example after returning from another screen.
    */
   void update() {
      int messageId;
      if (cloud.isSubscriptionIapPurchasedWithCurrentAccount()) {
         messageId = R.string.cloud_connect_screen_intro_message_if_purchased;
      } else {
         messageId = R.string.cloud_connect_screen_intro_message_if_logging_in;
      }
      introMessageView.setText(messageId);
   }

   @Override
   protected void onStart() {
      super.onStart();
      AnalyticUtils.onStart(this);
      update();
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
         mEmailView.setError(null);
         // Unlike the PIN screen, the text is not trimmed before it is validated.
         String email = mEmailView.getText().toString();
         boolean valid = true;
         View focusView = null;
         // The only checks are non-empty and contains an at sign, and both failures show the same
         // message. For example, user fails while a@ passes.
         if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            valid = false;
         } else if (!email.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            valid = false;
         }
         if (!valid) {
            focusView.requestFocus();
         } else {
            // Storing the running task keeps task non-null until onFinishedOnMainThread, so
            // repeated submissions are ignored until then.
            task = new UserLoginTask(this, email).execute();
         }
      }
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
   private void showProgress(final boolean show) {
      mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
      mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
   }

   void showCloudConfirmDeviceScreen() {
      Intent i = new Intent(this, CloudConfirmDeviceScreen.class);
      startActivity(i);
   }

   /**
    * Inner class so it can reach cloud, the email field, task and the screen's navigation methods.
    */
   public class UserLoginTask extends SaneAsyncTask {

      private final String email;

      public UserLoginTask(Context context, String email) {
         super(context);
         this.email = email;
      }

      protected void onPreExecute() {
         mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
         showProgress(true);
      }

      @Override
      protected void doInBackground() {
         try {
            // Only a CloudApiFailure is caught and recorded with setError; other exceptions are
            // not handled here.
            cloud.connectDeviceSync(email, getCancellable());
         } catch (CloudApiFailure e) {
            setError(e);
         }
      }

      @Override
      protected void onSucceededOnMainThread() {
         // Finishing this screen takes it off the back stack, so Back from the PIN screen does not
         // return to the email form.
         finish();
         showCloudConfirmDeviceScreen();
      }

      @Override
      protected void onFailedOnMainThread(Throwable error) {
         // Every failure shows the same generic server error; the failure's details are not
         // examined.
         mEmailView.setError(getString(R.string.error_server));
         mEmailView.requestFocus();
      }

      @Override
      protected void onFinishedOnMainThread() {
         // Clearing task lets attemptLogin start a new request, and the form is shown again.
         task = null;
         showProgress(false);
      }
   }
}
