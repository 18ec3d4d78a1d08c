package com.renvodex.teenloveorless;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The splash screen shown over the loading game.
 */
public class SplashActivity extends Activity {

	/** How long the splash stays up. */
	private static final int SPLASH_MS = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				overridePendingTransition(0, R.anim.fastfade);
			}
		}, SPLASH_MS);
	}
}
