/*
 * Keeps the device's cloud account in the "cloud" preferences and reaches the server through
 * CloudServer requests and the store through Billing. Connecting takes two calls:
 * connectDeviceSync stores a pending email, and confirmDeviceSync sends it with the PIN and stores
 * email, token and subscription flag. startSync sends outgoing own words with the last seen server
 * version id, parses the reply on a background thread, and saves the incoming words and the new id
 * on the main thread. Every change to the subscription state ends in subscriptionChanged, which
 * updates ad hiding.
 */
package com.belrelix.dictionary.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.dictionary.cloud.server.CloudRequest;
import com.belrelix.dictionary.cloud.server.CloudServer;
import com.belrelix.dictionary.cloud.server.CloudSyncResult;
import com.belrelix.dictionary.cloud.server.HttpVerb;
import com.belrelix.util.SaneAsyncTask;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.main.TranslateFragment;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.billing.Billing;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's cloud account: connection (email, device token), the server subscription state, the
 * sync of own words and the store purchases. The state is kept in the "cloud" preferences.
 */
public class Cloud
{
	private static final String TAG = "Cloud";

	private static final String HOST = "cloud.example";
	private static final String API_KEY = "dictionary-android";
	/**
	 * The same SKU is launched for purchase and checked with isPurchased.
	 */
	private static final String SUBSCRIPTION_SKU = "com.talravio.dictionary.cloud_subscription";

	private static final String KEY_EMAIL = "email";
	private static final String KEY_PENDING_EMAIL = "pending_email";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_SERVER_SUBSCRIPTION_ACTIVE = "server_subscription_active";
	/**
	 * Highest server version id applied so far, sent as "since" on each sync and reset to 0 when a
	 * device is confirmed.
	 */
	private static final String KEY_MAX_SERVER_VERSION_ID = "max_server_version_id";

	private final Context context;
	private final AndroidDatabase database;
	private final SharedPreferences preferences;
	private final CloudServer server;
	private final Billing billing;

	public Cloud(Context context, AndroidDatabase database)
	{
		this.context = context;
		this.database = database;
		this.preferences = context.getSharedPreferences("cloud", Context.MODE_PRIVATE);
		this.server = new CloudServer(HOST, API_KEY);
		this.billing = new Billing(context);
	}

	/**
	 * The email of the connected account, or null when the device is not connected.
	 */
	public String getEmail()
	{
		return preferences.getString(KEY_EMAIL, null);
	}

	public boolean isServerSubscriptionActive()
	{
		return preferences.getBoolean(KEY_SERVER_SUBSCRIPTION_ACTIVE, false);
	}

	/**
	 * Either the server's flag or a store purchase on this device makes the subscription active.
	 */
	public boolean isSubscriptionActive()
	{
		return isServerSubscriptionActive() || billing.isPurchased(SUBSCRIPTION_SKU);
	}

	/**
	 * Subscribers see no ads.
	 */
	private void subscriptionChanged()
	{
		// Called after each change to the server flag, so the ad setting follows it.
		DictionaryModel.instance(context).setHideAds(isSubscriptionActive());
	}

	/**
	 * Needs both a connected account and the store purchase.
	 */
	public boolean isSubscriptionIapPurchasedWithCurrentAccount()
	{
		return getEmail() != null && billing.isPurchased(SUBSCRIPTION_SKU);
	}

	/**
	 * Asks the server to send a PIN for the email; confirmDeviceSync then completes the connection.
	 */
	public void connectDeviceSync(String email, AtomicBoolean cancellable) throws CloudApiFailure
	{
		// A failing request throws before anything is stored; a cancelled call stores no pending
		// email even when the server answered.
		server.perform(new ConnectDeviceRequest(email));
		if (!cancellable.get())
		{
			preferences.edit().putString(KEY_PENDING_EMAIL, email).commit();
		}
	}

	public void confirmDeviceSync(String pin, IConfirmDeviceUI ui, AtomicBoolean cancellable) throws CloudApiFailure
	{
		// Null when connectDeviceSync never stored an email.
		String email = preferences.getString(KEY_PENDING_EMAIL, null);
		JSONObject reply = server.perform(new ConfirmDeviceRequest(email, pin));
		// A cancelled confirmation stores nothing, even though the server has already confirmed.
		if (cancellable.get())
		{
			return;
		}
		// optString and optBoolean give "" and false when the reply lacks a field; commit writes
		// synchronously before the ad state is updated.
		preferences.edit()
			.putString(KEY_EMAIL, email)
			.putString(KEY_TOKEN, reply.optString("token"))
			.putBoolean(KEY_SERVER_SUBSCRIPTION_ACTIVE, reply.optBoolean("subscriptionActive"))
			.putInt(KEY_MAX_SERVER_VERSION_ID, 0)
			.remove(KEY_PENDING_EMAIL)
			.commit();
		subscriptionChanged();
		String welcomeMessage = reply.optString("welcomeMessage");
		// An empty or missing welcome message shows nothing.
		if (welcomeMessage.length() > 0)
		{
			ui.displayWelcomeMessage(welcomeMessage);
		}
	}

	/**
	 * Sends the own words and applies the server's newer ones, in the background; the outcome is
	 * shown as a toast. Call on the main thread.
	 */
	public void startSync(String openedFrom)
	{
		AnalyticUtils.event(context, "Cloud_Sync", "From", openedFrom);
		final JSONArray outgoing = new JSONArray();
		try
		{
			// Outgoing words are read on the calling thread; only the network call and parsing run
			// in the background.
			for (TranslationArticle article : database.getUserDictionary().fetchOutgoingArticles())
			{
				outgoing.put(new JSONObject()
					.put("word", article.getWord())
					.put("src", article.getDirection().getSrc().getShortName())
					.put("dst", article.getDirection().getDst().getShortName())
					.put("data", TranslationUtil.getParsableText(article))
					.put("cvid", article.getMetadata().getClientVersionId())
					.put("updateTime", article.getMetadata().getUpdateTime()));
			}
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
		// Not being connected sends an empty token.
		final SyncRequest request = new SyncRequest(preferences.getString(KEY_TOKEN, ""),
			preferences.getInt(KEY_MAX_SERVER_VERSION_ID, 0), outgoing.toString());

		new SaneAsyncTask(context)
		{
			private final List<TranslationArticle> incoming = new ArrayList<TranslationArticle>();
			// Starts from the sent value, so the stored id never goes down.
			private int maxServerVersionId = request.since;
			private boolean subscriptionActive;

			@Override
			protected void doInBackground()
			{
				try
				{
					JSONObject reply = server.perform(request);
					subscriptionActive = reply.optBoolean("subscriptionActive");
					JSONArray articles = reply.getJSONArray("articles");
					for (int i = 0; i < articles.length(); i++)
					{
						JSONObject json = articles.getJSONObject(i);
						int svid = json.getInt("svid");
						// The maximum counts every returned article, including those skipped below
						// for an unknown direction.
						maxServerVersionId = Math.max(maxServerVersionId, svid);
						Direction direction = Direction.from(database, Language.from(json.getString("src")));
						if (direction != null)
						{
							// Missing cvid or updateTime become 0.
							ArticleMetadata metadata = new ArticleMetadata("", svid, json.optInt("cvid"), json.optInt("updateTime"));
							incoming.add(ParsedTranslationArticle.parse(
								new BasicWord(json.getString("word"), direction.getSrc(), direction.getDst()),
								metadata, direction, json.getString("data")));
						}
					}
				}
				catch (CloudApiFailure e)
				{
					// setError makes the task fail; SaneAsyncTask also catches anything else
					// thrown here.
					setError(e);
				}
				catch (JSONException e)
				{
					setError(e);
				}
			}

			@Override
			protected void onSucceededOnMainThread()
			{
				try
				{
					// Saving comes before the preferences update, so a failed save leaves the
					// version id unchanged and the next sync asks with the old one.
					UpdateStatistics statistics = database.getUserDictionary().updateCloudArticles(incoming);
					preferences.edit()
						.putInt(KEY_MAX_SERVER_VERSION_ID, maxServerVersionId)
						.putBoolean(KEY_SERVER_SUBSCRIPTION_ACTIVE, subscriptionActive)
						.commit();
					subscriptionChanged();
					Toast.makeText(context, context.getString(R.string.cloud_sync_finished,
						statistics.getUpdated(), statistics.getTotal()), Toast.LENGTH_SHORT).show();
				}
				catch (UserDatabaseSavingFailed e)
				{
					// A save failure is not a CloudApiFailure, so it is only logged and shown as
					// the failure toast.
					onFailedOnMainThread(e);
				}
			}

			@Override
			protected void onFailedOnMainThread(Throwable error)
			{
				Log.e(TAG, "Sync failed", error);
				if (error instanceof CloudApiFailure)
				{
					CloudApiFailure failure = (CloudApiFailure) error;
					// An inactive subscription clears only the server flag; an invalid token
					// disconnects the device but keeps the version id.
					if (failure.is(CloudSyncResult.SUBSCRIPTION_INACTIVE))
					{
						preferences.edit().putBoolean(KEY_SERVER_SUBSCRIPTION_ACTIVE, false).commit();
					}
					else if (failure.is(CloudSyncResult.INVALID_TOKEN))
					{
						preferences.edit().remove(KEY_EMAIL).remove(KEY_TOKEN).remove(KEY_SERVER_SUBSCRIPTION_ACTIVE).commit();
					}
					subscriptionChanged();
				}
				Toast.makeText(context, R.string.cloud_sync_failed, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	public void sendImprovementSuggestion(Article article, String message) throws CloudApiFailure
	{
		// A device that is not connected sends a null token.
		server.sendImprovementSuggestion(article.getSourceLanguage(), article.getDestinationLanguage(),
			article.getWord(), message, preferences.getString(KEY_TOKEN, null));
	}

	/**
	 * Starts the store purchase of translation credits; when it cannot start, the translate tab
	 * showing in the activity is told.
	 */
	public void purchaseTranslationCredits(Activity activity, int requestCode, String sku)
	{
		AnalyticUtils.event(context, "Translation_PurchaseCredits");
		if (!billing.launchPurchaseFlow(activity, sku, requestCode))
		{
			// The activity must be a FragmentActivity; every TranslateFragment among its fragments
			// is told.
			for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
			{
				if (fragment instanceof TranslateFragment)
				{
					((TranslateFragment) fragment).purchaseFailedToStart();
				}
			}
		}
	}

	/**
	 * Starts the store purchase of the subscription; returns whether it started.
	 */
	public boolean purchaseSubscription(Activity activity, int requestCode)
	{
		AnalyticUtils.event(context, "Cloud_PurchaseSubscription");
		return billing.launchPurchaseFlow(activity, SUBSCRIPTION_SKU, requestCode);
	}

	/**
	 * POST to devices/connect with the email only.
	 */
	private static class ConnectDeviceRequest extends CloudRequest
	{
		private final String email;

		ConnectDeviceRequest(String email)
		{
			this.email = email;
		}

		@Override
		public HttpVerb getVerb()
		{
			return HttpVerb.POST;
		}

		@Override
		public String getRelativeUrl()
		{
			return "devices/connect";
		}

		@Override
		protected void configurePostParameters(List<NameValuePair> params)
		{
			add(params, "email", email);
		}
	}

	/**
	 * POST to devices/confirm with email, PIN and a fixed platform value.
	 */
	private static class ConfirmDeviceRequest extends CloudRequest
	{
		private final String email;
		private final String pin;

		ConfirmDeviceRequest(String email, String pin)
		{
			this.email = email;
			this.pin = pin;
		}

		@Override
		public HttpVerb getVerb()
		{
			return HttpVerb.POST;
		}

		@Override
		public String getRelativeUrl()
		{
			return "devices/confirm";
		}

		@Override
		protected void configurePostParameters(List<NameValuePair> params)
		{
			add(params, "email", email);
			add(params, "pin", pin);
			add(params, "platform", "android");
		}
	}

	/**
	 * Token and since go as query parameters and the articles JSON as a POST parameter; since is
	 * package-visible for startSync's task.
	 */
	private static class SyncRequest extends CloudRequest
	{
		private final String token;
		final int since;
		private final String articles;

		SyncRequest(String token, int since, String articles)
		{
			this.token = token;
			this.since = since;
			this.articles = articles;
		}

		@Override
		public HttpVerb getVerb()
		{
			return HttpVerb.POST;
		}

		@Override
		public String getRelativeUrl()
		{
			return "sync";
		}

		@Override
		protected void configureGetParameters(List<NameValuePair> params)
		{
			add(params, "token", token);
			add(params, "since", since);
		}

		@Override
		protected void configurePostParameters(List<NameValuePair> params)
		{
			add(params, "articles", articles);
		}
	}
}
