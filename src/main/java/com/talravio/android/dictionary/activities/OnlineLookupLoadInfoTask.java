/*
 * Fetches, on a background thread, a JSON list of online lookup sources for one word and reports
 * it to a Delegate on the main thread. doInBackground fills the URL template, reads and parses the
 * response into OnlineLookupSource objects and stores them in the sources field, which the success
 * callback hands to sourcesLoaded. IO and JSON errors are rethrown unchecked, and
 * onFailedOnMainThread logs the Throwable it receives and calls sourceLoadFailed.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.talravio.android.dictionary.util.IOUtil;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.platform.Versions;
import com.belrelix.util.SaneAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineLookupLoadInfoTask extends SaneAsyncTask {
    /**
     * The {lang}, {word} and {ver} placeholders are filled in by doInBackground.
     */
    private static final String URL_TEMPLATE = "https://lookup.example/weblookup/{lang}/{word}.json?app=vlandroid&ver={ver}&apiver=1";
    public static final String TAG = OnlineLookupLoadInfoTask.class.getSimpleName();

    private List<OnlineLookupSource> sources;
    private final String word;

    public static interface Delegate {
        void sourcesLoaded(List<OnlineLookupSource> sources);
        void sourceLoadFailed();
    }

    private final Delegate delegate;
    public OnlineLookupLoadInfoTask(Context context, String word, Delegate delegate) {
        super(context);
        this.word = word;
        this.delegate = delegate;
    }

    @Override
    protected void doInBackground() {
        final String version = Versions.getVersion(getContext());
        // The language segment is fixed to "pt" for every word.
        final String lang = "pt";
        // Uri.encode percent-encodes the word so it can sit in a URL path, e.g. "bom dia" becomes
        // "bom%20dia".
        final String enc = Uri.encode(word);

        final String masterUrl = URL_TEMPLATE.replace("{lang}", lang).replace("{ver}", version).replace("{word}", enc);

        final List<OnlineLookupSource> sources = new ArrayList<OnlineLookupSource>();
        try {
            // A leading byte-order mark and surrounding whitespace are removed before parsing,
            // since JSONObject expects the text to start with '{'.
            String json = StringUtil.stripUnicodeBOM(IOUtil.readUrlAsString(masterUrl)).trim();
            Log.i(TAG, "Loaded JSON for " + word + ": " + json);
            JSONObject jo = new JSONObject(json);

            // Each entry must have "id", "url" and "title" strings; getString throws on a missing
            // key, failing the whole load; "title" becomes the source's label.
            JSONArray array = jo.getJSONArray("targets");
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);

                String id = entry.getString("id");
                String url = entry.getString("url");
                String label = entry.getString("title");

                OnlineLookupSource source = new OnlineLookupSource(id, label, url);
                sources.add(source);
            }

            // The field is assigned only after every entry parsed, so a partly built list never
            // reaches the delegate.
            this.sources = sources;

        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onSucceededOnMainThread() {
        delegate.sourcesLoaded(sources);
    }

    @Override
    protected void onFailedOnMainThread(Throwable error) {
        Log.i(TAG, "Failed to load JSON because of " + error.getClass().getName() + ": " + error.getMessage());
        error.printStackTrace();
        delegate.sourceLoadFailed();
    }
}
