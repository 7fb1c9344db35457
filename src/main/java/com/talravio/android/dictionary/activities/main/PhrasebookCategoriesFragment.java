/*
 * Shows the phrasebook categories as a list filled from a database cursor; tapping a row logs an
 * analytics event and navigates to that category's detail through the shared layout helper. As a
 * master fragment it offers category 0 as the initial detail for two-pane layouts and names no
 * field to focus, so the host hides the keyboard when it appears.
 */
package com.talravio.android.dictionary.activities.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.PhrasebookCategoryFragment;
import com.talravio.android.dictionary.activities.base.BaseListFragment;
import com.talravio.android.dictionary.adapters.PhrasebookCategoriesAdapter;
import com.talravio.android.dictionary.db.indexes.PhrasebookCategoriesCursor;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

public class PhrasebookCategoriesFragment extends BaseListFragment implements
        IMasterFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phrasebook_categories, container,
				false);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticUtils.event(getActivity(), "Phrasebook_Tab");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter is attached only once the list view exists.
		updateQuery();
	}

	protected void updateQuery() {
		// Each call opens a new cursor; the column names map in order to the image and name views
		// of each row.
		PhrasebookCategoriesAdapter adapter = new PhrasebookCategoriesAdapter(
				getActivity(), R.layout.phrasebook_categories_row,
				new PhrasebookCategoriesCursor(getDatabase()),
				PhrasebookCategoriesCursor.COLUMN_NAMES, new int[] {
						R.id.img, R.id.name });
        setListAdapter(adapter);
    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		AnalyticUtils.event(getActivity(), "Phrasebook_ViewCategory");
		LayoutUtil.navigateToDetailFragment(this,
				getItemNavigationRequest(position), NavigationType.USER);
	}

	private NavigationRequest getItemNavigationRequest(int position) {
		// The row position is passed as the category index, so rows must keep the cursor's order.
		return PhrasebookCategoryFragment.request(position);
	}

	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {
		return getItemNavigationRequest(0);
	}

	@Override
	public View getFieldToFocusOnShow() {
		return null;
	}
}
