/*
 * Stand-in for the Leadbolt ad service's AdListener: the callbacks that an ad's owner receives.
 */
package com.Leadbolt;

public interface AdListener {
	void onAdLoaded();

	void onAdProgress();

	void onAdCompleted();

	void onAdClosed();

	void onAdFailed();

	void onAdClicked();
}
