/*
 * Routes options-menu choices and a few typed codes to app screens and actions, logging an
 * analytics event before most launches. The id overload of handle switches on five known ids, and
 * each case calls a show method that builds an Intent and starts it from the given activity. The
 * public helpers are also callable from other screens with an openedFrom tag that goes into the
 * event. Sync, credits and export go through the shared DictionaryModel instance.
 */
package com.talravio.android.dictionary.activities.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.AboutScreen;
import com.talravio.android.dictionary.activities.CloudConnectDeviceScreen;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.DebugSettingsScreen;
import com.talravio.android.dictionary.activities.SettingsScreen;
import com.talravio.android.dictionary.activities.WhatsNewScreen;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.commons.android.AndroidAppStore;
import com.talravio.dictionary.model.platform.Versions;

public class MainMenu {

    private static final String TAG = "MainMenu";

    public static boolean handle(Activity activity, MenuItem item) {
        return handle(activity, item.getItemId());
    }

    /**
     * Returns true only for the five ids below; any other id yields false so the caller can fall
     * back to its own handling. Menu launches tag their events with "Menu" as the origin.
     */
    public static boolean handle(Activity activity, int id) {
        boolean handled = true;
        switch (id) {
            case R.id.about:
                Log.d(TAG, "R.id.about called");
                showAboutScreen(activity);
                break;
            case R.id.settings:
                Log.d(TAG, "R.id.settings called");
                showSettingsScreen(activity);
                break;
            case R.id.action_whatsnew:
                Log.d(TAG, "R.id.action_whatsnew called");
                showWhatsNewScreen(activity, "Menu");
                break;
            case R.id.action_help:
                Log.d(TAG, "R.id.action_help called");
                showHelpScreen(activity);
                break;
            case R.id.menu_item_subscription:
                Log.d(TAG, "R.id.menu_item_subscription called");
                showSubscriptionScreen(activity, "Menu");
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private static void showAboutScreen(Activity activity) {
        AnalyticUtils.event(activity, "About_Open");
        Intent intent = new Intent(activity, AboutScreen.class);
        // If an About screen is already in this task's back stack, the activities above it are
        // finished instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private static void showSettingsScreen(Activity activity) {
        AnalyticUtils.event(activity, "Settings_Open");
        Intent intent = new Intent(activity, SettingsScreen.class);
        activity.startActivity(intent);
    }

    public static void showWhatsNewScreen(Activity activity, String openedFrom) {
        // A null origin skips the analytics event but still opens the screen.
        if(openedFrom!=null) {
            AnalyticUtils.event(activity, "WhatsNew_Open", "From", openedFrom);
        }
        activity.startActivity(new Intent(activity, WhatsNewScreen.class));
    }

    private static void showHelpScreen(Activity activity) {
        AnalyticUtils.event(activity, "Help_Open");
        // Opens the help page in whatever app handles ACTION_VIEW for that address, not in an
        // in-app screen.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/support.php")));
    }

    public static void showSubscriptionScreen(Activity activity, String openedFrom) {
        AnalyticUtils.event(activity, "PremiumFeatures_Open","From",openedFrom);
        Intent intent = new Intent(activity, CloudSubscriptionScreen.class);
        activity.startActivity(intent);
    }

    public static void showDebugSettingsScreen(Activity activity) {
        AnalyticUtils.event(activity, "ServiceMenu_Open");
        Intent intent = new Intent(activity, DebugSettingsScreen.class);
        activity.startActivity(intent);
    }

    /**
     * Checks user-typed text for hidden commands and returns true when one was acted on. Two exact
     * strings open the debug settings; the second branch matches by suffix, so any text ending
     * with that word resets translation credits and shows a short OK toast. text must be non-null,
     * since equals is called on it.
     */
    public static boolean interpretSpecialSequence(Activity activity, String text) {
        boolean handled = true;
        if (text.equals("..ss")
                || text.equals(",,ss")) {
            showDebugSettingsScreen(activity);
        } else if (text.endsWith("vefewpitun")) {
            AnalyticUtils.event(activity, "Translation_ForceRenewCredits");
            DictionaryModel.instance(activity).getTranslationCoordinator().resetCreditsToThreshold();
            Toast.makeText(activity, android.R.string.ok, Toast.LENGTH_SHORT).show();
        } else {
            handled = false;
        }
        return handled;
    }

    public static void startManualSync(Activity activity, String openedFrom) {
        DictionaryModel dictionaryModel = DictionaryModel.instance(activity);
        dictionaryModel.getCloud().startSync(openedFrom);
    }

    /**
     * Manual sync is offered only while the server-side subscription is active, a separate check
     * from the isSubscriptionActive used for ads and translation.
     */
    public static boolean canStartManualSync(Activity activity) {
        DictionaryModel dictionaryModel = DictionaryModel.instance(activity);
        return dictionaryModel.getCloud().isServerSubscriptionActive();
    }

    public static void openPaidVersionMarketPage(Activity activity, String openedFrom) {
        AnalyticUtils.event(activity, "PaidVersion_Purchase", "From",openedFrom);
        String packageName = Versions.getPaidVersionPackageName(activity);
        AndroidAppStore.showAppInAppStore(activity, packageName);
    }

    public static void showCloudConnectDeviceScreen(Activity activity) {
        activity.startActivity(new Intent(activity, CloudConnectDeviceScreen.class));
    }

    /**
     * The export text goes in the message body of an ACTION_SEND chooser; the message/rfc822 type
     * limits the list to email-style apps.
     */
    public static void exportUserData(Activity activity) {
        String plainText = DictionaryModel.instance(activity).prepareUserDataForExport();

        final String title = activity.getString(R.string.feedback_window_email_client_selection_suggestion);

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Wordbook user data export");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, plainText);
        activity.startActivity(Intent.createChooser(emailIntent, title));
    }
}
