package com.belrelix.util.android;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class LayoutUtil {
	/**
	 * Shows the request in the host's detail pane when it has one, else starts the request's activity.
	 */
	public static void navigateToDetailFragment(Fragment source, NavigationRequest request, NavigationType navigationType) {
		FragmentActivity activity = source.getActivity();
		if (activity instanceof IMasterDetailActivity
				&& ((IMasterDetailActivity) activity).isDetailPaneAvailable()) {
			((IMasterDetailActivity) activity).showFragmentInDetailPane(request.createFragment(), navigationType);
		} else {
			request.startActivity(activity);
		}
	}
}
