package com.renvodex.teenloveorless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Links, page loads, menu, sound, back, bridge, share, alerts, text helpers. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
	private static final String GAME_PAGE = "http://quizgame.example/play.asp?teen=1";

	private ActivityController<TeenLoveOrLessActivity> controller;
	private TeenLoveOrLessActivity activity;
	private WebView webView;
	private ShadowWebView web;
	private WebViewClient client;
	private TeenLoveOrLessActivity.DemoJavaScriptInterface bridge;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(TeenLoveOrLessActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webview3);
		web = shadowOf(webView);
		client = web.getWebViewClient();
		bridge = (TeenLoveOrLessActivity.DemoJavaScriptInterface) web.getJavascriptInterface("cyberapp");
		shadowOf(activity).getNextStartedActivity(); // the splash
	}

	private int waitVisibility() {
		return activity.findViewById(R.id.waitView).getVisibility();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menuKey() {
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
	}

	private void chooseOption(String title) {
		menuKey();
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(title)) menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
	}

	@Test
	public void gameLinksLoadBehindWaitOverlayOtherLinksOpenOutside() {
		assertTrue(client.shouldOverrideUrlLoading(webView, GAME_PAGE));
		assertEquals(GAME_PAGE, web.getLastLoadedUrl());
		assertEquals(View.VISIBLE, waitVisibility());
		assertTrue(activity.findViewById(R.id.waitLayout).getAnimation() != null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(webView, "http://elsewhere.example/page"));
		assertEquals(GAME_PAGE, web.getLastLoadedUrl());
		Intent outside = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse("http://elsewhere.example/page"), outside.getData());

		String share = "http://elsewhere.example/share?u=http://quizgame.example/";
		assertTrue(client.shouldOverrideUrlLoading(webView, share));
		assertEquals(GAME_PAGE, web.getLastLoadedUrl());
		assertEquals(Uri.parse(share), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void pageFinishedHidesOverlayInjectsChecksAndHintsOnTwoPages() {
		client.shouldOverrideUrlLoading(webView, GAME_PAGE);
		client.onPageFinished(webView, GAME_PAGE);
		assertEquals(View.INVISIBLE, waitVisibility());
		assertEquals("javascript:if (document.body.innerHTML.indexOf('Web page not available') >= 0) window.cyberapp.fail();",
				web.getLastLoadedUrl());
		assertEquals(0, ShadowToast.shownToastCount());

		client.onPageFinished(webView, "http://quizgame.example/feedback.asp");
		assertEquals("Scroll down to provide feedback for the responses", ShadowToast.getTextOfLatestToast());
		client.onPageFinished(webView, "http://quizgame.example/question2.asp");
		assertEquals("Scroll down to select contestants and submit your question", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(instrumentedPackages = "com.renvodex.teenloveorless") // the app's clock follows the host's
	public void loadWithNoFinishedPageHidesOverlayAfterThirtySeconds() {
		client.shouldOverrideUrlLoading(webView, GAME_PAGE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29000));
		assertEquals(View.VISIBLE, waitVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.INVISIBLE, waitVisibility());
	}

	@Test
	public void optionsMenuOnShortWebViewItemsWorkAndSoundTitleFlips() {
		chooseOption("Game Menu");
		assertEquals(TeenLoveOrLessActivity.MENU_URL, web.getLastLoadedUrl());
		chooseOption("Rate App");
		assertEquals("market://details?id=com.renvodex.teenloveorless",
				shadowOf(activity).getNextStartedActivity().getDataString());
		chooseOption("Share App With Friends");
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://www.sharethis.com/share?"));

		chooseOption("Turn Sound Off");
		assertFalse(bridge.isSoundOn());
		menuKey();
		assertEquals("Turn Sound On", shadowOf(activity).getOptionsMenu().findItem(3).getTitle());
		chooseOption("Turn Sound On");
		assertTrue(bridge.isSoundOn());
		assertNull(ShadowDialog.getLatestDialog());

		chooseOption("Exit Love or Less");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contextMenuOnTallWebView() {
		webView.setBottom(600);
		menuKey();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Love or Less Options", shadowOf(menu).getTitle());
		shadowOf(menu).clickOnItem(2);
		assertFalse(bridge.isSoundOn());
		menuKey();
		assertEquals("Turn Sound On", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(2).toString());
	}

	@Test
	public void soundChoiceIsSavedAtStopAndReadAtNextStart() {
		chooseOption("Turn Sound Off");
		controller.pause().stop();
		SharedPreferences prefs = activity.getSharedPreferences("LoveOrLess", 0);
		assertFalse(prefs.getBoolean("soundOn", true));

		TeenLoveOrLessActivity next = Robolectric.setupActivity(TeenLoveOrLessActivity.class);
		assertFalse(((TeenLoveOrLessActivity.DemoJavaScriptInterface) shadowOf((WebView) next.findViewById(R.id.webview3))
				.getJavascriptInterface("cyberapp")).isSoundOn());
	}

	@Test
	public void backGoesBackInWebViewHistoryElseLeavesActivity() {
		web.setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		web.setCanGoBack(false);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageMessageAndHelpShowAsToasts() {
		bridge.androidMsg("Your turn!");
		idle();
		assertEquals("Your turn!", ShadowToast.getTextOfLatestToast());
		bridge.showHelp();
		idle();
		assertEquals("NO HELP AVAILABLE!\n", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bridgeSoundsPlayTheirResourcesAndNothingWhileSoundIsOff() {
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "_soundManager"), "mSoundPool");
		bridge.soundClick();
		bridge.soundChip();
		bridge.soundChips();
		bridge.soundSpin();
		bridge.soundTimeUp();
		idle();
		for (int sound : new int[] { R.raw.click, R.raw.chip, R.raw.chips, R.raw.spin, R.raw.timeup })
			assertEquals(1, shadowOf(pool).getResourcePlaybacks(sound).size());

		chooseOption("Turn Sound Off");
		bridge.soundClick();
		idle();
		assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.click).size());
	}

	@Test
	public void secondNetworkFailureReplacesFirstAlertAndOkClosesApp() {
		bridge.fail();
		idle();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("There was a problem contacting the server.  Please check your network settings.",
				shadowOf(first).getMessage());
		bridge.fail();
		idle();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());

		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(second.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareByEmailOpensChooserForHtmlMail() {
		assertTrue(activity.shareAppByEmail());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/html", mail.getType());
		assertEquals("Love or Less", mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.contains("http://market.android.com/details?id=com.renvodex.teenloveorless"));
	}

	@Test
	public void pageAlertIsConfirmedWithoutDialog() {
		boolean[] confirmed = { false };
		JsResult result = new JsResult(done -> confirmed[0] = done.getResult());
		assertTrue(web.getWebChromeClient().onJsAlert(webView, GAME_PAGE, "Hello", result));
		assertTrue(confirmed[0]);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void textHelpers() {
		assertEquals("a b c", TeenLoveOrLessActivity.itrim("a   b \t c"));
		assertEquals("a cat a dog", TeenLoveOrLessActivity.replaceAllWord("the cat the dog", "the", "a"));
		assertEquals("big wolf bad", TeenLoveOrLessActivity.replaceWord("big bad wolf bad", "bad", ""));
		assertEquals("Hello", TeenLoveOrLessActivity.toInitialCap("hELLO"));
	}
}
