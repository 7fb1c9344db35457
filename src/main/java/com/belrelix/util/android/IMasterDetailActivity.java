package com.belrelix.util.android;

import android.support.v4.app.Fragment;

/**
 * An activity that may show detail fragments in a pane beside its master fragment.
 */
public interface IMasterDetailActivity {
	boolean isDetailPaneAvailable();
	void showFragmentInDetailPane(Fragment fragment, NavigationType navigationType);
}
