package com.renvodex.teenloveorless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** The launch, the splash, the full-screen ad, the ads and the receivers. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	static List<String> logged(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
		return lines;
	}

	@Test
	public void launchLoadsLandingUrlWithPhoneCredentialsAndStartsSplash() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+15551234");
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("31026");

		TeenLoveOrLessActivity activity = Robolectric.setupActivity(TeenLoveOrLessActivity.class);

		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview3));
		assertEquals(TeenLoveOrLessActivity.FREE_LANDING_URL + "&d=dev42&n=%2B15551234&u=dev42&p=dev42&e=&so=31026&us=32&t="
				+ URLEncoder.encode(TeenLoveOrLessActivity.HOME_URL), web.getLastLoadedUrl());
		assertTrue(web.getJavascriptInterface("cyberapp") != null);
		assertTrue(web.getWebViewClient() instanceof TeenLoveOrLessActivity.MyWebViewClient);
		assertTrue(web.getWebChromeClient() instanceof TeenLoveOrLessActivity.MyWebChromeClient);
		assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(logged("Leadbolt").containsAll(List.of("loadIcon " + TeenLoveOrLessActivity.LEADBOLT_SECTION_ID_ICON,
				"loadNotification " + TeenLoveOrLessActivity.LEADBOLT_SECTION_ID_NOTIFICATION)));
	}

	@Test
	public void splashFinishesAfterItsPauseWithFadeOut() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(R.id.splashscreen, splash.findViewById(R.id.splashscreen).getId());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		assertEquals(R.anim.fastfade, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void bootBroadcastAsksForNotificationAd() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(boot).size());
		RuntimeEnvironment.getApplication().sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("Leadbolt").contains("loadNotification YOUR_LEADBOLT_SECTION_ID"));
		assertFalse(logged("Leadbolt").toString().contains("loadIcon"));
	}

	@Test
	public void phoneStateBroadcastsReachReceiverWithoutHarm() {
		Robolectric.setupActivity(TeenLoveOrLessActivity.class);
		Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		assertEquals(PhoneStateReceiver.class,
				shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(call).get(0).getClass());
		for (String state : new String[] { TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK,
				TelephonyManager.EXTRA_STATE_IDLE, null }) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(call).putExtra(TelephonyManager.EXTRA_STATE, state));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showFullAdAsksForAnAdThenShowsIt() throws Exception {
		Field ad = TeenLoveOrLessActivity.class.getDeclaredField("g_InterAdView");
		ad.setAccessible(true);
		ad.set(null, null); // a new process has no ad yet
		TeenLoveOrLessActivity activity = Robolectric.setupActivity(TeenLoveOrLessActivity.class);
		TeenLoveOrLessActivity.DemoJavaScriptInterface bridge = (TeenLoveOrLessActivity.DemoJavaScriptInterface)
				shadowOf((WebView) activity.findViewById(R.id.webview3)).getJavascriptInterface("cyberapp");

		bridge.showFullAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("MMAdView").contains("callForAd YOUR_MILLENNIAL_AD_ID"));
		assertFalse(logged("MMAdView").contains("display YOUR_MILLENNIAL_AD_ID"));
		bridge.showFullAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("MMAdView").contains("display YOUR_MILLENNIAL_AD_ID"));
	}
}
