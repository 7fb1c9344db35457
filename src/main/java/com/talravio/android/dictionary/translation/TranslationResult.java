/*
 * Models each outcome of a translation request as its own subclass, and each subclass holds the
 * request that produced it. Success also holds the translated text, and a refusal holds the
 * service's status. Callers pass a result to deliverTo, which calls the one delegate method that
 * matches the subclass, so handlers need no instanceof checks. Constructors and deliverTo are
 * package-private, so only code in this package can create or dispatch results.
 */
package com.talravio.android.dictionary.translation;

/**
 * Outcome of one TranslationRequest. Each kind hands itself to the matching TranslationDelegate
 * method.
 */
public abstract class TranslationResult {
	/**
	 * Kept so that every handler can tell which request the outcome belongs to, for example to
	 * retry it.
	 */
	private final TranslationRequest request;

	TranslationResult(TranslationRequest request) {
		this.request = request;
	}

	public TranslationRequest getRequest() {
		return request;
	}

	/**
	 * Each subclass calls exactly one delegate method with itself, giving the delegate the precise
	 * subtype.
	 */
	abstract void deliverTo(TranslationDelegate delegate);

	public static class Succeeded extends TranslationResult {
		private final String text;

		Succeeded(TranslationRequest request, String text) {
			super(request);
			this.text = text;
		}

		public String getText() {
			return text;
		}

		@Override
		void deliverTo(TranslationDelegate delegate) {
			delegate.succeeded(this);
		}
	}

	public static class Failed extends TranslationResult {
		Failed(TranslationRequest request) {
			super(request);
		}

		@Override
		void deliverTo(TranslationDelegate delegate) {
			delegate.failed(this);
		}
	}

	/**
	 * The translation service refuses to serve the application.
	 */
	public static class Disabled extends TranslationResult {
		/**
		 * Holds the message of the service's refusal, which may be null if the exception carried
		 * none.
		 */
		private final Status status;

		Disabled(TranslationRequest request, Status status) {
			super(request);
			this.status = status;
		}

		public Status getStatus() {
			return status;
		}

		@Override
		void deliverTo(TranslationDelegate delegate) {
			delegate.disabled(this);
		}
	}

	public static class NotEnoughCredits extends TranslationResult {
		NotEnoughCredits(TranslationRequest request) {
			super(request);
		}

		@Override
		void deliverTo(TranslationDelegate delegate) {
			delegate.notEnoughCredits(this);
		}
	}

	/**
	 * Out of credit, but an interstitial ad would pay for the request.
	 */
	public static class DisplayAd extends TranslationResult {
		DisplayAd(TranslationRequest request) {
			super(request);
		}

		@Override
		void deliverTo(TranslationDelegate delegate) {
			delegate.displayAd(this);
		}
	}

	public static class Cancelled extends TranslationResult {
		Cancelled(TranslationRequest request) {
			super(request);
		}

		@Override
		void deliverTo(TranslationDelegate delegate) {
			delegate.cancelled(this);
		}
	}

	/**
	 * What the service said when it refused a request.
	 */
	public static class Status {
		private final String errorMessage;

		Status(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}
}
