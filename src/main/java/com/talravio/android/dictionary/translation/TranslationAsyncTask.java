package com.talravio.android.dictionary.translation;

import android.content.Context;
import android.os.AsyncTask;

import com.talravio.android.dictionary.AnalyticUtils;

/**
 * Runs one request through the coordinator off the main thread and hands the result to the
 * delegate on the main thread. A cancelled task reports Cancelled instead of its result.
 */
public class TranslationAsyncTask extends AsyncTask<TranslationRequest, Void, TranslationResult> {
	private final Context context;
	private final TranslationCoordinator coordinator;
	private final TranslationDelegate delegate;
	private final TranslationPaymentCategory paymentCategory;
	private volatile TranslationRequest request;

	public TranslationAsyncTask(Context context, TranslationCoordinator coordinator,
			TranslationDelegate delegate, TranslationPaymentCategory paymentCategory) {
		this.context = context;
		this.coordinator = coordinator;
		this.delegate = delegate;
		this.paymentCategory = paymentCategory;
	}

	@Override
	protected TranslationResult doInBackground(TranslationRequest... requests) {
		request = requests[0];
		return coordinator.translate(request, paymentCategory);
	}

	@Override
	protected void onPostExecute(TranslationResult result) {
		if (result instanceof TranslationResult.Succeeded && !paymentCategory.mayOfferAd()) {
			AnalyticUtils.event(context, "Translation_PaidByAd", "Category", paymentCategory.name());
		}
		result.deliverTo(delegate);
	}

	@Override
	protected void onCancelled(TranslationResult result) {
		// The request is unknown only when the task was cancelled before it started.
		if (request != null) {
			delegate.cancelled(new TranslationResult.Cancelled(request));
		}
	}
}
