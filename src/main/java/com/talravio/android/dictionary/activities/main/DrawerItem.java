package com.talravio.android.dictionary.activities.main;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

/**
 * One tab of the drawer: its title, icon and the fragment it shows. The position is the item's
 * index in MainActivity's drawer list.
 */
public class DrawerItem {
	private final String title;
	private final Drawable icon;
	private final Fragment fragment;

	public DrawerItem(Activity activity, int position, int titleId, int iconId, Fragment fragment) {
		this.title = activity.getString(titleId);
		this.icon = activity.getResources().getDrawable(iconId);
		this.fragment = fragment;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public Fragment getFragment() {
		return fragment;
	}

	@Override
	public String toString() {
		return title;
	}
}
