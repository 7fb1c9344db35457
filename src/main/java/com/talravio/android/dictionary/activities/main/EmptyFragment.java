package com.talravio.android.dictionary.activities.main;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Placeholder of the detail pane for tabs without a detail; MainActivity hides the pane while it
 * is shown.
 */
public class EmptyFragment extends SherlockFragment {
}
