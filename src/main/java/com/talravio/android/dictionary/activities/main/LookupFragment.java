/*
 * Lists the translation index and opens the chosen entry in the detail pane. It gives the shared
 * lookup list fragment the translation bucket and its full counterpart. It also rebuilds the
 * adapter on each query update before the base class searches. List clicks and the initial detail
 * request both turn a position in that bucket into an Article and wrap it in a lookup navigation
 * request. The options menu offers history, adding a word, exporting user data and manual sync,
 * and shows the sync entry only when MainMenu allows it.
 */
package com.talravio.android.dictionary.activities.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.DictionaryIndexAdapter;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.LookupWordFragment;
import com.talravio.android.dictionary.activities.SimpleAddWordEditorScreen;
import com.talravio.android.dictionary.activities.base.BaseLookupAwareListFragment;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.HistoryType;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

public class LookupFragment extends BaseLookupAwareListFragment implements IMasterFragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dictionary, container, false);
		// Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called on this fragment.
		setHasOptionsMenu(true);
		return view;
	}
	
	private void openHistory() {
		startActivity(HistoryScreen.intent(getActivity(), HistoryType.TRANSLATION));
	}

	@Override
	protected void updateQuery() {
		// The adapter and getItemNavigationRequest both read getIndex(), so a row position maps
		// straight to wordAtIndex.
		setListAdapter(new DictionaryIndexAdapter(getActivity(), getDatabase(), getIndex()));
		performSearch();
	}
	
	@Override
	protected Bucket getIndex() {
		return getDatabase().getTranslationIndex();
	}

	@Override
	protected Bucket getFullIndex() {
		return getDatabase().getFullTranslationIndex();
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
		AnalyticUtils.event(getActivity(), "Dictionary_View");
		LayoutUtil.navigateToDetailFragment(this, getItemNavigationRequest(position), NavigationType.USER_WITHIN_SCREEN);
	}

	private NavigationRequest getItemNavigationRequest(final int position) {
		final Article word = getIndex().wordAtIndex(position);
		return LookupWordFragment.request(word);
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		Log.i("LookupFragment", "onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.lookup_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each recognized id is consumed and returns true; unknown ids go to the superclass and
		// its result is returned.
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.action_history:
				openHistory();
				break;
			case R.id.lookup_add_word:
				addWord();
				break;
			case R.id.action_export_user_data:
				MainMenu.exportUserData(getActivity());
				break;
			case R.id.action_sync:
				MainMenu.startManualSync(getActivity(), "Menu");
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// This is re-checked each time the menu is prepared, so the sync entry follows the current
		// answer of canStartManualSync. findItem returns null for a missing id, so lookup_menu
		// must define action_sync.
		menu.findItem(R.id.action_sync).setVisible(MainMenu.canStartManualSync(getActivity()));
	}
	
	private void addWord() {
		startActivity(SimpleAddWordEditorScreen.intent(getActivity()));
	}

	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {
		// Position 0 shows the first translation entry in the detail pane before the user picks
		// one.
		return getItemNavigationRequest(0);
	}

	@Override
	protected boolean isOnlineLookupSupportedByScreenLayout() {
		// Tells the base class that this screen's layout supports online lookup.
		return true;
	}
}
