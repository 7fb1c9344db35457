/*
 * Builds HTTPS requests to a cloud API under "/api/v1" on the configured host, sends them through
 * one shared Apache HttpClient, and turns each reply into a JSONObject or a CloudApiFailure.
 * perform lets a CloudRequest add its own path and build the request on top of the base URI, while
 * sendImprovementSuggestion builds a form POST itself. Both end in execute, which reads the body,
 * logs it and treats any reply carrying an "error" key as a failure. Query strings carry the API
 * key and token, so URLs are logged through withoutQuery.
 */
package com.belrelix.dictionary.cloud.server;

import android.net.Uri;
import android.util.Log;

import com.talravio.dictionary.model.Language;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {

    private static final String TAG = "CloudServer";

    private final String host;
    private final String apiKey;

    private HttpClient client;

    public CloudServer(String host, String apiKey) {
        this.host = host;
        this.apiKey = apiKey;
        this.client = new DefaultHttpClient();
        // Registers TlsSocketFactory for the "https" scheme on port 443, so every request made by
        // this client's connection manager on that scheme goes through it.
        client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", 443, new TlsSocketFactory()));
    }

    public JSONObject perform(final CloudRequest request) throws CloudApiFailure {
        Uri.Builder uriBuilder = new Uri.Builder().scheme("https").encodedAuthority(host).appendPath("api").appendPath("v1");
        uriBuilder.appendQueryParameter("apikey", apiKey);
        HttpRequestBase httpRequest = request.createHttpRequest(uriBuilder);
        return execute(httpRequest);
    }

    /**
     * Success or failure is decided by the body alone; the status code is only logged, so a JSON
     * body without an "error" key is returned whatever the code.
     */
    JSONObject execute(final HttpRequestBase httpRequest) throws CloudApiFailure {
        final int statusCode;
        final String body;
        try {
            Log.i(TAG, "Accessing cloud API at " + withoutQuery(httpRequest.getURI()));
            HttpResponse response = client.execute(httpRequest);
            body = EntityUtils.toString(response.getEntity());
            statusCode = response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            Log.e(TAG, "Failed to connect to the server", e);
            // Aborting releases the connection instead of leaving it tied to a response that was
            // never fully read.
            httpRequest.abort();
            throw new CloudApiFailure(e);
        }

        Log.i(TAG, "API response code = " + statusCode + ", body: " + body);

        try {
            JSONObject json = new JSONObject(body);
            // With a null fallback, only an absent "error" key gives null; any present key makes
            // the reply a failure, with the message defaulting to "" when missing.
            String errorCode = json.optString("error", null);
            if (errorCode != null) {
                String message = json.optString("message");
                throw new CloudApiFailure(errorCode, message);
            }
            return json;
        } catch (JSONException e) {
            Log.e(TAG, "Not a valid JSON response", e);
            throw new CloudApiFailure(e);
        }
    }

    public void sendImprovementSuggestion(Language sourceLanguage, Language destinationLanguage, String word,
            String text, String token) throws CloudApiFailure {
        Log.i(TAG, "sendImprovementSuggestion: begin encoding '" + word + "'");
        Uri.Builder uriBuilder = new Uri.Builder().scheme("https").encodedAuthority(host).appendPath("api").appendPath("v1");
        uriBuilder.appendPath("articles");
        // The short names are appended exactly as given; the word is escaped as one segment.
        uriBuilder.appendEncodedPath(sourceLanguage.getShortName());
        uriBuilder.appendEncodedPath(destinationLanguage.getShortName());
        uriBuilder.appendPath(word);
        uriBuilder.appendPath("suggestions");
        // Logged before the query parameters are added, so the key and token are not in this line.
        Log.i(TAG, "sendImprovementSuggestion: URL = " + uriBuilder.build());
        uriBuilder.appendQueryParameter("apikey", apiKey);
        uriBuilder.appendQueryParameter("platform", "android");
        // A null token is sent as an empty value, so the parameter is always present.
        uriBuilder.appendQueryParameter("token", token != null ? token : "");
        Log.i(TAG, "sendImprovementSuggestion: URL' = " + withoutQuery(uriBuilder.build()));

        // Spaces in the encoded path segments are escaped by hand.
        String href = uriBuilder.build().toString().replaceAll(" ", "%20");
        Log.i(TAG, "sendImprovementSuggestion: URL'' = " + withoutQuery(href));
        HttpPost post = new HttpPost(href);

        // The form body has one field, "message"; through add, a null text is sent as the literal
        // "null".
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        add(formparams, "message", text);
        try {
            post.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch is not expected to
            // run.
            throw new RuntimeException(e);
        }

        // The parsed reply is discarded; only a CloudApiFailure tells the caller anything.
        execute(post);
    }

    /**
     * String.valueOf turns null into "null" and any other object into its toString text.
     */
    protected static void add(List<NameValuePair> nameValuePairs, String name, Object value) {
        nameValuePairs.add(new BasicNameValuePair(name, String.valueOf(value)));
    }

    // Keeps the API key and token out of the log.
    private static String withoutQuery(Object uri) {
        String s = String.valueOf(uri);
        int q = s.indexOf('?');
        return q >= 0 ? s.substring(0, q) : s;
    }
}
