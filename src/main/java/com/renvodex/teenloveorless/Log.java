package com.renvodex.teenloveorless;

/**
 * The Class Log.
 * Custom logging class 
 */
public class Log {
	
	/** The Constant LOG. */
	final static boolean LOG = false;
	
	/**
	 * I.
	 *
	 * @param tag the tag
	 * @param string the message
	 */
	public static void i(String tag, String string) {
		// LOG is a compile-time false constant, so every method here does nothing. Setting it true
		// forwards the same tag and message to android.util.Log.
		if (LOG)
		    android.util.Log.i(tag, string);
	}
	
	/**
	 * E.
	 *
	 * @param tag the tag
	 * @param string the message
	 */
	public static void e(String tag, String string) {
		if (LOG)
		    android.util.Log.e(tag, string);
	}
	
	/**
	 * D.
	 *
	 * @param tag the tag
	 * @param string the message
	 */
	public static void d(String tag, String string) {
		if (LOG)
		    android.util.Log.d(tag, string);
	}
	
	
	/**
	 * V.
	 *
	 * @param tag the tag
	 * @param string the message
	 */
	public static void v(String tag, String string) {
		if (LOG)
		    android.util.Log.v(tag, string);
	}
	
	/**
	 * W.
	 *
	 * @param tag the tag
	 * @param string the message
	 */
	public static void w(String tag, String string) {
		if (LOG)
		    android.util.Log.w(tag, string);
	}
}
