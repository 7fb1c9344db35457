/*
 * Master pane contract: initial detail navigation request and field to focus.
 */
package com.belrelix.util.android;

import android.view.View;

public interface IMasterFragment {
	NavigationRequest createInitialDetailNavigationRequest();
	View getFieldToFocusOnShow();
}
