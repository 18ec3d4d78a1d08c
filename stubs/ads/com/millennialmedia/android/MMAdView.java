/*
 * Stand-in for the Millennial Media ad service's MMAdView: callForAd gets a plain ad at once
 * (no network), check tells whether one is ready and not yet shown, display shows it once.
 * Each call writes one log line naming the ad id and what was asked.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.Hashtable;

public class MMAdView extends View {
	private static final String TAG = "MMAdView";

	private final String apid;
	private boolean ready = false;

	public MMAdView(Context context, String apid, String adType, int refreshInterval, Hashtable<String, String> metaMap) {
		super(context);
		this.apid = apid;
		Log.i(TAG, "new " + adType + " " + apid + " " + metaMap);
	}

	public void callForAd() {
		ready = true;
		Log.i(TAG, "callForAd " + apid);
	}

	public boolean check() {
		Log.i(TAG, "check " + apid + " " + ready);
		return ready;
	}

	public void display() {
		if (ready) {
			ready = false;
			Log.i(TAG, "display " + apid);
		}
	}
}
