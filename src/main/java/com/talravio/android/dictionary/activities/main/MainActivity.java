/*
 * Hosts a navigation drawer with five items, each owning one reusable fragment shown in the
 * content frame; when the layout also has a detail frame, the master fragment chooses what fills
 * it. selectItem swaps the fragments in one transaction, runs it at once, then updatePaneLayout
 * sets the title and hides an empty detail pane; the back-stack listener and
 * showFragmentInDetailPane call updatePaneLayout too. A banner is added or removed to match the
 * model's isShowingAds, rechecked on each AdStateChanged event, while an interstitial is created
 * lazily and reloaded after each dismissal. On early runs the drawer is opened once by code to
 * show it exists, and a real user opening is remembered in preferences so this stops.
 */
package com.talravio.android.dictionary.activities.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.BelreLixAdUtils;
import com.talravio.android.dictionary.activities.ILookupWordFragmentHost;
import com.talravio.android.dictionary.activities.util.ActivityTracker;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.activities.util.RealMenuItemAdapter;
import com.talravio.android.dictionary.model.AdStateChanged;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.billing.util.ActivityResultEvent;
import com.talravio.dictionary.model.platform.Versions;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.belrelix.util.android.DialogUtil;
import com.belrelix.util.android.IMasterDetailActivity;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

import de.greenrobot.event.EventBus;

public class MainActivity extends SherlockFragmentActivity implements
		IMasterDetailActivity, AdListener, ILookupWordFragmentHost {
	public static final int RC_PURCHASE = 10002;
	private static final String TAG = MainActivity.class.getSimpleName();
	private DictionaryModel rootModel;
	private ViewGroup mainLayout;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ViewGroup detailPane;
	private DrawerItem[] drawerItems;
	private ActionBarDrawerToggle drawerToggle;
	private SharedPreferences preferences;
	/**
	 * True once the intro drawer opening is scheduled or the activity was recreated from saved
	 * state, so the intro runs at most once per activity instance.
	 */
	private boolean introductoryOpenDrawerPerformed;
	private AdView adView;
	private InterstitialAd interstitialAd;
    /**
     * Time in milliseconds of the intro openDrawer call; 0 means the drawer was never opened by
     * code, which onDrawerOpened treats as a user opening.
     */
    private long programmaticDrawerOpeningTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_main);
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		rootModel = DictionaryModel.instance(this);

		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);


		mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
		detailPane = (ViewGroup) findViewById(R.id.detail_frame);
		// The detail frame exists only in layouts that declare it; a single-pane layout locks the
		// screen to portrait.
		if (!isDetailPaneAvailable()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		drawerList = (ListView) findViewById(R.id.left_drawer);

		// Each array index must equal the list position, because selectItem() indexes this array
		// by the clicked position. Every item holds one fragment instance, reused on each
		// selection and matched by class in findDrawerItemByFragment().
		drawerItems = new DrawerItem[] {
				new DrawerItem(this, 0, R.string.tab_lookup,
						R.drawable.ic_tab_lookup, new LookupFragment()),

				new DrawerItem(this, 1, R.string.tab_phrases,
						R.drawable.ic_tab_phrases,
						new PhrasebookCategoriesFragment()),

				new DrawerItem(this, 2, R.string.tab_conjugate,
						R.drawable.ic_tab_conjugate, new ConjugateFragment()),

				new DrawerItem(this, 3, R.string.tab_quiz,
						R.drawable.ic_tab_quiz, new QuizFragment()),

				new DrawerItem(this, 4, R.string.tab_translate,
						R.drawable.ic_tab_translate, new TranslateFragment()), };

		drawerList.setAdapter(new ArrayAdapter<DrawerItem>(this,
				R.layout.drawer_list_item, drawerItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled row views are reused and only inflated when the list has none to offer.
				View view = convertView;
				if (view == null) {
					view = getLayoutInflater().inflate(
							R.layout.drawer_list_item, parent, false);
				}

				TextView textView = (TextView) view
						.findViewById(android.R.id.text1);
				ImageView imageView = (ImageView) view
						.findViewById(android.R.id.icon1);

				DrawerItem item = getItem(position);
				textView.setText(item.getTitle());
				imageView.setImageDrawable(item.getIcon());

				return view;
			}
		});
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem(position, NavigationType.USER);
			}
		});

		// Single choice mode lets setItemChecked in selectItem highlight the current section.
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Popping the back stack brings back earlier fragments, so the title and detail-pane
		// visibility must be recomputed from whatever fragments are now attached.
		getSupportFragmentManager()
				.addOnBackStackChangedListener(
						new FragmentManager.OnBackStackChangedListener() {
							@Override
							public void onBackStackChanged() {
								MainActivity.this.updatePaneLayout();
							}
						});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		drawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				Log.i(TAG, "onDrawerClosed");
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
                long now = System.currentTimeMillis();
                // An opening shortly after the intro openDrawer() call is
                // considered programmatic rather than a user action.
                if (programmaticDrawerOpeningTime != 0 && now - programmaticDrawerOpeningTime <= 1000) {
                    Log.i(TAG, "onDrawerOpened (programmatically)");
                }
                else {
                    Log.i(TAG, "onDrawerOpened (caused by the user)");
                    // Once recorded, introduceUserToDrawer no longer schedules the intro opening,
                    // even in a new activity.
                    userHasOpenedDrawer();
                }

                workaroundFor60309();

                supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);

		updateAdState();

		EventBus.getDefault().register(this);

		// A non-null bundle means the activity is being recreated, so the intro is skipped for it.
		if (savedInstanceState != null) {
			// To avoid displaying the tutorial every time the activity is
			// re-created, we remember that the tutorial was performed.
			this.introductoryOpenDrawerPerformed = true;
		}
	}

    void userHasOpenedDrawer() {
        // commit() writes the flag synchronously before returning.
        preferences.edit().putBoolean("user_knows_how_to_open_drawer", true).commit();
    }

    // Clears focus from the master fragment's view when the drawer opens.
    private void workaroundFor60309() {
		Fragment masterFragment = getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		if (masterFragment != null) {
			View masterView = masterFragment.getView();
			if (masterView != null) {
				masterView.clearFocus();
			}
		}
	}

	@Override
	protected void onResume() {
		ActivityTracker.resumed(this);
		super.onResume();
		// Content is ensured first so updatePaneLayout can take the title from the attached master
		// fragment; the intro comes last.
		showInitialMasterFragment();
		updatePaneLayout();
		introduceUserToDrawer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.paused(this);
	}

	private void introduceUserToDrawer() {
		// Both conditions must hold: not yet done for this instance, and the user has never opened
		// the drawer themselves.
		if (!introductoryOpenDrawerPerformed
				&& !preferences.getBoolean(
                "user_knows_how_to_open_drawer", false)) {
			// Set before posting, so a second onResume before the runnable fires does not schedule
			// another opening.
			introductoryOpenDrawerPerformed = true;
			// The opening runs 100 ms later through the list view's message queue, on the UI
			// thread.
			drawerList.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "Intro openDrawer: start");
                    programmaticDrawerOpeningTime = System.currentTimeMillis();
                    drawerLayout.openDrawer(Gravity.LEFT);
					Log.i(TAG, "Intro openDrawer: done");
                }
			}, 100);

		}
	}

	private void showInitialMasterFragment() {
		Fragment masterFragment = getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		// Only an empty content frame triggers the default section; after recreation the fragment
		// manager has restored the previous fragment, so the user's section is kept.
		if (masterFragment == null) {
			selectItem(0, NavigationType.AUTOMATIC);
		}
	}

	/**
	 * EventBus delivers this handler on the main thread, as the method name requests, so views can
	 * be changed directly.
	 */
	public void onEventMainThread(AdStateChanged event) {
		updateAdState();
	}

	/**
	 * Makes the banner match the model: creates one only when ads are on and none exists, destroys
	 * it only when ads are off and one exists; the other two cases do nothing, so repeated calls
	 * are harmless.
	 */
	void updateAdState() {
		boolean adShown = rootModel.isShowingAds();
		if (adShown && adView == null) {
			adView = new AdView(this, AdSize.SMART_BANNER,
					Versions.ADMOB_AD_UNIT_ID);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			adView.setLayoutParams(params);
			// The banner is appended as the last child of mainLayout.
			mainLayout.addView(adView);
			adView.loadAd(BelreLixAdUtils.createAdRequest());
			adView.setAdListener(new AdListener() {
				@Override
				public void onReceiveAd(Ad ad) {
					Log.i(TAG, "AdMob received.");
				}

				@Override
				public void onPresentScreen(Ad ad) {
				}

				@Override
				public void onLeaveApplication(Ad ad) {
				}

				@Override
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
					Log.e(TAG, "Error displaying AdMob ad: " + errorCode.toString());
				}

				@Override
				public void onDismissScreen(Ad ad) {
				}
			});
		} else if (!adShown && adView != null) {
			// The view is destroyed, detached and cleared, so a later switch back on builds a
			// fresh banner.
			adView.destroy();
			mainLayout.removeView(adView);
			adView = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticUtils.onStart(this);

		// At most one dialog per start: the what's-new screen wins and is marked read; otherwise
		// the one-time premium teaser may appear, keyed by "premium_teaser_alert_done".
		if (new Preferences(this).needsToShowWhatsNew()) {
			new Preferences(this).didReadWhatsNew();
			MainMenu.showWhatsNewScreen(this, null);
		} else {
			int textId = R.string.premium_teaser_alert_text;
			// Portuguese as second language gets its own teaser text.
			if (Versions.LANG_SECOND.equals("pt")) {
				textId = R.string.premium_teaser_alert_text_pt;
			}
			// The {APPNAME} placeholder in the teaser text is replaced with the app's general
			// name.
			String text = getString(textId).replace("{APPNAME}", getString(R.string.app_general_name));
			DialogUtil.displayOneTimeAlert(this, "premium_teaser_alert_done", text,
					new Runnable() {
						@Override
						public void run() {
							MainMenu.showSubscriptionScreen(MainActivity.this,
									"Premium_Teaser");
                        }
                    });
		}
	}

	@Override
	protected void onStop() {
		AnalyticUtils.onStop(this);
		super.onStop();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the toggle icon reflect whether the drawer is open.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Precondition: position is a valid index into drawerItems (0 to 4); the item's single
	 * fragment instance is reused and re-initialized with the model on every selection.
	 */
	protected void selectItem(int position, NavigationType navigationType) {
		DrawerItem item = drawerItems[position];
		Fragment fragment = item.getFragment();

		if (fragment instanceof IModelAware) {
			((IModelAware) fragment).initialize(rootModel);
		}

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content_frame, fragment);

		// In two-pane mode the detail frame is replaced in the same transaction, so one back press
		// undoes both panes; EmptyFragment stands for no detail, which updatePaneLayout hides.
		if (detailPane != null) {
			NavigationRequest request = null;
			if (fragment instanceof IMasterFragment) {
				IMasterFragment masterFragment = (IMasterFragment) fragment;
				request = masterFragment.createInitialDetailNavigationRequest();
			}

			if (request != null) {
				transaction.replace(R.id.detail_frame,
						request.createFragment());
			} else {
				transaction.replace(R.id.detail_frame, new EmptyFragment());
			}
		}

		if (navigationType.shouldAddToBackStack()) {
			transaction.addToBackStack(null);
		}

		transaction.commit();
		// Running the transaction now means the fragment's view exists before its focus field is
		// read and before updatePaneLayout looks up the attached fragments.
		getSupportFragmentManager().executePendingTransactions();

		updatePaneLayout();

		View fieldToFocusOnShow = null;
		if (fragment instanceof IMasterFragment) {
			IMasterFragment masterFragment = (IMasterFragment) fragment;
			fieldToFocusOnShow = masterFragment.getFieldToFocusOnShow();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown for a field that wants focus and hidden otherwise, so it never
		// lingers from the previous section.
		if (fieldToFocusOnShow != null) {
			fieldToFocusOnShow.requestFocus();
			imm.showSoftInput(fieldToFocusOnShow, 0);
		} else {
			imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
        }
        // Highlights the chosen row and closes the drawer, whether the selection came from a click
        // or from code.
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(drawerList);
    }

	/**
	 * Compares by class, so a fragment restored after recreation finds its item; returns null for
	 * any other fragment.
	 */
	DrawerItem findDrawerItemByFragment(Fragment fragment) {
		for (DrawerItem item : drawerItems) {
			// Exact class equality: a subclass of an item's fragment class would not match.
			if (item.getFragment().getClass() == fragment.getClass()) {
				return item;
			}
		}
		return null;
	}

	void updatePaneLayout() {
		Fragment masterFragment = getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		if (masterFragment != null) {
			DrawerItem item = findDrawerItemByFragment(masterFragment);
			if (item != null) {
				setTitle(item.getTitle());
			}
            Log.i(TAG, "masterFragment = " + masterFragment.getClass().getName());
        }

		if (detailPane != null) {
			Fragment detailFragment = getSupportFragmentManager()
					.findFragmentById(R.id.detail_frame);
			// An EmptyFragment counts as no detail, so the pane collapses to GONE.
			if (detailFragment == null
					|| detailFragment instanceof EmptyFragment) {
				Log.i(TAG, "detailFragment = null");
				detailPane.setVisibility(LinearLayout.GONE);
			} else {
				Log.i(TAG, "detailFragment = " + detailFragment.getClass()
						.getName());
				detailPane.setVisibility(LinearLayout.VISIBLE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i(TAG, "onCreateOptionsMenu");
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.i(TAG, "onPrepareOptionsMenu");
		MenuItem item = menu.findItem(R.id.menu_item_subscription);
		// The subscription item shows only when premium features are available; the drawer
		// callbacks invalidate the menu so this is rechecked.
		item.setVisible(Versions.arePremiumFeaturesAvailable());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle sees the home button first, through an adapter from the
		// ActionBarSherlock item; then the shared main menu, then the default handling.
		return drawerToggle.onOptionsItemSelected(new RealMenuItemAdapter(item))
				|| MainMenu.handle(this, item.getItemId())
				|| super.onOptionsItemSelected(item);
	}

	@Override
	public boolean isDetailPaneAvailable() {
		return detailPane != null;
	}

	@Override
	public void showFragmentInDetailPane(Fragment fragment,
			NavigationType navigationType) {
		// Pane visibility is refreshed here, since the back-stack listener only fires when this
		// transaction is added to the back stack.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.detail_frame, fragment);

		if (navigationType.shouldAddToBackStack()) {
			transaction.addToBackStack(null);
		}

		transaction.commit();
		getSupportFragmentManager().executePendingTransactions();
		updatePaneLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Cloud", "MainActivity::onActivityResult requestCode="
				+ requestCode);

		// Subscribers on the bus can mark the event handled; only unhandled results reach the
		// default handling, which forwards them to fragments.
		ActivityResultEvent event = new ActivityResultEvent(requestCode,
				resultCode, data);
		EventBus.getDefault().post(event);
		if (!event.isHandled()) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void dismissLookupWordFragment() {
		// The article of a deleted word leaves the detail pane.
		if (detailPane != null) {
			// AUTOMATIC navigation replaces the detail with an empty placeholder, which
			// updatePaneLayout then hides.
			showFragmentInDetailPane(new EmptyFragment(), NavigationType.AUTOMATIC);
		}
	}

	public InterstitialAd getInterstitialAd() {
		// Lazy creation means the first call also starts loading, so the ad may not be ready yet.
		initializeInterstitialAd();
		return interstitialAd;
	}

	public void initializeInterstitialAd() {
		if (interstitialAd == null) {
			// Created once per activity; this activity becomes its listener, so onDismissScreen
			// reloads it.
			interstitialAd = new InterstitialAd(this,
					Versions.ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID);
			interstitialAd.loadAd(new AdRequest());
			interstitialAd.setAdListener(this);
		}
	}

	public boolean showInterstitialAd() {
		initializeInterstitialAd();
		// Returns false while the ad is still loading or failed, leaving the caller to continue
		// without it.
		if (interstitialAd.isReady()) {
			interstitialAd.show();
			return true;
		}
		return false;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.i(TAG, "onReceiveAd");
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		Log.i(TAG, "onFailedToReceiveAd");
	}

	@Override
	public void onPresentScreen(Ad ad) {
		Log.i(TAG, "onPresentScreen");
	}

	@Override
	public void onDismissScreen(Ad ad) {
		Log.i(TAG, "onDismissScreen");

		// Pre-fetch a new ad for the next interstitial
		interstitialAd.loadAd(new AdRequest());
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		Log.i(TAG, "onLeaveApplication");
    }

}
