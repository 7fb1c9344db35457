/*
 * Runs a two-field translation screen between LANG_FIRST and LANG_SECOND. Tapping a direction
 * button puts "..." in the opposite field and posts a delayed Runnable on a main-thread Handler;
 * the Runnable builds a TranslationRequest and runs it as a TranslationAsyncTask. The task reports
 * back through the TranslationDelegate callbacks, and each callback replaces or clears the
 * placeholder and may show a toast, a dialog or an interstitial ad. When the coordinator is in web
 * translation mode, the local fields are hidden and a WebView loads the coordinator's URL instead.
 * Credit labels are refreshed after results, after purchases and on TranslationCreditsChanged
 * events from the EventBus, which is registered in onViewCreated and unregistered in
 * onDestroyView.
 */
package com.talravio.android.dictionary.activities.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.base.TextToSpeechRequest;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.VisualUtils;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.translation.TranslationAsyncTask;
import com.talravio.android.dictionary.translation.TranslationCoordinator;
import com.talravio.android.dictionary.translation.TranslationCreditsChanged;
import com.talravio.android.dictionary.translation.TranslationDelegate;
import com.talravio.android.dictionary.translation.TranslationEngine;
import com.talravio.android.dictionary.translation.TranslationPaymentCategory;
import com.talravio.android.dictionary.translation.TranslationRequest;
import com.talravio.android.dictionary.translation.TranslationResult;
import com.google.api.translate.Translate;
import com.belrelix.dictionary.cloud.Cloud;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * Fragment that acts as its own TranslationDelegate, so every async result comes back to this
 * instance and is applied to its views.
 */
public class TranslateFragment extends BaseFragment
	implements TranslationDelegate {

	static final String TAG = TranslateFragment.class.getSimpleName();

	private final static String LANG_FIRST = "en";
	private final static String LANG_SECOND = "pt";
	
	/**
	 * Debounce delay in ms. Each direction tap removes any pending forward or backward Runnable
	 * and reposts, so only the last tap within 1500 ms sends a request.
	 */
	private final static int TRANSLATE_API_DELAY = 1500; // ms
	/**
	 * Window in ms during which a speak tap made while a translation is pending still causes
	 * speech when the result arrives. For example, a tap at t=0 speaks a result that arrives at
	 * t=1800 but not one that arrives at t=2500.
	 */
	private final static int TTS_REQUEST_BACKDATING = 2000; // ms
	
	private Handler mGuiHandler;
	private Runnable mForwardTranslateTask;
	private Runnable mBackwardTranslateTask;

	private EditText mFirst;
	private EditText mSecond;
	
	private ImageButton mSynthFirst;
	private ImageButton mSynthSecond;
	
	private View localTranslationLayer;
	private WebView webView;
	/**
	 * URL last loaded into webView. It is compared with the coordinator's current URL to decide
	 * whether the page must be set up and loaded again.
	 */
	private String webTranslationUrl;
	/**
	 * Reset in onDestroyView so that a newly created view's WebView is configured again.
	 */
	private boolean webInitialized;
	
	private TextView remainingCreditLabel;
	private Button translateEnXx;
	private Button translateXxEn;
	private Cloud cloud;
	
	private TranslationCoordinator coordinator;
	/**
	 * Only the latest task is kept. translate cancels it before starting another one, and
	 * onDestroy cancels it.
	 */
	private AsyncTask<TranslationRequest, Void, TranslationResult> translationTask;
	
	/**
	 * Indexed by direction ordinal, so the order mFirst, mSecond is what
	 * destinationTextFieldForRequest relies on.
	 */
	private EditText[] textFields;

	/**
	 * Time and language of a speak tap that arrived while that language's field was still waiting
	 * for a translation. displayTranslationResult reads both.
	 */
	private long ttsRequestTime = 0;
	private String ttsRequestLang = null;
	
	/**
	 * Short name of the language whose field is waiting for a result. It is set when a translation
	 * is scheduled and cleared on a result or when that side's placeholder is cleared.
	 */
	private String translatingDestLang = null;
	
	/**
	 * Suppresses repeated failure toasts until a successful result resets it.
	 */
	private boolean translationErrorDisplayed = false;
	private boolean paidGoogleTranslateExecuted = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.translate, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The coordinator must be fetched before updateLayerVisibility and updateRemainingCredit
		// run below, because both of them dereference it.
		initTranslationTasks();
		initTranslateApi();
		coordinator = DictionaryModel.instance(getActivity()).getTranslationCoordinator();
		cloud = DictionaryModel.instance(getActivity()).getCloud();
		setHasOptionsMenu(true);
		
		mFirst = (EditText) view.findViewById(R.id.transtale_first);
		mSecond = (EditText) view.findViewById(R.id.transtale_second);
		
		textFields = new EditText[] {mFirst, mSecond};

		mFirst.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence str, int start, int before,
					int count) {
			}
		});

		// The direction buttons follow focus: only the focused field's button is shown.
		mFirst.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				updateTranslateButtonVisibilities();
			}
		});

		mSecond.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence str, int start, int before,
					int count) {
			}
		});

		mSecond.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				updateTranslateButtonVisibilities();
			}
		});

		VisualUtils.addClearButton(getActivity(), mFirst);
		VisualUtils.addClearButton(getActivity(), mSecond);

		mSynthFirst = (ImageButton) view.findViewById(R.id.synthesize_first);
		mSynthSecond = (ImageButton) view.findViewById(R.id.synthesize_second);

		mSynthFirst.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text;
				
				// If this field is still waiting for a translation, speech is deferred. The
				// language and time are recorded, and the result is spoken when it arrives.
				// Otherwise the field's current text is spoken at once.
				if(LANG_FIRST.equals(translatingDestLang)){
					ttsRequestLang = translatingDestLang;
					ttsRequestTime = System.currentTimeMillis();
				}else{
					text = mFirst.getText().toString();
					AnalyticUtils.event(getActivity(), "Translate_TTS");
					speak(new TextToSpeechRequest(LANG_FIRST, text, false));
				}
			}
		});

		mSynthSecond.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text;
				
				if(LANG_SECOND.equals(translatingDestLang)){
					ttsRequestLang = translatingDestLang;
					ttsRequestTime = System.currentTimeMillis();
				}else{
					text = mSecond.getText().toString();
					AnalyticUtils.event(getActivity(), "Translate_TTS");
					speak(new TextToSpeechRequest(LANG_SECOND, text, false));
				}
			}
		});
		
		localTranslationLayer = view.findViewById(R.id.local_translate);
		webView = (WebView)view.findViewById(R.id.webview);
		remainingCreditLabel = (TextView)view.findViewById(R.id.credit);
		// The layer and credit views have to be looked up first, because these calls use them.
		updateLayerVisibility();
		updateRemainingCredit();
		
		translateEnXx = (Button)view.findViewById(R.id.translate_enxx);
		translateEnXx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticUtils.event(getActivity(), "Translate", "Direction", "en-xx");
				updateForwardTranslation();
			}
		});

		translateXxEn = (Button)view.findViewById(R.id.translate_xxen);
		translateXxEn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticUtils.event(getActivity(), "Translate", "Direction", "xx-en");
				updateBackwardTranslation();
			}
		});
		
		// Registration lets onEventMainThread receive credit changes. It is balanced by the
		// unregister in onDestroyView.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		webInitialized = false;
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Focusing the first field makes its forward button the visible one.
		mFirst.requestFocus();
		updateTranslateButtonVisibilities();
		AnalyticUtils.event(getActivity(), "Translate_Tab");
		((MainActivity)getActivity()).initializeInterstitialAd();
	}

	/**
	 * Shows each direction button only while its source field has focus. Both buttons are hidden
	 * when neither field is focused.
	 */
	void updateTranslateButtonVisibilities() {
		translateEnXx.setVisibility(mFirst.isFocused() ? View.VISIBLE : View.GONE);
		translateXxEn.setVisibility(mSecond.isFocused() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroy() {
		if (translationTask != null) {
			translationTask.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
	 * Shows the credit label only when the engine requires Google credit. The "{1}" in the string
	 * template is replaced with the coordinator's remaining credit count.
	 */
	public void updateRemainingCredit() {
		TranslationEngine engine = coordinator.getTranslationEngine();
		boolean creditNeeded = engine.isGoogleCreditRequired();
		remainingCreditLabel.setVisibility(creditNeeded ? View.VISIBLE : View.GONE);
		
		if(creditNeeded){
			remainingCreditLabel.setText(getString(R.string.translation_remaining_credit).
					replace("{1}", Integer.toString(coordinator.remainingTranslationCredit())));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checked on every resume because the translation mode can be switched while the
		// fragment is off screen.
		updateLayerVisibility();
	}

	/**
	 * Swaps the local fields and the WebView according to the coordinator's mode, and configures
	 * and loads the web page when needed.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	void updateLayerVisibility() {
		boolean isWeb = coordinator.isUsingWebTranslation();
		localTranslationLayer.setVisibility(isWeb ? View.GONE : View.VISIBLE);
		webView.setVisibility(isWeb ? View.VISIBLE : View.GONE);
		// The page is reconfigured and reloaded only on the first web display for this view or
		// when the coordinator's URL has changed since the last load. Resuming with the same URL
		// keeps the current page.
		if (isWeb && (!webInitialized || !coordinator.getWebTranslationUrl().equals(webTranslationUrl))) {
			webInitialized = true;
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			// Loading the URL in the same view and returning true keeps navigation inside the
			// WebView instead of handing it to another app.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i(TAG, "Web View navigating to "+url);
					webView.loadUrl(url);
			        return true;
			    }
			});
			// Take focus on touch so the page's input fields can receive the keyboard
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                    case MotionEvent.ACTION_UP:
	                        if (!v.hasFocus()) {
	                            v.requestFocus();
	                        }
	                        break;
	                }
					// Returning false lets the WebView still process the touch itself.
					return false;
				}
			});
			webTranslationUrl = coordinator.getWebTranslationUrl();
			webView.loadUrl(webTranslationUrl);
		}
		// The credit text is refreshed only in local mode.
		if (!isWeb) {
			updateRemainingCredit();
		}
	}

    @Override
    public void onTtsAvailabilityChanged(String lang, boolean hasTts) {
        super.onTtsAvailabilityChanged(lang, hasTts);
        if (LANG_FIRST.equals(lang)) {
        	mSynthFirst.setEnabled(hasTts);
        }
        if (LANG_SECOND.equals(lang)) {
        	mSynthSecond.setEnabled(hasTts);
        }
    }

	
	/**
	 * Sets the referrer on the Translate library statically, before any request is made.
	 */
	protected void initTranslateApi() {
		Translate.setHttpReferrer("http://dictionary-vendor.example/");
	}

	/**
	 * Builds the dialog in code. Subscribers get a button to buy credits, and others get a button
	 * to the subscription screen. Both also get a switch-to-web button and a cancel button.
	 */
	private void displayOutOfCreditsDialog(TranslationRequest request) {
		boolean sub = coordinator.isSubscriptionActive();
		
		Context mContext = getActivity(); 
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(R.string.translation_out_of_credit_title);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(mContext);
		
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
		
		tv.setText(sub ? 
				R.string.translation_out_of_credit_message_subscriber :
				R.string.translation_out_of_credit_message_free);
		
		if (sub) {
			Button b1 = new Button(mContext);
			b1.setText(R.string.translation_out_of_credit_button_purchase);
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					purchaseCredits();
				}
			});
			ll.addView(b1);
		}else{
			Button b1 = new Button(mContext);
			b1.setText(R.string.translation_out_of_credit_button_premium);
			b1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					MainMenu.showSubscriptionScreen(getActivity(), "Credits_Prompt");
				}
			});
			ll.addView(b1);
		}
		
		Button b2 = new Button(mContext);
		b2.setText(R.string.translation_out_of_credit_button_web);
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticUtils.event(getActivity(), "Translation_OutOfCredits_SwitchToFree");
				dialog.dismiss();
				// Switching the mode and then calling updateLayerVisibility shows the WebView
				// right away.
				coordinator.switchToWebTranslation();
				updateLayerVisibility();
			}
		});
		ll.addView(b2);

		
		Button b4 = new Button(mContext);
		b4.setText(R.string.translation_out_of_credit_button_cancel);
		b4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b4);
		
		dialog.setContentView(ll);
		dialog.show();
	}
	
	void translate(TranslationRequest request, TranslationPaymentCategory paymentCategory) {
		// With empty text or in web mode no request is made. Only the "..." placeholder is
		// removed, so the field does not stay stuck on it.
		if (request.length() == 0 || coordinator.isUsingWebTranslation()) {
			clearProgressIndicator(request);
			return;
		}
		// Cancelling the previous task keeps a late result from an earlier request from
		// overwriting the field.
		if (translationTask != null) {
			translationTask.cancel(true);
		}
		translationTask = new TranslationAsyncTask(getActivity(), coordinator, this, paymentCategory).execute(request);
	}
	
	/**
	 * Shows at most one failure toast until succeeded resets translationErrorDisplayed.
	 */
	private void reportTranslationFailure(TranslationRequest request) {
		if (!translationErrorDisplayed) {
			translationErrorDisplayed = true;
			Toast.makeText(
					getActivity(),
					getResources().getString(R.string.translate_error),
					Toast.LENGTH_LONG).show();
		}
	}

	protected void clearProgressIndicator(TranslationRequest request) {
		EditText edit = destinationTextFieldForRequest(request);
		// The field is cleared only if it still holds the placeholder, so text typed meanwhile is
		// kept.
		if (edit.getText().toString().equals("...")) {
			edit.setText("");
		}
		// A speak tap on this side is no longer waiting for a result.
		if (request.direction.getDst().getShortName().equals(translatingDestLang)) {
			translatingDestLang = null;
		}
	}

	void displayTranslationResult(TranslationResult.Succeeded result) {
		// The pending destination is cleared first, so later speak taps on this side speak
		// immediately.
		translatingDestLang = null;
		TranslationRequest request = result.getRequest();
		EditText edit = destinationTextFieldForRequest(request);
		edit.setText(result.getText());
		
		String dest = request.direction.getDst().getShortName();
		// Speaks the result only if a deferred speak tap exists for this language and falls within
		// the window.
		if(dest.equals(ttsRequestLang) && (System.currentTimeMillis() - ttsRequestTime < TTS_REQUEST_BACKDATING)){
			speak(new TextToSpeechRequest(dest, result.getText(), false));
		}
	}

	// The result goes into the field opposite to the request's source field
	protected EditText destinationTextFieldForRequest(TranslationRequest request) {
		// Ordinal 0 writes to textFields[1] (mSecond), and ordinal 1 writes to textFields[0]
		// (mFirst).
		return textFields[1 - request.direction.getOrdinal()];
	}

	/**
	 * The Handler is bound to the thread that calls this method, which is onViewCreated's thread.
	 * Both Runnables read the field text when they run, not when they are posted.
	 */
	protected void initTranslationTasks() {
		mGuiHandler = new Handler();

		mForwardTranslateTask = new Runnable() {
			public void run() {
				translate(new TranslationRequest(mFirst.getText()
						.toString(), getDatabase()
						.getEnglishToForeignDirection()),
						TranslationPaymentCategory.NORMAL);
			}
		};

		mBackwardTranslateTask = new Runnable() {
			public void run() {
				translate(new TranslationRequest(mSecond
						.getText().toString(), getDatabase()
						.getForeignToEnglishDirection()),
						TranslationPaymentCategory.NORMAL);
			}
		};
	}

	void updateTranslation(String langFrom) {
		if (langFrom == LANG_FIRST) {
			updateForwardTranslation();
		} else {
			updateBackwardTranslation();
		}
	}

	private void updateForwardTranslation(){
		// The placeholder appears immediately. Both Runnables are removed so that an earlier tap
		// in the opposite direction cannot fire after this one.
		mSecond.setText("...");
		translatingDestLang = LANG_SECOND;
		mGuiHandler.removeCallbacks(mForwardTranslateTask);
		mGuiHandler.removeCallbacks(mBackwardTranslateTask);
		mGuiHandler.postDelayed(mForwardTranslateTask, TRANSLATE_API_DELAY);
	}

	private void updateBackwardTranslation(){
		// Mirror of updateForwardTranslation, with the first field as the destination.
		mFirst.setText("...");
		translatingDestLang = LANG_FIRST;
		mGuiHandler.removeCallbacks(mForwardTranslateTask);
		mGuiHandler.removeCallbacks(mBackwardTranslateTask);
		mGuiHandler.postDelayed(mBackwardTranslateTask, TRANSLATE_API_DELAY);
	}

	/**
	 * Builds a warning dialog whose "learn more" button opens the locale-adjusted help URL with
	 * ACTION_VIEW.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		String helpUrl = replaceLanguageAndRegion(getString(R.string.billing_help_url));
		Log.i(TAG, "Help URL: " + helpUrl);
		final Uri helpUri = Uri.parse(helpUrl);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(titleId)
		.setIcon(android.R.drawable.stat_sys_warning)
		.setMessage(messageId)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, null)
		.setNegativeButton(R.string.billing_learn_more, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
				startActivity(intent);
			}
		});
		return builder.create();
	}
	
	private String replaceLanguageAndRegion(String str) {
		// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	public void purchaseFailedToStart() {
		Dialog dialog = createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
		dialog.show();
	}

	public void purchaseSucceeded() {
		// The label is refreshed first so that the new balance is visible along with the toast.
		updateRemainingCredit();
		final int title = R.string.translation_purchase_succeeded;
		Toast.makeText(getActivity(), title, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the status message from a disabled result as a non-cancelable alert.
	 */
	void displayTranslationApiDisabledMessage(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.translation_disabled_title)
		.setIcon(android.R.drawable.stat_sys_warning)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, null);
		Dialog dialog = builder.create();
		dialog.show();
	}
	

	public void marketNotInitialized() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.billing_market_not_initialized_title)
		.setIcon(android.R.drawable.stat_sys_warning)
		.setMessage(R.string.billing_market_not_initialized_message)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, null);
		Dialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void succeeded(TranslationResult.Succeeded result) {
		// Resets the toast guard so that the next failure is reported again.
		translationErrorDisplayed = false;
		displayTranslationResult(result);
		updateRemainingCredit();
	}

	@Override
	public void failed(TranslationResult.Failed result) {
		// The placeholder is removed before the toast, so the field does not keep showing "...".
		clearProgressIndicator(result.getRequest());
		reportTranslationFailure(result.getRequest());
	}

	@Override
	public void disabled(TranslationResult.Disabled result) {
		// The error text comes from the result's status, not from a string resource.
		clearProgressIndicator(result.getRequest());
		displayTranslationApiDisabledMessage(result.getStatus().getErrorMessage());
	}

	@Override
	public void notEnoughCredits(TranslationResult.NotEnoughCredits result) {
		AnalyticUtils.event(getActivity(), "Translation_OutOfCredits");
		clearProgressIndicator(result.getRequest());
		displayOutOfCreditsDialog(result.getRequest());
	}

	@Override
	public void displayAd(TranslationResult.DisplayAd result) {
		AnalyticUtils.event(getActivity(), "Translation_OutOfCredits");
		// Clears the placeholder, shows an interstitial only while attached to an activity, adds
		// 500 credit and reissues the same request. The payment category records whether the ad
		// was shown. The field stays empty until the reissued request returns.
		clearProgressIndicator(result.getRequest());
		
		boolean adDisplayed = false;
		
		if(getActivity() != null){
			adDisplayed = ((MainActivity)getActivity()).showInterstitialAd();
		}
		
		coordinator.increaseTranslationCredit(500);
		translate(result.getRequest(), TranslationPaymentCategory.forAdDisplayed(adDisplayed));
	}

	@Override
	public void cancelled(TranslationResult.Cancelled result) {
		clearProgressIndicator(result.getRequest());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.translate_tab_menu, menu);
	}
	

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		boolean canPurchase = false;
		menu.findItem(R.id.action_buy_credits)
			.setVisible(canPurchase)
			.setEnabled(canPurchase);
	}
	
	/**
	 * The buy-credits item starts a purchase. Any other item goes to the superclass, and its
	 * return value is passed through.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_buy_credits: {
			purchaseCredits();
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Hands the credit purchase to the Cloud object together with the hosting activity.
	 */
	private void purchaseCredits() {
		cloud.purchaseTranslationCredits(getActivity(), 10002, "com.talravio.dictionary.google_translation_credits");
	}

	/**
	 * EventBus calls this on the main thread, so the label can be updated directly.
	 */
	public void onEventMainThread(TranslationCreditsChanged e) {
		updateRemainingCredit();
	}

	/**
	 * Only logs the request code and defers to the superclass handling.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Cloud", "TranslateFragment::onActivityResult requestCode="+requestCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
