package com.talravio.android.dictionary;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String FLAVOR = "portugueseFreeGoogle";
	public static final String FLAVOR_version = "portugueseFree";
	public static final String FLAVOR_market = "google";
	public static final String PACKAGE_NAME = "com.talravio.android.dictionary.pt.free";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 71;
	public static final String VERSION_NAME = "";
}
