package com.renvodex.teenloveorless;

/**
 * The Class BuildConfig.
 */
public final class BuildConfig {

	/** The Constant DEBUG. */
	public static final boolean DEBUG = true;
}
