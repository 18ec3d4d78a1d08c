/*
 * Hosts the game as a web page inside a WebView and links that page to native features: sounds,
 * toasts and dialogs, menus, photo upload and full-screen ads. onCreate starts a splash screen,
 * sets up ads and the WebView, and loads the landing URL with a query string of device and phone
 * details appended. Link clicks go through MyWebViewClient, which sends outside hosts to other
 * apps and shows a wait overlay with a 30-second timeout for in-app pages; onPageFinished clears
 * that overlay. The page calls back through DemoJavaScriptInterface, exposed as "cyberapp", whose
 * methods post their work to the UI thread through _handler. A photo from the gallery or camera
 * reaches onActivityResult, then a background thread scales it and posts it to the server as
 * multipart data.
 */
package com.renvodex.teenloveorless;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Leadbolt.AdController;
import com.Leadbolt.AdListener;
import com.millennialmedia.android.MMAdView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The newest instance is kept in the static _activity, which the constructor sets; dialogs, the
 * JavaScript bridge and getActivity all use that reference as their Context or callback target.
 */
public class TeenLoveOrLessActivity extends Activity implements AdListener  {
	
	/**
	 * Serves both as the base of the landing URL and, URL-encoded, as the "t" target value inside
	 * buildCredentialString.
	 */
	public static final String HOME_URL  			= "http://quizgame.example/index.asp?teen=1&mob=1";
	public static final String MENU_URL  			= "http://quizgame.example/menu.asp?teen=1&mob=1";
	public static final String TEEN_PARAM			= "teen=1";
	public static final boolean IS_FREE    			= true;
	public static final boolean IS_AMAZON  			= false;
	/**
	 * The timestamp is taken once, when the class is initialised, so every load of this URL during
	 * one process run carries the same tm value.
	 */
	public static final String FREE_LANDING_URL  	= HOME_URL + "&tm=" + System.currentTimeMillis();					
	public static final String PAID_LANDING_URL 	= HOME_URL + "&tm=" + System.currentTimeMillis();		
	
	private static final String AMAZON_MARKET_URI = "http://www.amazon.com/gp/mas/dl/android?p=com.renvodex.teenloveorless";
	private static final String IN_MOBILE_MARKET_URI = "market://details?id=com.renvodex.teenloveorless";
	private static final String IN_MARKET_URI = "http://market.android.com/details?id=com.renvodex.teenloveorless";	
	
	/**
	 * Written only by the constructor; it stays null until the first instance is built.
	 */
	private static TeenLoveOrLessActivity _activity = null;
	
	public static final String LEADBOLT_SECTION_ID_ICON = "YOUR_LEADBOLT_ICON_SECTION_ID";
	public static final String LEADBOLT_SECTION_ID_NOTIFICATION = "YOUR_LEADBOLT_NOTIFICATION_SECTION_ID";	
	
	// String used for sharing app on social networks
	private static final String stim = URLEncoder.encode("http://quizgame.example/images/icon512.png");
	private static final String sturl = URLEncoder.encode("http://quizgame.example");
	private static final String stsum = URLEncoder.encode("Love or Less - Is it just a game? You decide!");
	/**
	 * The image, site and summary are URL-encoded before they are joined, so their own ':' '/' and
	 * '?' characters cannot split the share query; shareThis opens this URL outside the app.
	 */
	private static final String SHARE_THIS_URL = "http://www.sharethis.com/share?publisher=YOUR_SHARETHIS_PUBLISHER_ID&title=Love or Less&img=" + stim + "&url=" + sturl + "&summary=" + stsum;


	/**
	 * Read and cancelled by preLoadStuff, by its timeout runnable and by onPageFinished; volatile
	 * because the field is read from a posted runnable as well as from WebView callbacks.
	 */
	public volatile ProgressDialog _progressDialog = null;
	/**
	 * Holds the start time of the latest in-app load and is reset to 0 in onPageFinished. For
	 * example, if a load starts at time T and another at T+10 s, the first timeout runnable fires
	 * at T+30 s, finds now < (T+10 s)+30000 and does nothing.
	 */
	private long				_nLastLoad = 0;
	/**
	 * Used both as the delay for the timeout runnable and as the elapsed-time threshold that
	 * runnable checks.
	 */
	private static final int		LOADURL_TIMEOUT_MS 				= 30000;
	private static final String		MILLENIAL_AD_ID					= "YOUR_MILLENNIAL_AD_ID";
	private static final String GREYSTRIPE_APP_ID 					= "YOUR_GREYSTRIPE_APP_ID";
	private static final int		GREYSTRIPE_BANNER_REFRESH_MS 	= 30000;
	/**
	 * Controls whether onCreate builds the interstitial MMAdView.
	 */
	private static final boolean	USE_MILLENIAL                   = true;
	private static final boolean	USE_GREYSTRIPE 	             	= false;
	private AlertDialog         _networkAlert;
	/**
	 * Static, so it outlives any single activity instance: onCreate builds it only when it is
	 * null, and setSession replaces it with one targeted at the signed-in player.
	 */
	private static MMAdView g_InterAdView			= null;
	
	private WebView _webview = null;
	private Handler _handler = new Handler();
	/**
	 * Set by the MENU key and cleared by onCreateContextMenu. A long press on the WebView, which
	 * is registered for context menus, therefore finds the flag false and adds no items.
	 */
	private boolean _bShowContextMenu = false;
	/**
	 * Loaded in onStart and saved in onStop under the "soundOn" key of the "LoveOrLess"
	 * preferences; the menus toggle it.
	 */
	private boolean _soundOn = true;
	private SoundManager _soundManager = null;
	/**
	 * Shown once by msgRunnable, which clears it before showing the dialog.
	 */
	private String _strMsg = "";
	/**
	 * Stays "unknown" until setSession parses a birth date; comparing against it lets setSession
	 * skip rebuilding the ad when the age has not changed.
	 */
	private String _strAge = "unknown";

	// ****************************************************************************************************************************************
	public static TeenLoveOrLessActivity getActivity() { return _activity; }
	
	/**
	 * Builds the query string added to the landing URL. The ANDROID_ID is used as the device id
	 * and also as both username and password, alongside the line-1 number, the SIM operator, the
	 * email, a fixed us value and the encoded HOME_URL as target. String.valueOf turns a null
	 * number or id into the text "null" before encoding. If the UTF-8 encoding throws, the string
	 * built up to that point is returned.
	 */
	public String buildCredentialString() {
		
		String _deviceId = Settings.Secure.getString(TeenLoveOrLessActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
		TelephonyManager mTelephonyMgr;
		String phonenumber = "";
		String simOperator = "";
        String email = "";
        String username = _deviceId;        // username is the device id
        String password = _deviceId;		// password is the device id
        String qs = "";
        
        // getLine1Number can return null on devices that do not report a number; the
        // String.valueOf calls below make sure that never reaches the encoder.
        mTelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
        phonenumber = mTelephonyMgr.getLine1Number();
        simOperator = mTelephonyMgr.getSimOperator();
        
		try {
			qs  = "d=" + URLEncoder.encode(String.valueOf(_deviceId), "UTF-8");
			qs += "&n=" + URLEncoder.encode(String.valueOf(phonenumber), "UTF-8");
			qs += "&u=" + URLEncoder.encode(String.valueOf(username), "UTF-8");
			qs += "&p=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
			qs += "&e=" + URLEncoder.encode(email, "UTF-8");
			qs += "&so=" + URLEncoder.encode(String.valueOf(simOperator), "UTF-8");
			qs += "&us=32";
			// The one-argument encode uses the platform default charset, not the explicit UTF-8
			// used for the other values.
			qs += "&t=" + URLEncoder.encode(HOME_URL);				// target URL	
		} catch (UnsupportedEncodingException e) { }

		return qs;
	}
	
	/**
	 * Uses a fixed volume of 0.5. It needs the _soundManager that onCreate creates.
	 */
	public void playSound(int nSound) {
		_soundManager.playSound(nSound, 0.5f);
	}
	
	public void playSound(int nSound, float nVol) {
		_soundManager.playSound(nSound, nVol);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate, so the saved preference replaces the default true that
		// onCreate passed to the sound manager. The current value is the fallback when nothing has
		// been saved yet.
		SharedPreferences prefs = getSharedPreferences("LoveOrLess", MODE_PRIVATE);
		_soundOn = prefs.getBoolean("soundOn", _soundOn); 
		_soundManager.setSoundOn(_soundOn);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// We need an Editor object to make preference changes.
		SharedPreferences prefs = getSharedPreferences("LoveOrLess",MODE_PRIVATE);
		// commit writes synchronously, so a sound choice made from the menus is on disk before the
		// activity is fully stopped.
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("soundOn", _soundOn);
		
		// Apply the edits!
		prefsEditor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is released only when the activity is destroyed; onStop keeps it so sound
		// resumes after onStart.
		if (_soundManager != null) {
			_soundManager.release();
		}
	}
	
	/**
	 * Uses _activity as the dialog Context. _strMsg is cleared before the dialog is shown, so
	 * running this runnable again shows nothing until new text is set.
	 */
	private Runnable msgRunnable = new Runnable() {
		public void run() {
			if (_strMsg.length()>0) {
				// Try to display the result in a dialog
	    		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
	    		builder.setMessage(_strMsg)
	    	       .setCancelable(false)
	    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	           	   public void onClick(DialogInterface dialog, int id) {
	    	                dialog.cancel();
	    	           }});
	    		_strMsg = "";
	    		AlertDialog alert = builder.create();
	    		alert.show();
			}
		}
	};    
	
	/**
	 * Each new instance makes itself the static _activity, so callbacks that reach it through
	 * _activity always target the latest instance.
	 */
	public TeenLoveOrLessActivity() {
		if (_activity != null) {
			try {
				_activity.finalize();
			} catch (Throwable e) { e.printStackTrace(); }
		}
		_activity = this;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// The splash activity is started before this activity's layout is set, so it appears on
    	// top while the web page loads underneath.
    	Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        
		_soundManager = new SoundManager(getBaseContext());      
		_soundManager.setSoundOn(_soundOn);
        
        // Window features have to be requested before setContentView; the platform throws if they
        // are requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        
        /* Fill the layout from main.xml */
        setContentView(R.layout.main);
        
        /**
         *  Code to manage Millennial AD
         */        
        if (USE_MILLENIAL  ) {
            // These are fixed targeting defaults, used until setSession replaces the ad view with
            // one built from the player's own profile.
            Hashtable<String, String> map = new Hashtable<String, String>();
            map.put("age", "20");
            map.put("gender", "F");
            map.put("marital", "single");
            map.put("orientation", "notsure");
            map.put("keywords", "dating,singles");
            // The static view is reused across instances, so recreating the activity does not
            // build a second one.
            if ( g_InterAdView ==null ) {
            	g_InterAdView = new MMAdView(this,MILLENIAL_AD_ID,"MMFullScreenAdTransition",-1, map);
            	g_InterAdView.setId(1897808290); //some random number
            }
        }
        
        // Initialize LeadBolt for ICON and Notification
        initLeadBolt();

        /* Set up the web view */
        _webview = findViewById(R.id.webview3);
        WebSettings webSettings = _webview.getSettings();
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);     
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // JavaScript has to be on for the cyberapp bridge and for the error checks that
        // onPageFinished injects.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setPluginsEnabled(true);
        
        _webview.setFadingEdgeLength(0);
        _webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        _webview.setBackgroundColor(0xFF000000);
        // The page reaches these methods as window.cyberapp; the same name is used in the
        // javascript: URLs in onPageFinished and uploadInBackground.
        _webview.addJavascriptInterface(new DemoJavaScriptInterface(), "cyberapp");
        _webview.requestFocus(View.FOCUS_DOWN);
        _webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps always pull focus to the WebView. Drag moves are consumed (return true) on
                // the listed pages, so those pages cannot scroll unless their URL contains
                // "scr=yes". For example, a move on ".../menu.asp?teen=1" is swallowed, while
                // ".../menu.asp?scr=yes" scrolls. Returning false in every other case lets the
                // WebView handle the event as usual.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP: if (!v.hasFocus()) { v.requestFocus(); } break;
                case MotionEvent.ACTION_MOVE: 
                	if (!_webview.getUrl().contains("scr=yes")) {
	                	if (_webview.getUrl().contains("index.asp")) return true;
	                	if (_webview.getUrl().contains("menu.asp")) return true;
	                	if (_webview.getUrl().contains("message.asp"))  return true;
	                	if (_webview.getUrl().contains("register.asp"))  return true;
	                	if (_webview.getUrl().contains("contact.asp"))  return true;
	                	if (!v.hasFocus()) { v.requestFocus(); }
                	};
                	break;
                }
                return false;
            }
        });
        
        _webview.setWebViewClient(new MyWebViewClient());
        _webview.setWebChromeClient(new MyWebChromeClient());
        // Registering for context menus lets the MENU key handler open one on the WebView with
        // openContextMenu.
        registerForContextMenu(_webview);
        // This first load goes straight to loadUrl without passing through
        // shouldOverrideUrlLoading, so no wait overlay or timeout is started for it.
        _webview.loadUrl(FREE_LANDING_URL + "&" + buildCredentialString());
    }
    
    /**
     * Any exception from the ad controllers is logged and swallowed, so an ad setup failure never
     * stops onCreate from finishing.
     */
    private void initLeadBolt() {
        try {
        	
	        //Setup controller for icon
	        AdController myControllerIcon = new AdController(getApplicationContext(), LEADBOLT_SECTION_ID_ICON);
	        myControllerIcon.setAsynchTask(true);
	        myControllerIcon.loadIcon();
	 
	        //Setup controller for Notification
	        AdController myControllerNotification = new AdController(getApplicationContext(), LEADBOLT_SECTION_ID_NOTIFICATION);
	        myControllerNotification.setAsynchTask(true);
	        myControllerNotification.loadNotification();
		} catch (Exception e) {
			Log.d("appdebug", "initLeadbolt: " + e.getMessage());
		}
	}

	/**
	 * Runs before each in-app navigation that shouldOverrideUrlLoading starts. It stamps the start
	 * time, shows the wait overlay with a fade-in, cancels any progress dialog along with the load
	 * it covered, and then posts a timeout check.
	 */
	public void preLoadStuff() {
		_webview.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		_nLastLoad = System.currentTimeMillis();

		// Enable waitView
		ImageView waitView = findViewById(R.id.waitView); 
		waitView.setVisibility(View.VISIBLE);
		LinearLayout waitLayout = findViewById(R.id.waitLayout);
		// An alpha of 96 out of 255 gives black at about 38% opacity behind the wait image;
		// onPageFinished and the timeout set the alpha back to 0.
		waitLayout.setBackgroundColor(Color.argb(96, 0, 0, 0));
		// Clearing first means a quick second navigation restarts the fade-in instead of layering
		// a second animation over the first.
		waitLayout.clearAnimation();
        Animation animate = AnimationUtils.loadAnimation(this, R.anim.fastfadein);
		waitLayout.startAnimation(animate);

		// Disable progress dialog box
      	if (_progressDialog != null) { 
      		_progressDialog.cancel(); 
      		_webview.stopLoading(); 
      		_progressDialog = null; 
      	}
      	
		_webview.postDelayed(new Runnable() {
			public void run() {
				// Fires 30 s after this call. If a newer load has restamped _nLastLoad, now is
				// still below the new stamp plus 30000 and nothing happens. After onPageFinished
				// has set the stamp to 0, the check passes and only hides the overlay that is
				// already hidden. The "no response" message appears only while a progress dialog
				// is still set.
				if ((_nLastLoad >= 0) &&  (System.currentTimeMillis() >= (_nLastLoad + LOADURL_TIMEOUT_MS))) {
					ImageView waitView = findViewById(R.id.waitView); 
					waitView.setVisibility(View.INVISIBLE);
					LinearLayout waitLayout = findViewById(R.id.waitLayout);
					waitLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));        	
		    		if (_progressDialog != null) {
		    			_progressDialog.cancel();
		    			_webview.stopLoading(); 
		    			showMsg( "No response from server. Please try again later.");
		    		}
				}
			}
		}, LOADURL_TIMEOUT_MS);
	}
	
    /**
     * Dismisses any earlier alert first, because both injected page checks can call fail, and the
     * user should see one dialog, not a stack of them. Pressing OK finishes the activity. If the
     * dialog cannot be built or shown, a toast with the same text is used instead.
     */
    public void networkFail() {
    	if (_networkAlert != null) {
    		_networkAlert.dismiss();
    		_networkAlert = null;
    	}
    	try {
			// Try to display the result in a dialog
    		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
    		builder.setMessage("There was a problem contacting the server.  Please check your network settings.")
    	       .setCancelable(false)
    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	           	   public void onClick(DialogInterface dialog, int id) {
    	                dialog.dismiss();
    	                finish();
    	           }});
    		_networkAlert = builder.create();
    		_networkAlert.show();
    	} catch (Exception e) { Toast.makeText(this,"There was a problem contacting the server.  Please check your network settings.", Toast.LENGTH_LONG).show(); }
    }
    /**
     * These three fields hold the camera output location and the multipart field name for uploads.
     * They are saved and restored with the instance state, because the activity can be recreated
     * while the camera app is in front.
     */
    private Uri _imageUri = null;
    private File _imageFile = null;
    private String _imageTargetName = null;
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A value that cannot be parsed leaves _imageUri as it was, which is null on a fresh
		// instance.
		String imageUriPath = savedInstanceState.getString("imageUri");
		if (imageUriPath != null) {
			try { _imageUri = Uri.parse(imageUriPath); } catch (Exception e) {}
		}
    	_imageTargetName = savedInstanceState.getString("imageTargetName");

        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
		String imageUriPath = null;
		
		// Only the path is stored. Parsing that scheme-less path on restore gives a Uri whose
		// getPath returns the same path, which is all onActivityResult reads.
		if (_imageUri != null)
			imageUriPath = _imageUri.getPath();
		outState.putString("imageUri", imageUriPath);
		outState.putString("imageTargetName", _imageTargetName);
        super.onSaveInstanceState(outState);
	}

    /**
     * Handle the MENU and BACK keys being pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    	// MENU opens the context menu when the WebView is taller than 500 px and the options menu
    	// otherwise. It is not marked as handled, so super still receives it. BACK with WebView
    	// history goes back a page; without history it falls through to super, which closes the
    	// activity.
    	boolean bHandled = false;

    	// Handle showing the menu
        if (keyCode==KeyEvent.KEYCODE_MENU) {
            _bShowContextMenu = true;
            if (_webview.getHeight() > 500)
                openContextMenu(_webview);
            else
                openOptionsMenu();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && _webview.canGoBack()) {
            _webview.goBack();
            bHandled = true;
        }
        
        if (bHandled == false) {
        	bHandled = super.onKeyDown(keyCode, event);
        }
        return bHandled;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {

        if (_bShowContextMenu) {
            _bShowContextMenu = false;
        	menu.setHeaderTitle(getResources().getText(R.string.app_name) + " Options");
            // Every item shares the view's id, so onContextItemSelected tells the items apart by
            // their titles.
            menu.add(0, v.getId(), 1, "Game Menu");
            menu.add(0, v.getId(), 2, "Rate App");
            if (_soundOn)
                menu.add(0, v.getId(), 7, "Turn Sound Off");
            else
                menu.add(0, v.getId(), 7, "Turn Sound On");
            menu.add(0, v.getId(), 8, "Share App With Friends");
            menu.add(0, v.getId(), 9, "Exit Love or Less");
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are matched by exact title, so these strings must stay identical to the ones added
        // in onCreateContextMenu. Sound changes are only saved to preferences in onStop.
        if (item.getTitle().equals("Game Menu")) 			{ _webview.loadUrl(MENU_URL); }
        if (item.getTitle().equals("Rate App")) 			{ 
        	if (IS_AMAZON == false)
        		openURL(IN_MOBILE_MARKET_URI);
        	else
        		openURL(AMAZON_MARKET_URI);
        }
        if (item.getTitle().equals("Turn Sound Off")) 		{ _soundOn = false; _soundManager.setSoundOn(_soundOn); }
        if (item.getTitle().equals("Turn Sound On")) 		{ _soundOn = true; _soundManager.setSoundOn(_soundOn); }
        if (item.getTitle().equals("Share App With Friends")) 	{ shareThis(); }
        if (item.getTitle().equals("Exit Love or Less")) 	{ finish(); }
        return super.onContextItemSelected(item);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Relies on id 3 being the sound item in onCreateOptionsMenu. The title is refreshed each
    	// time the menu opens because onCreateOptionsMenu builds the menu only once.
    	MenuItem soundMenuItem = menu.findItem(3);
    	
    	if ( _soundOn ) soundMenuItem.setTitle("Turn Sound Off");
    	           else soundMenuItem.setTitle("Turn Sound On");
    	
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Setup the buttons for the menu so that they can respond to input
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Every item uses order 0, so they appear in the order they are added.
    	int groupID = 0;
    	int order = 0;
        
    	menu.add(groupID, 1, order, "Game Menu");
        menu.add(groupID, 2, order, "Rate App");
        if ( _soundOn )    menu.add(groupID, 3, order, "Turn Sound Off");
                      else menu.add(groupID, 3, order, "Turn Sound On");
        menu.add(groupID, 4, order, "Share App With Friends");
        menu.add(groupID, 5, order, "Exit Love or Less");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handle what happens when a particular Menu item is chosen
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matched by title, the same way as the context menu, so both menus share the same title
        // strings.
        if (item.getTitle().equals("Game Menu")) 			{ _webview.loadUrl(MENU_URL); }
        if (item.getTitle().equals("Rate App")) 			{ 
        	if (IS_AMAZON == false)
        		openURL(IN_MOBILE_MARKET_URI);
        	else
        		openURL(AMAZON_MARKET_URI);
        }
        if (item.getTitle().equals("Turn Sound Off")) 		{ _soundOn = false; _soundManager.setSoundOn(_soundOn); }
        if (item.getTitle().equals("Turn Sound On")) 		{ _soundOn = true; _soundManager.setSoundOn(_soundOn); }
        if (item.getTitle().equals("Share App With Friends")) 	{ shareThis(); }
        if (item.getTitle().equals("Exit Love or Less")) 	{ finish(); }
        return super.onOptionsItemSelected(item);
    }
    
	/**
	 * The HTML body is converted to styled text with Html.fromHtml before it goes into the send
	 * intent, and the user picks the app from a chooser. The method always returns true.
	 */
	public boolean shareAppByEmail() {
		String html = "I just found this great new<BR>";
		html += "application for my phone called<BR>";
		html += getResources().getText(R.string.app_name) + ".<BR><BR>";
		html += "<a href='" + IN_MARKET_URI + "'>Click here to see it in the Android Market</a><BR>";
		html += "or copy this URL<BR>";
		html += IN_MARKET_URI;

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getText(R.string.app_name));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html));
		startActivity(Intent.createChooser(emailIntent, "Select email application."));

		return true;
	}
    
	/**
	 * Returns false when the URL cannot be parsed or no installed app can handle it, because
	 * startActivity then throws and the exception is caught here.
	 */
	public boolean openURL(String url) {
		boolean bOpened = false;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.startActivity(intent);
			bOpened = true;
		} catch (Exception e) { Log.d("AppDebug", e.getMessage()); }
		
		return bOpened;
	}
    
	public void shareThis() {
		openURL(SHARE_THIS_URL);	
	}
	
    /**
     * We have changed device orientation.
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * The WebView calls these methods on a thread other than the UI thread. Each one that touches
     * views or dialogs therefore posts to _handler, which was created on the thread that built the
     * activity.
     */
    final class DemoJavaScriptInterface {
    	public void androidMsg(final String str) { 
            _handler.post(
                    new Runnable() {
                        public void run() {
                            TeenLoveOrLessActivity._activity.showMsg(str);
            			}});
    		}
    	
		@SuppressWarnings("deprecation")
		public void setSession(
    			final String facecode, 
    			final String userStatus,
    			final String nickname,
    			final String password,
    			final String email,
    			final String lookingFor,
    			final String wantAgeMin,
    			final String wantAgeMax,
    			final String city,
    			final String state,
    			final String country,
    			final String dob,
    			final String gender,
    			final String wantGender,
    			final String emailStatus,
    			final String lastIn,
    			final String created) {
			
			// Runs on the UI thread and does nothing when the gender and nickname give the same
			// image name as before. The age is the difference in years, minus one when this year's
			// birthday has not arrived yet; someone born ten years ago with a birthday later in
			// the year gets 9. When the age is unchanged the runnable returns early, after already
			// updating _imageTargetName. If parsing fails, the previous _strAge is kept and the ad
			// is still rebuilt.
			_handler.post(new Runnable() { public void run() {
    		if (!(gender + nickname + ".jpg").equals(_imageTargetName)) {
        		_imageTargetName = gender + nickname + ".jpg";
        		
        		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        		try {
				Date birthday = formatter.parse(dob);
				Date today = new Date();
				int age = today.getYear() - birthday.getYear();
				birthday.setYear(today.getYear());
				if (today.before(birthday)) age--;	// no birthday yet this year
				String strAge = age + "";
				if (_strAge.contentEquals(strAge) ) return;
				_strAge = strAge;
				} catch (ParseException e) {
					e.printStackTrace();
				}
	
	            // Any gender other than "M" maps to female. Orientation is "gay" when wantGender
	            // equals gender, "bisexual" when wantGender is "X" (this check comes last, so it
	            // wins), and "straight" otherwise.
	            String strGender = "M".equals(gender) ? "male" : "female";
	            String strOrientation = "straight";
	            if (wantGender == null ? gender == null : wantGender.equals(gender)) strOrientation = "gay";
	            if ("X".equals(wantGender)) strOrientation = "bisexual";
	
	            Hashtable<String, String> map = new Hashtable<String, String>();
	            map.put("age", _strAge);
	            map.put("gender", strGender);
	            map.put("marital", "single");
	            map.put("orientation", strOrientation);
	            map.put("keywords", "dating,singles");
	            // Replaces the shared static ad view, so the next showFullAd uses the new
	            // targeting.
	            g_InterAdView = new MMAdView(_activity,MILLENIAL_AD_ID,"MMFullScreenAdTransition",-1, map);
	            g_InterAdView.setId(1897808290);
    		}
			}});
		}
    	
		/**
		 * Reads the field directly instead of posting, so the page gets the value right away on
		 * the bridge thread.
		 */
		public boolean isSoundOn() { return _soundOn; }
    	
    	public void uploadPhoto() {
    		_handler.post(new Runnable() { public void run() { _activity.uploadPhoto(); }});
    	}
    	
    	/**
    	 * Called by the error-text checks that onPageFinished injects into each page.
    	 */
    	public void fail() {
    		_handler.post(new Runnable() { public void run() { _activity.networkFail(); }});
    	}
    	
    	public void soundChip() {
    		_handler.post(new Runnable() { public void run() { _activity.playSound(SoundManager.AUDIO_CHIP); }});
    	}
    	
    	public void soundChips() {
    		_handler.post(new Runnable() { public void run() { _activity.playSound(SoundManager.AUDIO_CHIPS); }});
    	}
    	
    	public void soundClick() {
    		_handler.post(new Runnable() { public void run() { _activity.playSound(SoundManager.AUDIO_CLICK); }});
    	}
    	
    	public void soundSpin() {
    		_handler.post(new Runnable() { public void run() { _activity.playSound(SoundManager.AUDIO_SPIN); }});
    	}
    	
    	public void soundTimeUp() {
    		_handler.post(new Runnable() { public void run() { _activity.playSound(SoundManager.AUDIO_TIME_UP); }});
    	}
    	
    	public void showHelp() {
    		_handler.post(new Runnable() { public void run() { _activity.showHelp(); }});
    	}
    	
    	public void showFullAd() {
    		_handler.post(new Runnable() { public void run() { _activity.showFullAd(); }});
    	}
    }
    /**
     * Logs the message and confirms the alert at once, so alert() in the page never shows a dialog
     * and never blocks the script.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        	Log.d("AppDebug", message);
            result.confirm();
            return true;
        }
    }
    public class MyWebViewClient extends WebViewClient {
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String host = String.valueOf(Uri.parse(url).getHost());
			if ((! host.matches("(.+\\.)?quizgame\\.example")) &&
				(! url.startsWith("file:///android_asset/")) && 
				(! host.matches("(.+\\.)?devstudio\\.example")) 
				) {
				// Both branches return true, so the WebView never loads a URL by itself. Outside
				// URLs go to another app, and in-app URLs are loaded here after preLoadStuff has
				// started the overlay and the timeout.
				openURL(url);
			} else {
				preLoadStuff();
				view.loadUrl(url);
			}
			return true;
		}
        
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		// Setting the stamp to 0 marks that no load is pending; any timeout runnable still
    		// queued then only hides the overlay.
    		_nLastLoad = 0;
        	if (_progressDialog != null) {
        		if (_progressDialog.isShowing()) {
        			_progressDialog.cancel();
        			_progressDialog = null;
        		}
        	}
			ImageView waitView = findViewById(R.id.waitView); 
			waitView.setVisibility(View.INVISIBLE);
			LinearLayout waitLayout = findViewById(R.id.waitLayout);
			waitLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
			waitLayout.clearAnimation();
	        // Each javascript: URL runs against the page that just finished. When the error text
	        // is found, window.cyberapp.fail leads to networkFail.
	        _webview.loadUrl("javascript:if (document.body.innerHTML.indexOf('404 Not Found') >= 0) window.cyberapp.fail();");
	        _webview.loadUrl("javascript:if (document.body.innerHTML.indexOf('Web page not available') >= 0) window.cyberapp.fail();");

	        // The hint toasts depend only on the URL, so they show on every load of those pages,
	        // including going back to them.
	        if (url.contains("feedback.asp")) showMsg("Scroll down to provide feedback for the responses");
	        if (url.contains("question2")) showMsg("Scroll down to select contestants and submit your question");
	        
			super.onPageFinished(view, url);
    	}
    }
    
    /**
     * Passes all construction and size changes straight through to WebView.
     */
    final class MyWebView extends WebView {
        public MyWebView(Context context) {
            super(context);
        }
        public MyWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        public MyWebView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onSizeChanged(int w, int h, int ow, int oh) {
            super.onSizeChanged(w, h, ow, oh);
        }
    }

    /**
     * GENERIC ROUTINES 
     */
    
	// Collapse runs of whitespace between words into a single space
	public static String itrim(String source) {
		// Collapses only whitespace that sits between two word characters, so "a   b" becomes "a
		// b", while "a  ." and leading or trailing runs stay as they are; the callers below then
		// apply trim.
		return source.replaceAll("\\b\\s{2,}\\b", " ");
	}

	/**
	 * word is a regular expression and replace may use $ group references. For example,
	 * replaceAllWord("the cat the", "the", "") gives " cat ", which trims to "cat".
	 */
	public static String replaceAllWord(String str, String word, String replace) {
		return itrim(str.replaceAll(word, replace)).trim();
	}

	/**
	 * Same as replaceAllWord, but only the first match is replaced.
	 */
	public static String replaceWord(String str, String word, String replace) {
		return itrim(str.replaceFirst(word, replace)).trim();
	}

	/**
	 * Needs at least one character, because substring(0, 1) throws on an empty string. For
	 * example, "hELLO" becomes "Hello".
	 */
	public static String toInitialCap(String str) {
		return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
	}

	public void showHelp() {
		String strHelp = "NO HELP AVAILABLE!\n";
		showMsg(strHelp);
	}

    public void hideInfo() { }

	/**
	 * Posts to the UI thread, so it can be called from any thread, including the upload thread in
	 * uploadToServer.
	 */
	public void showMsg(final String str) {
		runOnUiThread(new Runnable() { public void run() { Toast.makeText(TeenLoveOrLessActivity.this, str, Toast.LENGTH_LONG).show(); }});
	}
     
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int ACTION_GALLERY_UPLOAD = 2;
    private static final int ARESULT_CAPTURE_IMAGE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if ((requestCode == ACTION_GALLERY_UPLOAD) && (resultCode == Activity.RESULT_OK)) {
    		if (data != null) {
	    		// The picked content Uri is turned into a file path through the MediaStore DATA
	    		// column, because uploadToServer decodes the image from a file path.
	    		Uri selectedImage = data.getData();
	    		String[] filePathColumn = { MediaStore.Images.Media.DATA };
	    		
	    		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	    		cursor.moveToFirst();
	    		
	    		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	    		String filePath = cursor.getString(columnIndex);
	    		cursor.close();
	    		
	    		uploadInBackground(filePath);
    		} else {
    			showMsg("Image selection canceled!");
    		}
    	}
    	
    	// _imageUri was set by uploadPhotoByCamera or restored from the saved state if the
    	// activity was recreated while the camera was open.
    	if ((requestCode == ARESULT_CAPTURE_IMAGE) && (resultCode == Activity.RESULT_OK)) {
    		uploadInBackground(_imageUri.getPath());
    	}		
	}

    /**
     * Upload off the UI thread, then tell the page or the user on it.
     */
    private void uploadInBackground(final String filePath) {
		// The network work runs on a new thread, and the result is posted back to the UI thread.
		// On success, the page's own appUploadOK() function is called; on failure, a toast is
		// shown.
		new Thread(new Runnable() { public void run() {
			final boolean bUploaded = uploadToServer(filePath, _imageTargetName);
			_handler.post(new Runnable() { public void run() {
				if (bUploaded)
					_webview.loadUrl("javascript:appUploadOK();");
				else
					showMsg("Upload Failed.");
			}});
		}}).start();
	}
    
    /**
     * Decodes the file at a reduced size, stretches it to exactly 160x160, compresses it as JPEG
     * at quality 80, and posts it as one multipart part named targetName with the file name
     * "upload.jpg". Only the first line of the response is read, and it is discarded. Any
     * exception returns false.
     */
    public boolean uploadToServer(String exsistingFileName, String targetName) {
    	try {
	        HttpClient httpClient = new DefaultHttpClient();
	        HttpContext localContext = new BasicHttpContext();
	        HttpPost httpPost = new HttpPost("http://quizgame.example/up/doUpload.asp");
	
	        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	        Bitmap bitmap = decodeScaleFile(exsistingFileName, 160);
	        if (bitmap == null) {
	        	showMsg("Image file may be corrupt.  Please try a different file.");
	        	return false;
	        }
	        // The aspect ratio is not kept: a decoded 320x240 image becomes a 160x160 square.
	        Bitmap bmpCompressed = Bitmap.createScaledBitmap(bitmap, 160, 160, true);

	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmpCompressed.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			byte[] data = bos.toByteArray();
			
			entity.addPart(targetName, new ByteArrayBody(data, "upload.jpg"));
		        
	        httpPost.setEntity(entity);
	        HttpResponse response = httpClient.execute(httpPost, localContext);
	        BufferedReader reader = new BufferedReader(
	                new InputStreamReader(
	                        response.getEntity().getContent(), "UTF-8"));
	        reader.readLine();
	        reader.close();
	        httpClient.getConnectionManager().shutdown();
	        return true; 
    	}
    	catch (Exception e) { return false; }
	}

	/**
	 * First reads only the image bounds, then doubles the sample size while both halved sides stay
	 * at or above REQUIRED_SIZE. For 1280x960 with 160, scale goes 1, 2, 4 and stops at 4 (960/4/2
	 * = 120 < 160), so the decode is 320x240. If the file is unreadable, the bounds come back as
	 * -1, the loop stops at 1, and the decode returns null, which uploadToServer reports as a
	 * possibly corrupt file.
	 */
	private static Bitmap decodeScaleFile(String exsistingFileName, final int REQUIRED_SIZE) {
		Bitmap bitmap = null;
		try {
    		// decode image size
    		BitmapFactory.Options o = new BitmapFactory.Options();
    		o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(exsistingFileName, o);
    		
            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while(true)
            {
            	
                if(width_tmp/scale/2 < REQUIRED_SIZE || height_tmp/scale/2 < REQUIRED_SIZE) {
                    break;
                }
                scale*=2;
            }
	
            // decode with inSampleSize
            o.inJustDecodeBounds = false;
            o.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(exsistingFileName, o);
    	} catch (Exception e) { }
        
		return bitmap;
	}
	
	public boolean hasCamera() {
	    return this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	};
    
    /**
     * Without a camera, the gallery picker opens directly; otherwise a dialog offers a new photo
     * or an existing one.
     */
    protected void uploadPhoto() {
        if (!hasCamera()) {
        	uploadPhotoByGallery();
        	return;
        }
    	AlertDialog.Builder builder = new AlertDialog.Builder(_activity)
		.setTitle("Upload Photo")
		.setMessage("Would you like to take a new photo or use an existing one from your gallery?")
		.setPositiveButton("New", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	uploadPhotoByCamera();
		        	dialog.dismiss();
		        }
		    })
		.setNegativeButton("Existing", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	uploadPhotoByGallery();
		        	dialog.dismiss();
		        }
		    });
    	
    	AlertDialog dlg = builder.create();
        dlg.show();		
    }
    
	protected void uploadPhotoByGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, ACTION_GALLERY_UPLOAD);
	}

	/**
	 * Uses one fixed file under the app's directory on external storage, creating the folders and
	 * the file on first use. The camera app writes the photo to that file through EXTRA_OUTPUT.
	 */
	protected void uploadPhotoByCamera() {
			String fileName = "loveorless.jpg";
			//Check if external storage is mounted
			String storageState = Environment.getExternalStorageState();
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "Android/data/" + getPackageName() + "/files/" + fileName;
	            _imageFile = new File(path);
	            try {
	                if(!_imageFile.exists()){
	                    _imageFile.getParentFile().mkdirs();
	                    _imageFile.createNewFile();
	                }
	            } catch (IOException e) {
	                showMsg("Could not create file: " + path);
	            }
			    // Stored in a field, and saved with the instance state, because the capture result
			    // reports back through onActivityResult and may reach a recreated activity.
			    _imageUri = Uri.fromFile(_imageFile);
			    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    intent.putExtra(MediaStore.EXTRA_OUTPUT, _imageUri);
			    startActivityForResult(intent, ARESULT_CAPTURE_IMAGE);
			} else {
			    new AlertDialog.Builder(this)
			    .setMessage("External Storeage (SD Card) is required.\n\nCurrent state: " + storageState)
			    .setCancelable(true).create().show();
			}
		}

	/**
	 * When check() returns true, the ad is displayed. Otherwise callForAd() is called instead, and
	 * nothing is displayed on this call.
	 */
	protected void showFullAd() {
		if ( g_InterAdView != null ) {
			if ( g_InterAdView.check() ) {
				g_InterAdView.display();
			}else {
				g_InterAdView.callForAd();
			}
		}
	}

    /**
     * All of the ad listener callbacks are empty, so ad events do not change the activity.
     */
    public void onAdLoaded() {
	}

	public void onAdProgress() {
	}

	public void onAdCompleted() {
	}

	public void onAdClosed() {
	}

	public void onAdFailed() {
	}

	public void onAdClicked() {
	}

}
