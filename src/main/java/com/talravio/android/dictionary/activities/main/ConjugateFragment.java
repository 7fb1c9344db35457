/*
 * Lists the verb conjugation index and opens the chosen verb in the detail pane. It gives the
 * shared lookup list fragment the conjugation bucket and its full counterpart. It also rebuilds
 * the list adapter on each query update before the base class searches. A click, and the initial
 * detail request, turn a list position in that bucket into a conjugation navigation request. The
 * options menu adds a history entry that opens history filtered to conjugations.
 */
package com.talravio.android.dictionary.activities.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ConjugationWordFragment;
import com.talravio.android.dictionary.activities.DictionaryIndexAdapter;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.base.BaseLookupAwareListFragment;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.HistoryType;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

public class ConjugateFragment extends BaseLookupAwareListFragment implements IMasterFragment {
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View v = inflater.inflate(R.layout.dictionary, container, false);
		// Without this flag the menu callbacks below are never called, so the history entry would
		// not appear.
		setHasOptionsMenu(true);
		return v;
	}
	
	private void openHistory() {
		startActivity(HistoryScreen.intent(getActivity(), HistoryType.CONJUGATION));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to the tab logs the event again.
		AnalyticUtils.event(getActivity(), "Verbs_Tab");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	protected void updateQuery() {
		// A fresh adapter over the conjugation bucket is set on each update, before the base class
		// search runs.
		setListAdapter(new DictionaryIndexAdapter(getActivity(), getDatabase(), getDatabase().getConjugationIndex()));
		performSearch();
	}
	
	@Override
	protected Bucket getIndex() {
		return getDatabase().getConjugationIndex();
	}

	@Override
	protected Bucket getFullIndex() {
		return getDatabase().getFullConjugationIndex();
	}

	/**
	 * Callback method to be invoked when an item in this ListView has been clicked.
	 * 
	 * @param listView
	 *            The ListView where the click happened.
	 * @param view
	 *            The view that was clicked within the ListView.
	 * @param position
	 *            The position of the view in the list.
	 * @param id
	 *            The row id of the item that was clicked.
	 */
	@Override
	public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		AnalyticUtils.event(getActivity(), "Verbs_View");
		LayoutUtil.navigateToDetailFragment(this, getItemNavigationRequest(position), NavigationType.USER_WITHIN_SCREEN);
	}

	private NavigationRequest getItemNavigationRequest(final int position) {
		// The position is looked up in the same bucket the adapter was built from, so list rows
		// and words line up.
		return ConjugationWordFragment.request(getIndex().wordAtIndex(position));
	}

	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {
		// Position 0 makes the first word of the conjugation index the detail shown before any
		// click.
		return getItemNavigationRequest(0);
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.conjugation_tab_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the history item is consumed here; any other id goes to the superclass, whose
		// answer is returned.
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.action_history:
				openHistory();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
}
