/*
 * Reads account and subscription state from the SubscriptionViewModel held by the shared
 * DictionaryModel, and wires three buttons: subscribe, connect a device, and open the paid
 * version's page. onCreate looks up views and sets listeners once. onResume refills both texts and
 * the subscribe button's visibility each time the screen returns. onStart and onStop bracket the
 * analytics session.
 */
package com.talravio.android.dictionary.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.platform.Versions;
import com.belrelix.dictionary.cloud.ui.vm.SubscriptionViewModel;

/**
 * The cloud account: which email this device is connected to, whether the subscription is active,
 * and the actions to subscribe and to connect a device.
 */
public class CloudSubscriptionScreen extends SherlockActivity {

   /**
    * Obtained with the application context, so the activity itself is not handed to the shared
    * model.
    */
   private SubscriptionViewModel viewModel;

   private TextView accountView;
   private TextView subscriptionView;
   private View subscribeButton;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.cloud_subscription);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      viewModel = DictionaryModel.instance(getApplicationContext()).getSubscriptionViewModel();

      accountView = (TextView) findViewById(R.id.cloud_account);
      subscriptionView = (TextView) findViewById(R.id.cloud_subscription_status);
      subscribeButton = findViewById(R.id.cloud_subscribe);
      subscribeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // subscribe returns false when the purchase can't be started. Only then is the dialog
            // shown; on true nothing more happens here.
            if (!viewModel.subscribe(CloudSubscriptionScreen.this)) {
               new AlertDialog.Builder(CloudSubscriptionScreen.this)
                   .setMessage(R.string.cloud_subscription_purchase_unavailable)
                   .setPositiveButton(android.R.string.ok, null)
                   .show();
            }
         }
      });
      findViewById(R.id.cloud_connect_device).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MainMenu.showCloudConnectDeviceScreen(CloudSubscriptionScreen.this);
         }
      });
      View paidVersionButton = findViewById(R.id.cloud_paid_version);
      // GONE removes the button and its space when no paid version exists, so its listener can't
      // be reached then.
      paidVersionButton.setVisibility(Versions.PAID_VERSION_EXISTS ? View.VISIBLE : View.GONE);
      paidVersionButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // "Subscription" is passed as the label of where the market page was opened from.
            MainMenu.openPaidVersionMarketPage(CloudSubscriptionScreen.this, "Subscription");
         }
      });
   }

   @Override
   protected void onStart() {
      super.onStart();
      AnalyticUtils.onStart(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Refreshed on every return, so a device connected meanwhile shows its email.
      accountView.setText(viewModel.getAccountText());
      subscriptionView.setText(viewModel.getSubscriptionText());
      // Rechecked on every resume along with the texts, so the button follows canSubscribe after
      // the user leaves and returns.
      subscribeButton.setVisibility(viewModel.canSubscribe() ? View.VISIBLE : View.GONE);
   }

   @Override
   protected void onStop() {
      // Analytics stop runs before super.onStop, the reverse of onStart, which calls it after
      // super.onStart.
      AnalyticUtils.onStop(this);
      super.onStop();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         finish();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }
}
