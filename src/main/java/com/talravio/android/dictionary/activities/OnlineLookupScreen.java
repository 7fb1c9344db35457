/*
 * Shows online lookup results for the word passed in the intent, with one pager page and one
 * action bar tab per source. onCreate starts an async load task whose callbacks, sourcesLoaded or
 * sourceLoadFailed, move the screen from LOADING to NORMAL or ERROR, and setState switches the
 * pager, the overlays and the retry menu item to match. Tabs and pager keep each other in sync,
 * and choosing a tab saves that source's id to shared preferences. The preferredSourceInitialized
 * flag keeps tab selections made while tabs are being built from overwriting the saved id.
 */
package com.talravio.android.dictionary.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;

import java.util.List;

public class OnlineLookupScreen extends BaseActivity implements
		ActionBar.TabListener, ViewPager.OnPageChangeListener,
		OnlineLookupLoadInfoTask.Delegate {

	public static final String TAG = OnlineLookupScreen.class.getSimpleName();

	/**
	 * Intent extra key for the word to look up; if the extra is absent, word is null and is still
	 * passed to the load task.
	 */
	public static final String ARG_WORD = "word";

	private ViewPager viewPager;
	private ViewGroup loadingOverlay;
	private ViewGroup errorOverlay;
	private State state;
	private String word;

	/**
	 * Set only after a successful load; stays null before that, which is why onTabSelected checks
	 * it.
	 */
	private List<OnlineLookupSource> sources;
	/**
	 * False while tabs are being added and the saved source restored, true afterwards;
	 * startLoading resets it on every retry.
	 */
	private boolean preferredSourceInitialized;
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.online_lookup_screen);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		Intent intent = this.getIntent();
		word = intent.getStringExtra(ARG_WORD);

		this.viewPager = (ViewPager) this.findViewById(R.id.pager);
		this.loadingOverlay = (ViewGroup) findViewById(R.id.loading_overlay);
		this.errorOverlay = (ViewGroup) findViewById(R.id.error_overlay);

		// Runs after the views are found because setState changes their visibility.
		startLoading();

		showAds();
	}

	private void startLoading() {
		setState(State.LOADING);
		this.preferredSourceInitialized = false;
		// The activity is both the context and the delegate that receives sourcesLoaded or
		// sourceLoadFailed.
		new OnlineLookupLoadInfoTask(this, word, this).execute();
	}

	@Override
	public void sourcesLoaded(List<OnlineLookupSource> sources) {

		// Each successful load, including a retry, gets a new adapter over the returned sources.
		viewPager.setAdapter(new OnlineLookupPagesAdapter(
				getSupportFragmentManager(), sources));

		initializeTabNavigation(sources);

		setState(State.NORMAL);
	}

	@Override
	public void sourceLoadFailed() {
		setState(State.ERROR);
	}

	private void initializeTabNavigation(List<OnlineLookupSource> sources) {
		this.sources = sources;
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		for (OnlineLookupSource source : sources) {
			Tab t = actionBar.newTab().setText(source.getLabel())
					.setTabListener(this);
			actionBar.addTab(t);
		}

		// Returns "" rather than null when nothing is saved, so the lookup still runs and gives -1
		// unless some source has an empty id.
		String preferredSourceId = getPreferredSourceId();

		Log.i(TAG, "online_lookup_source_id is " + preferredSourceId);

		if (preferredSourceId != null) {
			int index = findSourceIndex(sources, preferredSourceId);

			Log.i(TAG, "online_lookup_source_id index = " + index);

			// -1 means the saved source is not in this list, so the default tab stays selected.
			if (index >= 0) {
				// Pager and tab are both set by hand because the page change listener is attached
				// only below.
				viewPager.setCurrentItem(index);
				actionBar.setSelectedNavigationItem(index);
			}
		}

		this.preferredSourceInitialized = true;

		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		int index = tab.getPosition();
		viewPager.setCurrentItem(index);

		// Saves the choice only after setup has finished and only for an index inside the current
		// source list.
		if (preferredSourceInitialized && sources != null
				&& index < sources.size()) {
			setPreferredSourceId(sources.get(index).getId());
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(final int position) {
		// Selecting a navigation item needs at least one tab to exist, and tabs are added only
		// after the sources have loaded.
		if (getSupportActionBar().getTabCount() != 0) {
			getSupportActionBar().setSelectedNavigationItem(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int scrollState) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.online_lookup_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem m = menu.findItem(R.id.retry);
		if (m != null) {
			// The retry item is shown and enabled only in the ERROR state.
			m.setVisible(canRetry()).setEnabled(canRetry());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Checks the state again so that retry only restarts loading after a failure.
		if (item.getItemId() == R.id.retry && canRetry()) {
			startLoading();
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean canRetry() {
		return state == State.ERROR;
	}

	/**
	 * The pager becomes INVISIBLE rather than GONE, while the overlays become GONE.
	 * invalidateOptionsMenu makes onPrepareOptionsMenu run again so the retry item follows the new
	 * state.
	 */
	void setState(State state) {
		Log.i(TAG, "State is now " + state);
		this.state = state;
		viewPager.setVisibility(state == State.NORMAL ? View.VISIBLE
				: View.INVISIBLE);
		loadingOverlay.setVisibility(state == State.LOADING ? View.VISIBLE
				: View.GONE);
		errorOverlay.setVisibility(state == State.ERROR ? View.VISIBLE
				: View.GONE);
		invalidateOptionsMenu();
	}

	enum State {
		NORMAL, LOADING, ERROR,

	}

	/**
	 * Linear search that returns the first position whose id matches, or -1; for ids [a, b, c] and
	 * "b" it returns 1.
	 */
	private int findSourceIndex(List<OnlineLookupSource> sources, String id) {
		int i = 0;
		for (OnlineLookupSource s : sources) {
			if (s.getId().equals(id)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	String getPreferredSourceId() {
		return preferences.getString("online_lookup_source_id", "");
	}

	void setPreferredSourceId(String sourceId) {
		Log.i(TAG, "online_lookup_source_id := " + sourceId);
		// commit writes the value synchronously before returning.
		preferences.edit().putString("online_lookup_source_id", sourceId).commit();
	}

	/**
	 * FragmentStatePagerAdapter asks getItem for a page fragment when it needs one; each fragment
	 * gets only its source's URL under the "url" argument.
	 */
	static class OnlineLookupPagesAdapter extends FragmentStatePagerAdapter {

		private final List<OnlineLookupSource> sources;

		public OnlineLookupPagesAdapter(FragmentManager fm,
				List<OnlineLookupSource> sources) {
			super(fm);
			this.sources = sources;
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = new OnlineLookupSourcePageFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", sources.get(i).getUrl());

			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public int getCount() {
			return sources.size();
		}

	}

}
