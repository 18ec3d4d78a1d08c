package com.renvodex.teenloveorless;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the host's part in Robolectric, launching the launcher activity, and prints
 * what the app did. Not part of the test run: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	@Test
	public void launch() {
		TeenLoveOrLessActivity activity = Robolectric.setupActivity(TeenLoveOrLessActivity.class);
		System.out.println("Loaded into the WebView: "
				+ shadowOf((WebView) activity.findViewById(R.id.webview3)).getLastLoadedUrl());
		System.out.println("Started: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
