/*
 * Keeps a launch counter and an answered flag in a private preferences file of its own, and
 * decides from them whether a review prompt is due. Callers increment the counter on each launch
 * and check shouldPromptBeDisplayed. Once either the like or the dislike dialog is shown, the flag
 * is set and the check stays false from then on. The like path opens the app's store page, and the
 * dislike path opens an email chooser addressed to the feedback address with a fixed subject.
 */
package com.talravio.android.dictionary.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talravio.android.dictionary.R;
import com.talravio.commons.android.AndroidAppStore;

/**
 * Asks for a review once the app has been launched often enough. A like or dislike answer stops
 * the prompt for good: a like leads to the store, a dislike to a feedback email.
 */
public class AppRater {
    private static final String PREFS = "apprater";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_ANSWERED = "answered";
    /**
     * After the third incrementLaunchCounter call the count is 3, and since 3 >= 3 the prompt is
     * due unless an answer was recorded.
     */
    static final int LAUNCHES_UNTIL_PROMPT = 3;

    private final Context context;
    private final SharedPreferences prefs;

    public AppRater(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getFeedbackEmail() {
        return "feedback@help.example";
    }

    /**
     * Reads the stored count (0 when absent), adds one and writes it back with commit, which
     * finishes writing before it returns.
     */
    public void incrementLaunchCounter() {
        prefs.edit().putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1).commit();
    }

    /**
     * The answered flag takes precedence: once it is set, no launch count brings the prompt back.
     */
    public boolean shouldPromptBeDisplayed() {
        return !prefs.getBoolean(KEY_ANSWERED, false)
                && prefs.getInt(KEY_LAUNCH_COUNT, 0) >= LAUNCHES_UNTIL_PROMPT;
    }

    /**
     * The "like" answer: offers rating the app in the store. context must be an activity.
     */
    public void showPositiveFeedbackDialog() {
        // Recorded before the dialog appears, so dismissing it or pressing no thanks still ends
        // the prompt for good.
        markAnswered();
        new AlertDialog.Builder(context)
                .setMessage(R.string.apprater_positive_message)
                .setPositiveButton(R.string.apprater_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the running app's own package name, so the store page shown is
                        // always this app's page.
                        AndroidAppStore.showAppInAppStore(context, context.getPackageName());
                    }
                })
                .setNegativeButton(R.string.apprater_no_thanks, null)
                .show();
    }

    /**
     * The "dislike" answer: offers writing a feedback email. context must be an activity.
     */
    public void showNegativeFeedbackDialog() {
        // Marked here too, so a dislike also stops the prompt even if the user never sends the
        // email.
        markAnswered();
        new AlertDialog.Builder(context)
                .setMessage(R.string.apprater_negative_message)
                .setPositiveButton(R.string.apprater_negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFeedbackEmail();
                    }
                })
                .setNegativeButton(R.string.apprater_no_thanks, null)
                .show();
    }

    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // EXTRA_EMAIL expects an array of recipient addresses, hence the one-element array.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getFeedbackEmail() });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.apprater_feedback_subject));
        // The chooser shows the app picker with the given prompt as its title.
        context.startActivity(Intent.createChooser(emailIntent,
                context.getString(R.string.feedback_window_email_client_selection_suggestion)));
    }

    private void markAnswered() {
        // commit writes the flag before returning, so a shouldPromptBeDisplayed call made right
        // after sees it.
        prefs.edit().putBoolean(KEY_ANSWERED, true).commit();
    }
}
