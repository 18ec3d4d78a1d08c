/*
 * Stand-in for the Leadbolt ad service's AdController: it fetches and shows no ad, it only
 * writes one log line for each request, naming the section that was asked for.
 */
package com.Leadbolt;

import android.content.Context;
import android.util.Log;

public class AdController {
	private static final String TAG = "Leadbolt";

	private final String sectionId;

	public AdController(Context context, String sectionId) {
		this.sectionId = sectionId;
	}

	public void setAsynchTask(boolean asynch) {
		Log.i(TAG, "setAsynchTask " + asynch + " " + sectionId);
	}

	public void loadIcon() {
		Log.i(TAG, "loadIcon " + sectionId);
	}

	public void loadNotification() {
		Log.i(TAG, "loadNotification " + sectionId);
	}
}
