// Stand-in for Google Play in-app billing (translation credits and the cloud subscription), which no
// registry serves: there is no store here, so a purchase never starts and nothing is ever owned.
package com.talravio.dictionary.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Billing {
    private static final String TAG = "Billing";

    public Billing(Context context) {
    }

    /**
     * Would open the store's purchase screen, answering through onActivityResult(requestCode).
     * Returns whether it started: never here.
     */
    public boolean launchPurchaseFlow(Activity activity, String sku, int requestCode) {
        Log.i(TAG, "purchase of " + sku + " not started: billing is not available");
        return false;
    }

    public boolean isPurchased(String sku) {
        return false;
    }
}
