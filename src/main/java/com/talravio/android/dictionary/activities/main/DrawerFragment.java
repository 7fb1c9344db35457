/*
 * Abstract base for drawer fragments that adds nothing to SherlockFragment.
 */
package com.talravio.android.dictionary.activities.main;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class DrawerFragment extends SherlockFragment {}
