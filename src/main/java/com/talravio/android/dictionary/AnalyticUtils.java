/*
 * Wraps Flurry analytics for the app's activities and fragments, and works out app launches from
 * activity start and stop timing. Activities call onStart and onStop from their own lifecycle
 * methods. The static lastStartStopTime is shared by both calls, so a start within five seconds of
 * the previous start or stop counts as the same session, and only a new session raises the
 * AppRater launch counter. Every event overload ends in the Map variant, which tags the
 * subscription status, sends the event to Flurry when enabled and logs it locally.
 */
package com.talravio.android.dictionary;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.AppRater;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticUtils {

    private static final String TAG = "Analytics";

    private static final boolean FLURRY_ENABLED = true;

    /**
     * Zero means no start or stop has been seen yet in this process, so the first onStart always
     * counts as a new session.
     */
    private static long lastStartStopTime = 0;

    private static final long SESSION_TIMEOUT_MS = 5 * 1000;

    public static void onStart(Activity activity) {
        if (FLURRY_ENABLED) FlurryAgent.onStartSession(activity, "FLURRY_API_KEY_PLACEHOLDER");
        long now = System.currentTimeMillis();
        // Example: a stop at 10000 ms followed by a start at 14000 ms tests 14000 > 15000, which
        // is false, so no launch is counted; a start at 16000 ms would count one.
        if (lastStartStopTime == 0 || now > (lastStartStopTime + SESSION_TIMEOUT_MS)) {
            onSessionStart(activity);
        }
        lastStartStopTime = now;
    }

    public static void onStop(Activity activity) {
        if (FLURRY_ENABLED) FlurryAgent.onEndSession(activity);
        // The stop time is stamped as well, so the five-second window runs from whichever of start
        // or stop came last.
        lastStartStopTime = System.currentTimeMillis();
    }

    private static void onSessionStart(Activity activity) {
        AppRater appRater = new AppRater(activity);
        appRater.incrementLaunchCounter();
    }

    public static void event(Context context, String event) {
        Map<String, String> params = new HashMap<String, String>();
        // Each overload builds a fresh mutable map because the Map variant adds an entry to it; if
        // a parameter name repeats, only its last value is kept.
        event(context, event, params);
    }

    public static void event(Context context, String event, String param1, String value1) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(param1, value1);
        event(context, event, params);
    }

    public static void event(Context context, String event, String param1, String value1, String param2,
            String value2) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(param1, value1);
        params.put(param2, value2);
        event(context, event, params);
    }

    public static void event(Context context, String event, String param1, String value1, String param2,
            String value2, String param3, String value3) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(param1, value1);
        params.put(param2, value2);
        params.put(param3, value3);
        event(context, event, params);
    }

    public static void event(Context context, String event, String param1, String value1, String param2,
            String value2, String param3, String value3, String param4, String value4) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(param1, value1);
        params.put(param2, value2);
        params.put(param3, value3);
        params.put(param4, value4);
        event(context, event, params);
    }

    public static void event(Context context, String event, Map<String, String> params) {
        // Writes into the caller's map, so a map passed in must be mutable, and any User_Status
        // the caller supplied is overwritten.
        params.put("User_Status", DictionaryModel.instance(context).getCloud().isSubscriptionActive() ? "Subscribed"
                : "Free");
        if (FLURRY_ENABLED) {
            FlurryAgent.logEvent(event, params);
        }
        // The local log line is written even when sending to Flurry is disabled.
        Log.i(TAG, event + " " + paramsToString(params));
    }

    private static String paramsToString(Map<String, String> params) {
        // Capacity assumes about 28 characters per entry. The output is key=value pairs in the
        // map's iteration order, separated by single spaces, for example a=1 b=2, with no trailing
        // space.
        StringBuilder buffer = new StringBuilder(params.size() * 28);
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            buffer.append(entry.getKey());
            buffer.append('=').append(entry.getValue());
            if (it.hasNext()) {
                buffer.append(" ");
            }
        }
        return buffer.toString();
    }

    public static void event(Fragment fragment, String event) {
        // The fragment must be attached, because its activity supplies the context.
        event(fragment.getActivity(), event);
    }

    public static void event(Fragment fragment, String event, String param1, String value1) {
        event(fragment.getActivity(), event, param1, value1);
    }

    public static void event(Fragment fragment, String event, String param1, String value1, String param2,
            String value2) {
        event(fragment.getActivity(), event, param1, value1, param2, value2);
    }

    public static void error(String origin, String code, String message, Throwable error) {
        // Sent to Flurry whatever FLURRY_ENABLED says. Only the throwable's class name is kept, or
        // an empty string for null. For example, origin Sync with message timeout becomes Sync:
        // timeout.
        FlurryAgent.onError(code, origin + ": " + message, error == null ? "" : error.getClass().getName());
    }

}
