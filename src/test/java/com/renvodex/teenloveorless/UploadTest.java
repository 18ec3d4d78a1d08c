package com.renvodex.teenloveorless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import gameserver.UploadPage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The player session, photo upload from the gallery and the camera, photo state kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the phone decodes images for real
public class UploadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Plays the phone's media store: answers the gallery's path query for any picked image, and file scans. */
	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		public String getType(Uri uri) { return null; }

		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String selection, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

	private UploadPage server;
	private File received;
	private ActivityController<TeenLoveOrLessActivity> controller;
	private TeenLoveOrLessActivity activity;
	private TeenLoveOrLessActivity.DemoJavaScriptInterface bridge;

	@Before
	public void launch() throws Exception {
		received = folder.newFolder("received");
		server = new UploadPage(received);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		controller = Robolectric.buildActivity(TeenLoveOrLessActivity.class).setup();
		activity = controller.get();
		bridge = (TeenLoveOrLessActivity.DemoJavaScriptInterface) shadowOf((WebView) activity.findViewById(R.id.webview3))
				.getJavascriptInterface("cyberapp");
		shadowOf(activity).getNextStartedActivity(); // the splash
		session("kitty", "01/01/2008", "M");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The page calls the bridge on the WebView's own thread. */
	private void session(final String nickname, final String dob, final String wantGender) throws InterruptedException {
		Thread bridgeThread = new Thread(() -> bridge.setSession("fc", "active", nickname, "pw", "k@example.org", "fun",
				"16", "19", "Town", "ST", "US", dob, "F", wantGender, "ok", "today", "then"));
		bridgeThread.start();
		bridgeThread.join();
	}

	/** The upload runs on a thread of its own: nothing of it shows until it hands its outcome to the main thread. */
	private void receiveUpload(Intent request, Intent data) throws InterruptedException {
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview3));
		ShadowToast.reset();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		assertFalse("upload on the main thread",
				"javascript:appUploadOK();".equals(web.getLastLoadedUrl()) || ShadowToast.shownToastCount() > 0);
		for (int i = 0; i < 1000 && !"javascript:appUploadOK();".equals(web.getLastLoadedUrl())
				&& !ShadowToast.showedToast("Upload Failed."); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static File photo(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFCC3366);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private Intent uploadPhoto(boolean camera, int button) {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
		bridge.uploadPhoto();
		shadowOf(Looper.getMainLooper()).idle();
		if (camera) {
			AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Upload Photo", shadowOf(choice).getTitle());
			choice.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertUploaded(String name) throws Exception {
		BufferedImage image = ImageIO.read(new File(received, name));
		assertEquals(160, image.getWidth());
		assertEquals(160, image.getHeight());
		assertEquals("javascript:appUploadOK();", shadowOf((WebView) activity.findViewById(R.id.webview3)).getLastLoadedUrl());
	}

	@Test
	public void sessionSetsTargetNameAndBuildsNewAdOnlyWhenAgeChanges() throws Exception {
		String age = "age=" + (Calendar.getInstance().get(Calendar.YEAR) - 2008);
		String ad = LaunchTest.logged("MMAdView").get(LaunchTest.logged("MMAdView").size() - 1);
		assertTrue(ad, ad.contains(age) && ad.contains("gender=female") && ad.contains("orientation=straight"));
		int ads = LaunchTest.logged("MMAdView").size();

		session("kat", "01/01/2008", "F");
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		assertEquals("Fkitty.jpg", state.getString("imageTargetName")); // nothing changes on the bridge's thread
		shadowOf(Looper.getMainLooper()).idle();
		controller.saveInstanceState(state);
		assertEquals("Fkat.jpg", state.getString("imageTargetName"));
		assertEquals(ads, LaunchTest.logged("MMAdView").size());

		session("kit", "05/06/2000", "F");
		shadowOf(Looper.getMainLooper()).idle();
		ad = LaunchTest.logged("MMAdView").get(ads);
		assertTrue(ad, ad.startsWith("new ") && ad.contains("orientation=gay"));
	}

	@Test
	public void galleryPhotoIsScaledAndUploadedUnderTargetName() throws Exception {
		Intent pick = uploadPhoto(false, 0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Gallery.path = photo(folder.newFile("picked.jpg")).getPath();

		receiveUpload(pick, new Intent().setData(PICKED));
		assertUploaded("Fkitty.jpg");
	}

	@Test
	public void galleryErrorsAreShown() throws Exception {
		Intent pick = uploadPhoto(true, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals("Image selection canceled!", ShadowToast.getTextOfLatestToast());

		File notAnImage = folder.newFile("notes.txt");
		Files.writeString(notAnImage.toPath(), "not a picture");
		Gallery.path = notAnImage.getPath();
		receiveUpload(pick, new Intent().setData(PICKED));
		assertTrue(ShadowToast.showedToast("Image file may be corrupt.  Please try a different file."));

		server.stop();
		Gallery.path = photo(folder.newFile("picked.jpg")).getPath();
		receiveUpload(pick, new Intent().setData(PICKED));
		assertEquals("Upload Failed.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(received, "Fkitty.jpg").exists());
	}

	@Test
	public void cameraPhotoIsTakenUnderExternalStorageAndUploadedAfterRecreation() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent capture = uploadPhoto(true, DialogInterface.BUTTON_POSITIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.renvodex.teenloveorless/files/loveorless.jpg").getPath(), output.getPath());
		photo(new File(output.getPath()));

		activity = controller.recreate().get();
		receiveUpload(capture, null);
		assertUploaded("Fkitty.jpg");
	}

	@Test
	public void cameraWithoutExternalStorageShowsAlert() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		uploadPhoto(true, DialogInterface.BUTTON_POSITIVE);
		assertEquals("External Storeage (SD Card) is required.\n\nCurrent state: removed",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
