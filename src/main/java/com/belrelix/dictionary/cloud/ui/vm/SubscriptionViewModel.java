/*
 * Turns Cloud's account and subscription state into texts for the subscription screen and starts
 * the subscription purchase.
 */
package com.belrelix.dictionary.cloud.ui.vm;

import android.app.Activity;
import android.content.Context;

import com.belrelix.dictionary.cloud.Cloud;
import com.talravio.android.dictionary.R;

/**
 * What the subscription screen shows of the cloud account, and its subscribe action.
 */
public class SubscriptionViewModel
{
	/**
	 * Passed with the purchase flow to identify its request in the activity.
	 */
	private static final int SUBSCRIPTION_REQUEST_CODE = 10001;

	private final Context context;
	private final Cloud cloud;

	public SubscriptionViewModel(Context context, Cloud cloud)
	{
		this.context = context;
		this.cloud = cloud;
	}

	public String getAccountText()
	{
		String email = cloud.getEmail();
		return email != null
			? context.getString(R.string.cloud_subscription_connected_as, email)
			: context.getString(R.string.cloud_subscription_not_connected);
	}

	public String getSubscriptionText()
	{
		// Active counts either the server flag or a store purchase.
		return context.getString(cloud.isSubscriptionActive()
			? R.string.cloud_subscription_active
			: R.string.cloud_subscription_inactive);
	}

	public boolean canSubscribe()
	{
		// Subscribing is offered only while no subscription is active.
		return !cloud.isSubscriptionActive();
	}

	/**
	 * Returns whether the store purchase started.
	 */
	public boolean subscribe(Activity activity)
	{
		return cloud.purchaseSubscription(activity, SUBSCRIPTION_REQUEST_CODE);
	}
}
