/*
 * Runs the Android side of a native game engine as a background service. It owns the engine's Java
 * helpers: in-app purchases, game social network, Twitter and Facebook, ads, sound and the rate
 * prompt. It answers direct calls from native code and lifecycle commands sent as start intents.
 * Many native requests pass a nativePtr into a helper, whose callback returns it as an "opaque"
 * argument. A static ...Send method then hands that value to the matching native ...Callback.
 * Resource strings from GameResource and one private preferences file named by VERSION_TYPE are
 * shared by all these paths, and onCreate must build mRes before anything reads a resource.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.android.plugin.Interface;
import com.dalbelio.facebook.FacebookImpl;
import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;
import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.inappsystem.InAppCallbackExternalSystem;
import com.dalbelio.openframeworks.OFAndroidApp;
import com.dalbelio.ratememaybe.RateMeMaybe;
import com.dalbelio.twitter.TwitterImpl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Started-only: onBind returns null, so no client can bind, and work arrives through start intents
 * handled by handleCommand or through direct calls on the instance.
 */
public class GameService extends Service {
	private static final String TAG = GameService.class.getSimpleName();
	/**
	 * Compile-time switches read by Logging and by the numbered progress messages in the in-app
	 * methods; with both true, every level that Logging knows is written.
	 */
	private static final boolean VERBOSE = true;
	private static final boolean DEBUG = true;

	/**
	 * Subdirectory of the app data directory that holds tmp.zip, built by addInZipFile and read
	 * back by takeAwayData.
	 */
	static final String			TMP_DIR = "tmp";
	/**
	 * Name of the private preferences file. It is derived from the class name and holds the stored
	 * version type, values from setSharedPreferences and the Facebook user id, plus the token keys
	 * that isConnectedTwitter and isConnectedFacebook look for.
	 */
	private static final String			VERSION_TYPE = GameService.class.getName() + ".VERSION_TYPE";
	/**
	 * Engine documents directory under the app data directory; onCreate creates it, and
	 * loadResource and listDir compare paths against dataDir + "/" + FILES_DIR to choose between
	 * real files and packaged assets.
	 */
	private static final String 		FILES_DIR = "files";
	
	
	/**
	 * Passed with pid to Interface.action by exitGame0 and used nowhere else in this class.
	 */
	private static int cid = 2105;
	private static int pid = 2027;
	
	/**
	 * Backs getResourceString and getVersionType; assigned at the start of onCreate because every
	 * helper set up after it reads resource strings.
	 */
	private GameResource		mRes;                
	/**
	 * Stays null until createInternalInAppSystem succeeds; every purchase method checks it, and
	 * onActivityResume tries to create it again while it is still null.
	 */
	private IInApp 		mInternalInAppSystem = null;
    /**
     * Null when the resource flag is off or creation failed; hasGameSocialNetwork reports exactly
     * this, and every social method and lifecycle hook skips its call when it is null.
     */
    private GSNEverything 					mGameSocialNetwork = null;
   	/**
   	 * Set only by createRateMemaybe and cleared after one run by runRateMeMaybe.
   	 */
   	private RateMeMaybe mRateMeMaybe = null;
	/**
	 * Static so the static connect and share callbacks, which run without a service reference,
	 * reach the instance created in onCreate.
	 */
	private static TwitterImpl mTwitterImpl = null;
	/**
	 * Static for the same reason as mTwitterImpl; it is created only when the CMD_ACTIVITY_CREATE
	 * command arrives, not in the service's own onCreate.
	 */
	private static FacebookImpl mFacebookImpl = null;

	/**
	 * Created in onCreate and used without a null check by the resume, pause and destroy handlers,
	 * so those commands depend on onCreate having run first.
	 */
	private static AndroidSound 		mAndroidSound = null;
	
	// AD
	IAdsManager     mAdManager = null;
	
	/**
	 * Binding is not supported; returning null makes any bindService attempt fail.
	 */
	public IBinder onBind(Intent intent){
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logging(Log.VERBOSE, "onCreate");
		
		// These device details only reach the log when DEBUG is true, because Logging drops DEBUG
		// messages otherwise.
		Logging(Log.DEBUG, "BOARD: " + android.os.Build.BOARD);
		Logging(Log.DEBUG, "BOOTLOADER: " + android.os.Build.BOOTLOADER);
		Logging(Log.DEBUG, "BRAND: " + android.os.Build.BRAND);
		Logging(Log.DEBUG, "CPU_ABI: " + android.os.Build.CPU_ABI);
		Logging(Log.DEBUG, "DEVICE: " + android.os.Build.DEVICE);
		Logging(Log.DEBUG, "DISPLAY: " + android.os.Build.DISPLAY);
		Logging(Log.DEBUG, "FINGERPRINT: " + android.os.Build.FINGERPRINT);
		Logging(Log.DEBUG, "HARDWARE: " + android.os.Build.HARDWARE);
		Logging(Log.DEBUG, "HOST: " + android.os.Build.HOST);
		Logging(Log.DEBUG, "ID: " + android.os.Build.ID);
		Logging(Log.DEBUG, "MANUFACTURER: " + android.os.Build.MANUFACTURER);
		Logging(Log.DEBUG, "MODEL: " + android.os.Build.MODEL);
		Logging(Log.DEBUG, "PRODUCT: " + android.os.Build.PRODUCT);
		Logging(Log.DEBUG, "Version SDK: " + android.os.Build.VERSION.SDK);
		
		// Must come first: createInternalInAppSystem, createSocialNetwork, isTwitterSupport and
		// createRateMemaybe all read resources through mRes.
		mRes = new GameResource(this);
		createInternalInAppSystem();
		createSocialNetwork();
		mAndroidSound = new AndroidSound(this);
		// isTwitterSupport is false before API 14 whatever the resource says, so mTwitterImpl
		// stays null there and the Twitter methods just log.
		if (isTwitterSupport()){
		mTwitterImpl = new TwitterImpl(this, getResourceString("twitter_consumer_key"), getResourceString("twitter_consumer_secret"));
		}
		// Needs a running GameActivity; when the service starts before the activity exists, no
		// rate prompt object is made.
		createRateMemaybe();
		// Both filters register the same receiver object, and the single unregisterReceiver in
		// onDestroy removes both registrations at once.
		registerReceiver(Game.GAME_UNLOCK_RECEIVER, new IntentFilter(Intent.ACTION_USER_PRESENT));
		registerReceiver(Game.GAME_UNLOCK_RECEIVER, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		File rootPath = new File(this.getApplicationInfo().dataDir);
		File docPath  = new File(rootPath, FILES_DIR);
		// attempt to create dir, if it does not do
		docPath.mkdirs();
		// The engine is given the absolute documents path only after mkdirs, so the directory
		// exists when OFAndroidApp starts using it.
		OFAndroidApp.init(this, docPath.getAbsolutePath());
	}
	
	/**
	 * Builds the rate prompt only when store_id is "google" in any letter case and an activity
	 * exists; dialog texts come from five resource strings.
	 */
	public void createRateMemaybe() {
		String store = getResourceString("store_id");
		if (store.toLowerCase().equals("google") && GameActivity.getInstance() != null) {
			Log.e(TAG + " RateMeMaybe", "createRateMemaybe");
			
			mRateMeMaybe = new RateMeMaybe(GameActivity.getInstance());
			String title        = getResourceString("msg_title");
			String positiveBtn  = getResourceString("msg_positiveBtn");
			String neutralBtn   = getResourceString("msg_neutralBtn");
			String negativeBtn  = getResourceString("msg_negativeBtn");
			String msg          = getResourceString("msg_dialog");
			
			int day             = 4;
			int launch          = 3;
			int snoozeDay       = 15;
			int snoozeLaunch    = 15;
			
			// setPromptMinimums takes launches before days, so the order differs from the
			// declarations: 3 launches and 4 days before the first prompt, then 15 launches and 15
			// days after a snooze.
			mRateMeMaybe.setPromptMinimums(launch, day, snoozeLaunch, snoozeDay);
			mRateMeMaybe.setRunWithoutPlayStore(true);
			mRateMeMaybe.setDialogMessage(msg);
			mRateMeMaybe.setDialogTitle(title);
			mRateMeMaybe.setPositiveBtn(positiveBtn);
			mRateMeMaybe.setNeutralBtn(neutralBtn);
			mRateMeMaybe.setNegativeBtn(negativeBtn);
		}
		
	}
	
	/**
	 * Loads the in-app implementation by class name through IInAppFactory and fills an argument
	 * map whose keys depend on the store. It does this only when external_inapp_system is not
	 * "true" and an activity exists. With store fixed to "demo" in this method, the demo branch is
	 * the one that runs; it passes the main activity and a JSON block of game info. Any exception,
	 * including a missing class or a null resource, is logged with its stack and leaves the field
	 * as it was. Whatever system exists at the end then gets onCreate followed by onRegister.
	 */
	public void createInternalInAppSystem() {
		String store = "demo";
		if (!isExternalInAppSystem() && GameActivity.getInstance() != null) {
			try {
				// newInstance needs a public no-argument constructor; if the implementation class
				// is not packaged, ClassNotFoundException lands in the catch below.
				IInAppFactory factory = (IInAppFactory)Class.forName("com.dalbelio.inappimpl.InAppFactory").newInstance();
				HashMap<String, Object> args = new HashMap<String, Object>();
				if (store.toLowerCase().equals("amazon")) {
					args.put("mMainActivity", GameActivity.getInstance());				
				} else if (store.toLowerCase().equals("google")) {
					args.put("mMainActivity", GameActivity.getInstance());
					// The same request code must come back through onActivityResult so
					// handleActivityResult can match the purchase result.
					args.put("mActivityCode", GOOGLE_INAPP_ACTIVITY_CODE);
					args.put("mPublicKey", getResourceString("playstore_public_key"));				
				} else if (store.toLowerCase().equals("nook")) {
					args.put("mMainActivity", GameActivity.getInstance());				
					args.put("mIdService", getResourceString("fortumo_id_service"));		
					args.put("mSecretKey", getResourceString("fortumo_secret_key"));	
					// The game info block is built from the same getters the native side can
					// query, all lowercased, e.g. a store_id of "Demo" is sent as "demo".
					JSONObject jsonGameInfo = new JSONObject();
					jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
					jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
					jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
					jsonGameInfo.put("mStore", getStore().toLowerCase());
					jsonGameInfo.put("mGameId", getGameID().toLowerCase());
					jsonGameInfo.put("mVersion", getVersion().toLowerCase());

					// Only short game id "dg" gets "Mana" as its currency name; every other id
					// gets "Coins".
					if (getShortGameID().equals("dg")){
						jsonGameInfo.put("mCurrency", "Mana");			
					} else {
						jsonGameInfo.put("mCurrency", "Coins");
					}
					args.put("mJsonGameInfo", jsonGameInfo);
				} else if (store.toLowerCase().equals("ea")) {
					args.put("mMainActivity", GameActivity.getInstance());	
					JSONObject jsonGameInfo = new JSONObject();
					jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
					jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
					jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
					jsonGameInfo.put("mStore", getStore().toLowerCase());
					jsonGameInfo.put("mGameId", getGameID().toLowerCase());
					jsonGameInfo.put("mVersion", getVersion().toLowerCase());
					args.put("mJsonGameInfo", jsonGameInfo);
				} else if (store.toLowerCase().equals("demo")) {
					args.put("mMainActivity", GameActivity.getInstance());	
					JSONObject jsonGameInfo = new JSONObject();
					jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
					jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
					jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
					jsonGameInfo.put("mStore", getStore().toLowerCase());
					jsonGameInfo.put("mGameId", getGameID().toLowerCase());
					jsonGameInfo.put("mVersion", getVersion().toLowerCase());
					args.put("mJsonGameInfo", jsonGameInfo);
				} else if (store.toLowerCase().equals("ifree")) {
					args.put("mMainActivity", GameActivity.getInstance());	
					JSONObject jsonGameInfo = new JSONObject();
					jsonGameInfo.put("mShortGameId", getShortGameID().toLowerCase());
					jsonGameInfo.put("mGameType", getVersionType().toLowerCase());
					jsonGameInfo.put("mPlatform", getPlatform().toLowerCase());
					jsonGameInfo.put("mStore", getStore().toLowerCase());
					jsonGameInfo.put("mGameId", getGameID().toLowerCase());
					jsonGameInfo.put("mVersion", getVersion().toLowerCase());
					args.put("mJsonGameInfo", jsonGameInfo);
				}
				// Throws into the catch if the factory rejects the map; the field is assigned only
				// on a normal return.
				mInternalInAppSystem = factory.createImpl(args);
			} catch (Exception ex) {
				Logging(Log.ERROR, "Error: Create internal inapp system");
				StackTraceElement[] els = ex.getStackTrace();
				for (StackTraceElement el : els) {
					Logging(Log.ERROR, el.toString());
				}
			}
		}
		if (mInternalInAppSystem != null) {
			mInternalInAppSystem.onCreate();
			mInternalInAppSystem.onRegister();
		}
	}
	
    /**
     * Creates the game social network once, when have_game_social_network parses as true
     * (Boolean.valueOf ignores case and treats null as false). For store "google" it adds the app
     * id and two maps from short keys to resource values. A false from createImpl or any
     * exception, such as a missing achievement list making split throw, leaves mGameSocialNetwork
     * null.
     */
    private void createSocialNetwork() {
    	boolean needCreate = Boolean.valueOf(getResourceString("have_game_social_network"));
    	if (needCreate && mGameSocialNetwork == null) {
        	try {
        		String store = getResourceString("store_id");
        		mGameSocialNetwork = (GSNEverything)Class.forName("com.dalbelio.gamesocialnetworkimpl.GSNImpl").newInstance();
        		HashMap<String, Object> args = new HashMap<String, Object>();
        		args.put("mMainActivity", GameActivity.getInstance());
        		if (store.toLowerCase().equals("google")) {
	        		String allAchievements = getResourceString("all_achievments");
	        		// The achievement list is space separated and each key's value sits in a
	        		// resource named with a leading underscore, e.g. "win first" maps "win" to
	        		// resource "_win" and "first" to "_first".
	        		String[] arr = allAchievements.split(" ");
	        		HashMap<String, String> newAchievement = new HashMap<String, String>();
	        		for (String key : arr) {
	        			newAchievement.put(key, getResourceString("_" + key));
	        		}
	        		
	        		String allLeaderboard = getResourceString("all_leaderboard");
	        		HashMap<String, String> newLeaderboard = null;
	        		// Unlike achievements, a missing leaderboard list is allowed and sends a null
	        		// map under mLeaderboard.
	        		if (allLeaderboard != null) {
		        		arr = allLeaderboard.split(" ");
		        		newLeaderboard = new HashMap<String, String>();
		        		for (String key : arr) {
		        			newLeaderboard.put(key, getResourceString("_" + key));
		        		}	        			
	        		}
	                args.put("mAppId", getResourceString("game_service_app_id"));
	                args.put("mAchievements", newAchievement);
	                args.put("mLeaderboard", newLeaderboard);
        		}
        		// A false result is treated like an exception: the instance is dropped so later
        		// calls see no network.
        		boolean res = mGameSocialNetwork.createImpl(args);
        		if (!res) {
        			Logging(Log.ERROR, "Can't create game social network");
        			mGameSocialNetwork = null;
        		}
			} catch (Exception ex) {
				Logging(Log.ERROR, "Error: Create game social network");
				mGameSocialNetwork = null;
				StackTraceElement[] els = ex.getStackTrace();
				for (StackTraceElement el : els) {
					Logging(Log.ERROR, el.toString());
				}
			}
    	}
    }
    
	@Override
	public void onDestroy()
	{
		// The in-app system is shut down before the engine; the receiver registered twice in
		// onCreate is released with one call.
		super.onDestroy();
		Logging(Log.VERBOSE, "onDestroy");
		if (mInternalInAppSystem != null) {
			mInternalInAppSystem.onDestroy();
		}
		OFAndroidApp.destroy();
		unregisterReceiver(Game.GAME_UNLOCK_RECEIVER);
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		// Pre-API-5 entry point; it shares handleCommand with onStartCommand and swallows any
		// exception so one bad command cannot stop the service.
		try {
			handleCommand(intent, startId);
		} catch (Exception e) {
			Logging(Log.ERROR, "Can't handle service command", e);
		}
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try {
			handleCommand(intent, startId);
		} catch (Exception e) {
			Logging(Log.ERROR, "Can't handle service command", e);
		}
		// START_STICKY makes the system restart a killed service with a null intent, which
		// handleCommand expects and ignores.
		return START_STICKY;
	}
	
	/**
	 * Dispatches one lifecycle command taken from the intent's integer extra to the helper hooks.
	 * Most branches act on GameActivity.getInstance(), which may be null if the activity is gone.
	 * A missing extra reads as -1 and falls to the default branch, which only logs.
	 */
	private void handleCommand(Intent intent, int startId)
	{
		if (intent == null) {
			Logging(Log.WARN, "handleCommand: received null intent; ignore that");
			return;
		}
		
		int command = intent.getIntExtra(Game.EXTRA_SERVICE_COMMAND, -1);
		switch (command) {
		case Game.CMD_ACTIVITY_CREATE:
			onCreate(intent.getBundleExtra(Game.EXTRA_CREATE_ACTIVITY));
			break;
			
		case Game.CMD_ACTIVITY_START:
			// Ads start before Facebook and the social network; the social network is handed the
			// current activity, which getMainActivity only logs about when null.
			onActivityStart(GameActivity.getInstance());

			if (mFacebookImpl != null) {
				mFacebookImpl.onStart();
			}
			if (mGameSocialNetwork != null) {
				mGameSocialNetwork.onStart(getMainActivity());
			}
			break;
			
		case Game.CMD_ACTIVITY_STOP:
			if (mFacebookImpl != null) {
				mFacebookImpl.onStop();
			}
			if (mGameSocialNetwork != null) {
				mGameSocialNetwork.onStop();
			}
			break;
			
		case Game.CMD_ACTIVITY_RESUME:
			onActivityResume(GameActivity.getInstance());
			break;
			
		case Game.CMD_ACTIVITY_PAUSE:
			onActivityPause(GameActivity.getInstance());
			break;
			
		case Game.CMD_ACTIVITY_RESULT:
			// Request and result codes default to -1 when the extra is absent; the result data is
			// the forwarded Intent, possibly null.
			onActivityResult(GameActivity.getInstance(),
					intent.getIntExtra(Game.EXTRA_REQUEST_CODE, -1),
					intent.getIntExtra(Game.EXTRA_RESULT_CODE, -1),
					intent.getParcelableExtra(Game.EXTRA_RESULT_DATA)
					);
			break;
			
		case Game.CMD_ACTIVITY_SAVE_INSTANCE_STATE:
			onSaveInstanceState(intent.getBundleExtra(Game.EXTRA_INSTANCE_STATE));
			break;
			
		case Game.CMD_ACTIVITY_DESTROY:
			onActivityDestroy(GameActivity.getInstance());
			break;
			
		default:
			Logging(Log.WARN, "Unknown command received: " + command);
		}
	}
	
	/**
	 * Private overload fed by CMD_ACTIVITY_CREATE, distinct from Service.onCreate(); Facebook is
	 * created here, so mFacebookImpl is null until the activity's create command arrives and
	 * support is on.
	 */
	private void onCreate(Bundle savedInstanceState){
		Logging(Log.VERBOSE, "onCreate(Bundle)");
		if (isFacebookSupport()) { 
			mFacebookImpl = new FacebookImpl(this);
			mFacebookImpl.onCreate(getMainActivity(), savedInstanceState);
		}
	}
	
	/**
	 * Resumes the engine and sound first, then the in-app system, ads and social network.
	 */
	private void onActivityResume(GameActivity activity)
	{
		Logging(Log.DEBUG, "onActivityResume");
		OFAndroidApp.resume();
		mAndroidSound.onResume();
		
		if (mInternalInAppSystem != null) {
			mInternalInAppSystem.onResume();	
		} else {
			// A resume is the retry point for in-app setup that failed earlier, e.g. because no
			// activity existed when the service was created.
			createInternalInAppSystem();
		}
		if (mAdManager != null) {
			mAdManager.onResume();
		}
		
		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.onResume();
		}

		// Writes at error level under its own tag, bypassing Logging and its flags.
		Log.e("TermsImpl res", "on resume from service");
	}
	
	private void onActivityStart(GameActivity activity)
	{
		if (mAdManager != null) {
			mAdManager.onStart();
		}
	}
	
	/**
	 * Pauses sound unconditionally, then ads and the social network when present; the engine
	 * itself is paused only on activity destroy.
	 */
	private void onActivityPause(GameActivity activity) {
		Logging(Log.VERBOSE, "onActivityPause");

		mAndroidSound.onPause();
		if (mAdManager != null) {
			mAdManager.onPause();
		}
		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.onPause();
		}
		
	}
	
	/**
	 * Destroys ads, pauses the social network, then pauses the engine and sound; the in-app system
	 * and Facebook are left running until the service itself is destroyed.
	 */
	private void onActivityDestroy(GameActivity activity) {
		Log.v(TAG, "onActivityDestroy");

		if (mAdManager != null) {
			mAdManager.onDestroy();
		}
		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.onPause();
		}		
		OFAndroidApp.pause();
		mAndroidSound.onPause();
	}
	
	/**
	 * Every result goes to Facebook, the in-app system and the social network, each present one
	 * seeing every request code. A terms activity result is then checked on top of that.
	 */
	private void onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data){
		if (mFacebookImpl != null) {
			mFacebookImpl.onActivityResult(requestCode, resultCode, data);
		}
		if (mInternalInAppSystem != null) {
			mInternalInAppSystem.handleActivityResult(requestCode, resultCode, data);
		}
		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.onActivityResult(requestCode, resultCode, data);
		}
		// Only the terms request with result code 21 notifies native code, with true; any other
		// result from that request sends nothing back.
		if (requestCode == TERMS_SDK_REQUEST && resultCode == 21) {
			showTermsActivityCallback(true);
		}
		Logging(Log.VERBOSE, "onActivityResult");
	}
	
	private void onSaveInstanceState(Bundle outState){
		Logging(Log.VERBOSE, "onSaveInstanceState");
		if (mFacebookImpl != null) {
			mFacebookImpl.onSaveInstanceState(outState);
		}
	}
	
	/**
	 * Writes the override that getVersionType prefers over the packaged version_type resource;
	 * commit writes synchronously.
	 */
	private void changeStoredVersionType(String type) {
		SharedPreferences settings = getSharedPreferences(VERSION_TYPE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putString("version", type);
   		editor.commit();
   		Log.e("NewVersion", type);
	}

	/**
	 * Returns null when no override was stored, which sends getVersionType to the resource.
	 */
	private String getStoredVersionType() {
		SharedPreferences settings = getSharedPreferences(VERSION_TYPE, Activity.MODE_PRIVATE);

		String res = settings.getString("version", null);
	     
		return res;
	}
	
	/**
	 * Gate shared by all purchase methods: false both when no in-app system exists and when the
	 * system reports purchases disabled.
	 */
	private boolean checkInAppEnabled() {
		if (!isInAppEnabled()) {
			Logging(Log.ERROR, "In-App Purchasing is not supported (no 'playstore_public_key' specified?)");
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the current GameActivity or null, logging at error level when it is null; callers
	 * return early on null.
	 */
	private Activity getMainActivity() {
		Activity activity = GameActivity.getInstance();
		if (activity == null)
			Logging(Log.ERROR, "No running activity detected!");
		return activity;
	}
	
	/**
	 * Returns null and logs when the Player constructor throws, so native callers must handle a
	 * null player.
	 */
	public Player createPlayer(String key, long nativePtr)
	{
		Player player = null;
		try {
			player = new Player(this, key, nativePtr);
		} catch (Exception e) {
			Logging(Log.ERROR, "Can't create player for \"" + key + "\"", e);
		}
		return player;
	}
	
	public AndroidSound getAndroidSound() {
		return mAndroidSound;
	}
	
	/**
	 * Wraps the engine's ARGB pixel array in a Bitmap; pixels must hold at least width * height
	 * values, e.g. 76800 for 320 x 240, or createBitmap throws and the catch logs it.
	 */
	public void showWaitScreen(int width, int height, int[] pixels) {
		try {
			GameActivity activity = GameActivity.getInstance();
			if (activity == null) {
				Logging(Log.WARN, "No current activity found to show wait screen!");
				return;
			}
			
			Bitmap bm = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			activity.showWaitScreen(bm);
		} catch (Exception e) {
			Logging(Log.ERROR, "Couldn't show wait screen", e);
		}
	}
	
	/**
	 * Same conversion as showWaitScreen, handing the bitmap to the activity's splash line instead.
	 */
	public void showSplashLine(int width, int height, int[] pixels) {
		try {
			GameActivity activity = GameActivity.getInstance();
			if (activity == null) {
				Logging(Log.WARN, "No current activity found to show splash line!");
				return;
			}
			
			Bitmap bm = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			activity.showSplashLine(bm);
		} catch (Exception e) {
			Logging(Log.ERROR, "Couldn't show wait screen", e);
		}
	}
	
	/**
	 * Without an activity there is nothing to hide, so the call just returns.
	 */
	public void hideWaitScreen() {
		try {
			GameActivity activity = GameActivity.getInstance();
			if (activity != null) {
				activity.hideWaitScreen();
			}
		} catch (Exception e) {
			Logging(Log.ERROR, "Couldn't hide wait screen", e);
		}
	}
	
	/**
	 * Derives a device id string from three hashed identifiers: the telephony device id, the SIM
	 * serial and the secure Android id. A missing device id or SIM serial counts as 0. Any
	 * failure, including a null Android id or a missing permission, is logged and returns null.
	 */
	public String getUDID() {
		try {
			TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			String device = tm.getDeviceId();
			long deviceId = (device != null ? device.hashCode() : 0);
			String simNumber = tm.getSimSerialNumber();
			long simId = (simNumber != null ? simNumber.hashCode() : 0);
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			// High half is the Android id hash sign-extended to 64 bits; low half packs the device
			// hash above the SIM hash. With hashes 1 and 2 the low half is 0x100000002, while a
			// negative SIM hash sign-extends and sets the upper 32 bits.
			UUID uuid = new UUID(
				androidId.hashCode(),
				(deviceId << 32) | simId
			);
			
			// MD5 of the UUID's text form, printed in base 16 through a positive BigInteger, so
			// leading zero digits are dropped and the result can be shorter than 32 characters.
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(uuid.toString().getBytes("UTF-8"), 0, uuid.toString().length());
		    String encryptedString = new BigInteger(1, messageDigest.digest()).toString(16);

			return encryptedString;
			
		} catch (Exception e) {
			Logging(Log.ERROR, "Can't get UDID", e);
		}
		return null;
	}
	

    /**
     * Opens a store details screen for the given product code; NEW_TASK is required because a
     * Service has no task of its own.
     */
    public void nookStore(String ean) {
    	try {
			Intent intent = new Intent();
			intent.setAction("com.bn.sdk.shop.details");
			intent.putExtra("product_details_ean", ean);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception ex) {
			Logging(Log.ERROR, "Exception: ", ex);
		}
	}	
	
	/**
	 * Accepts either a JSON object naming a store or a plain URL. Text that parses as an object
	 * whose "store" is "nook" opens that store page; an object with another store does nothing.
	 * Anything that throws JSONException, including plain URLs or an object without "store", is
	 * opened as a view intent instead.
	 */
	public void openBrowserWithUrl(String url) {
		boolean browser = false;
		try {
			JSONObject jsonUrl = new JSONObject(url);
			if (((String)jsonUrl.get("store")).equals("nook")) {
				nookStore(jsonUrl.getString("ean"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			browser = true;
		}
		if (browser) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				Logging(Log.ERROR, "Couldn't open browser with url \"" + url + "\"", e);
			}
		}

	}
	
	/**
	 * Boolean.valueOf is true only for "true" in any case, so a missing can_send_mail resource
	 * means false.
	 */
	public boolean isCanSendMail() {
		return Boolean.valueOf(getResourceString("can_send_mail"));
	}
	
	/**
	 * Sends through a chooser with an empty title; the message/rfc822 type limits the choice to
	 * mail apps. With no activity the call throws, and the catch only logs.
	 */
	public void sendMail(String to, String subject, String text) {
		try {
		    Intent intent = new Intent(Intent.ACTION_SEND);
		    intent.setType("message/rfc822");
		    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		    intent.putExtra(Intent.EXTRA_TEXT, text);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    GameActivity.getInstance().startActivity(Intent.createChooser(intent, ""));
		} catch (Exception e) {
			Logging(Log.ERROR, "Couldn't send mail", e);
		}
	}
	
	/**
	 * Wraps getPackageName so native code gets null rather than an exception.
	 */
	public String getPackage() {
		String res = null;
		try {
			res = getPackageName();
		} catch (Exception e) {
			Logging(Log.ERROR, "Couldn't get package", e);
		}
		return res;
	}

	/**
	 * Asks the in-app system for prices of a comma-separated SKU list, e.g.
	 * "coins_small,coins_big" becomes two SKUs. The callback reads back "prices" and "opaque" and
	 * passes them to native code through retrievePriceListSend. Nothing is sent back when
	 * purchases are disabled, there is no activity or any step throws.
	 */
	public void retrievePriceList(String key, long nativePtr)
	{
		Logging(Log.ERROR, key);
		try {
			if (VERBOSE) {
				Logging(Log.DEBUG, "retrievePriceList 1");
			}
			
			if (!checkInAppEnabled()) {
				return;
			}
			if (VERBOSE) {
				Logging(Log.DEBUG, "retrievePriceList 2");
			}
			
			Activity activity = getMainActivity();
			if (activity == null)
				return;
			
			String[] tokens	= key.split(",");
			List<String> skus = Arrays.asList(tokens);
			if (VERBOSE) {
				Logging(Log.DEBUG, "retrievePriceList 3");
			}
			if (mInternalInAppSystem != null) {		
				// Runs whenever the in-app system answers, possibly on another thread; the casts
				// throw if "opaque" is missing or not a Long.
				InAppCallback callback = new InAppCallback() {
					@Override
					public void callback(HashMap<String, Object> args) {
						retrievePriceListSend((String)args.get("prices"), (Long)args.get("opaque"));					
					}
				};
				mInternalInAppSystem.retrievePriceList(skus, nativePtr, callback);
			}
		} catch (Exception e) {
			Logging(Log.ERROR, "Couldn't retrieve price list");
		}
		if (VERBOSE) {
			Logging(Log.DEBUG, "retrievePriceList 5");
		}
	}
	
	private static synchronized native void retrievePriceListCallback(String key, long nativePtr);
	/**
	 * Static and synchronized, so price results from different threads reach native code one at a
	 * time under the class lock.
	 */
	public static synchronized void retrievePriceListSend(String prices, long nativePtr) {
		if (VERBOSE) {
			Logging(Log.DEBUG, "Prices: " + prices);
		}
		retrievePriceListCallback(prices,nativePtr);
	}
	
	/**
	 * Same gating and callback shape as retrievePriceList, but the callback reads the purchased
	 * items string from "items".
	 */
	public void retrievePurchases(long nativePtr)
	{
		try {
			if (VERBOSE) {
				Logging(Log.DEBUG, "retrievePurchases 1");
			}
			
			if (!checkInAppEnabled()) {
				return;
			}
			if (VERBOSE) {
				Logging(Log.DEBUG, "retrievePurchases 2");
			}
			
			Activity activity = getMainActivity();
			if (activity == null)
				return;
			
			if (VERBOSE) {
				Logging(Log.DEBUG, "retrievePurchases 3");
			}
			if (mInternalInAppSystem != null) {	
				InAppCallback callback = new InAppCallback() {
					@Override
					public void callback(HashMap<String, Object> args) {
						retrievePurchasesSend((String)args.get("items"), (Long)args.get("opaque"));					
					}
				};
				mInternalInAppSystem.retrievePurchases(nativePtr, callback);
			}
		} catch (Exception e) {
			Logging(Log.ERROR, "Couldn't retrieve purchases");
		}
		if (VERBOSE) {
			Logging(Log.DEBUG, "retrievePurchases 5");
		}
	}
	
	private static native void retrievePurchasesCallback(String key, long nativePtr);
	public static void retrievePurchasesSend(String items, long nativePtr) {
		retrievePurchasesCallback(items, nativePtr);
	}
	
	/**
	 * Returns false and logs when no in-app system was built, so checkInAppEnabled fails in that
	 * case too.
	 */
	public boolean isInAppEnabled() {
		if (mInternalInAppSystem != null) {
			return mInternalInAppSystem.isInAppEnabled();
		}
		Logging(Log.ERROR, "Game havn't internal inapp system");
		return false;
	}
	
	/**
	 * A missing inapp_support resource counts as supported; only an explicit value other than
	 * "true" turns it off.
	 */
	public boolean hasInAppSupport() {
		String inAppSupport = getResourceString("inapp_support");
		return inAppSupport != null ? Boolean.valueOf(inAppSupport) : true;
	}
	
	/**
	 * Starts a purchase of one SKU. The callback forwards the receipt, success flag and error
	 * message with the opaque value to native code. Failures before the call are logged and
	 * produce no callback.
	 */
	public void buyInApp(String key, long nativePtr) {
		try {
			if (!checkInAppEnabled()) {
				return;
			}
			
			Activity activity = getMainActivity();
			if (activity == null)
				return;
			
			if (mInternalInAppSystem != null) {
				InAppCallback callback = new InAppCallback() {				
					@Override
					public void callback(HashMap<String, Object> args) {
						// Sets the shared receiver flag before notifying native code, on every
						// result, successful or not.
						GameUnlockReceiver.IS_NEED_RELOAD = true;
						buyInAppSend((Long)args.get("opaque"), (String)args.get("receiptString"), (Boolean)args.get("success"), (String)args.get("errorMsg"));					
					}
				};
				mInternalInAppSystem.buyInApp(key, nativePtr, callback);
			}
		} catch (Exception e) {
			Logging(Log.ERROR, "Couldn't buy In-App item", e);
		}
	}
	
	private static native void buyInAppCallback(long nativePtr, String receiptString, boolean success, String errorMsg);
	public static void buyInAppSend(long nativePtr, String receiptString, boolean success, String errorMsg) {
		Logging(Log.ERROR, "buyInAppSend");
		buyInAppCallback(nativePtr, receiptString, success, errorMsg);
	}
	
	/**
	 * Consumes a purchased SKU; the callback reports the opaque value, a success flag and an error
	 * message.
	 */
	public void consumeInApp(String key, long nativePtr) {
		try {
			if (!checkInAppEnabled()) {
				return;
			}
			
			Activity activity = getMainActivity();
			if (activity == null)
				return;
			
			if (mInternalInAppSystem != null) {				
				InAppCallback callback = new InAppCallback() {					
					@Override
					public void callback(HashMap<String, Object> args) {
						consumeInAppSend((Long)args.get("opaque"), (Boolean)args.get("success"), (String)args.get("errorMsg"));
					}
				};
				mInternalInAppSystem.consumeInApp(key, nativePtr, callback);
			}
		} catch (Exception e) {
			Logging(Log.ERROR, "Couldn't consumeInApp", e);
		}
	}

	private static native void consumeInAppCallback(long nativePtr, boolean sucess, String errorMsg);
	public static void consumeInAppSend(long nativePtr, boolean sucess, String errorMsg) {
		Logging(Log.ERROR, "consumeInAppSend");
		consumeInAppCallback(nativePtr, sucess, errorMsg);
	}
	
	/**
	 * A stored override wins; otherwise the packaged version_type resource is used. An exception
	 * from either lookup yields "debug" rather than null.
	 */
	public String getVersionType() {
		String res = null;
		try {
			res = getStoredVersionType();
			if (res == null){
				res = mRes.getString("version_type");
			}
		} catch (Exception e) {
			Logging(Log.WARN, "Couldn't retrieve version type", e);
			res = "debug";
		}
		return res;
	}
	
	/**
	 * Persists the override read by getVersionType; errors from the preferences write are only
	 * logged.
	 */
	public void setVersionType(String key) {
		try {
			changeStoredVersionType(key);
		} catch (Exception e) {
			Logging(Log.ERROR, "Couldn't set version type", e);
		}
	}
	
	public String getGameID() {
		return getResourceString("game_id");
	}
	
	public String getShortGameID() {
		return getResourceString("short_game_id");
	}

	/**
	 * Builds text such as "BRAND PRODUCT (MODEL)" from the Build constants.
	 */
	public String getDeviceDesc() {
		return android.os.Build.BRAND + " " + android.os.Build.PRODUCT + " (" + android.os.Build.MODEL + ")";
	}
	
	/**
	 * Missing resources become "" so native callers never receive null.
	 */
	public String getReviewUrl() {
		String url = getResourceString("review_url");
		if (url == null) {
			url = "";
		}
		return url;
	}
	
	public String getFullMarketLink() {
		String link = getResourceString("full_market_link");
		if (link == null) {
			link = "";
		}
		return link;
	}
	
	/**
	 * Any resource key may be asked for; a missing one gives "".
	 */
	public String getGameLink(String key) {
		String link = getResourceString(key);
		if (link == null) {
			link = "";
		}
		return link;
	}
	
	/**
	 * Uppercased here; createInternalInAppSystem lowercases it again for the JSON info. A missing
	 * store_id makes toUpperCase throw.
	 */
	public String getStore() {
		return getResourceString("store_id").toUpperCase();
	}
	
	public String getPlatform() {
		return getResourceString("platform").toUpperCase();
	}
	
	/**
	 * Country code of the default locale, "" if it cannot be read; it can also be "" for locales
	 * without a country.
	 */
	public String getRegion() {
		String res = null;
		try {
			res = Locale.getDefault().getCountry();
		} catch (Exception e) {
			Logging(Log.WARN, "Couldn't retrieve region", e);
			res = "";
		}
		return res;
	}
	
	/**
	 * Returns uppercase language codes separated by spaces, the default language first and then
	 * one entry per available locale. Duplicates are kept and the text ends with a space, e.g. "EN
	 * EN FR DE ".
	 */
	public String getSystemLocalizationList()
	{
		Locale[] ar = Locale.getAvailableLocales();
		
		String result = Locale.getDefault().getLanguage().toUpperCase(Locale.US) + " ";
		for (int i = 0; i < ar.length; i++) 		
		{
			String language = ar[i].getLanguage().toUpperCase(Locale.US);
			result += language;
			result += " ";
		}
		
		return result; 
	}
	
	/**
	 * Falls back to the fixed placeholder string when the package lookup fails.
	 */
	public String getVersion() {
		String version = "o_O";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Reads the resource twice, once to log it and once to parse it; a missing value parses as
	 * false.
	 */
	public boolean isExternalInAppSystem() {
		Logging(Log.ERROR, "isExternalInAppSystem: " + getResourceString("external_inapp_system"));
		return Boolean.valueOf(getResourceString("external_inapp_system"));
	}
	
	/**
	 * Central resource lookup: any exception, including mRes not yet built, is logged as a warning
	 * and yields null, so callers must handle null.
	 */
	public String getResourceString(String key)
	{
		String res = null;
		try {
			res = mRes.getString(key);
		} catch (Exception e) {
			Logging(Log.WARN, "Couldn't retrieve key" + key, e);
		}
		return res;
	}
	static native void			callbackMZT(String data);
	
	/**
	 * Path of the installed APK, for native code that reads the package file directly.
	 */
	public String getApkFileName()
	{
		return getPackageResourcePath();
	}
	
	/**
	 * Loads a file or asset into a byte array and always calls loadResourceCallback, with an empty
	 * array if loading fails. The path up to the last separator, with "/" prepended, decides the
	 * source. A key such as "images/a.png" gives "/images", which differs from the documents path,
	 * so the asset "images/a.png" is opened. The key must contain a separator, since substring
	 * with index -1 throws, and that exception is not an IOException.
	 */
	public void loadResource(String key, long nativePtr){
		byte[] streamProcess = {};
		try {

	        String category	= "/";
	        category				+= key.substring(0, key.lastIndexOf(File.separator));
	        if (key.startsWith("/")){
	        	key = key.substring(1);
	        }
	        InputStream stream;
	        if (category.equals(getApplicationInfo().dataDir + "/" + FILES_DIR)) {
	        	stream = new FileInputStream(key);
	        } else {
	        	stream = getApplicationContext().getAssets().open(key);
	        }
	        // Reads the whole stream in one read sized by available(), which the code relies on to
	        // report the full length.
	        streamProcess = new byte[stream.available()];
	        stream.read(streamProcess);
			stream.close();
		} catch (IOException e) {
			Logging(Log.ERROR, "Can't load resources", e);
		}

		loadResourceCallback(nativePtr, streamProcess, streamProcess.length);
	}
	
	private static native void loadResourceCallback(long nativePtr, byte[] data, int length);

	/**
	 * Starts the external purchase activity on the UI thread. The class is loaded by name and the
	 * intent carries a serializable callback, the opaque value and two credential resources. A
	 * missing class logs its stack and starts nothing; a null activity throws into the outer
	 * catch.
	 */
	public void buyManaExternalInAppSystem(final long opaque) {
		Logging(Log.ERROR, "buyManaExternalInAppSystem");
		try {			
			GameActivity.getInstance().runOnUiThread(new Runnable() {						
				@Override
				public void run() {
					// Travels inside the intent as a Serializable extra; when called, it sends the
					// opaque value and the "isBuy" flag to native code.
					InAppCallbackExternalSystem callback = new InAppCallbackExternalSystem() {
						private static final long serialVersionUID = 1L;

						@Override
						public void callback(HashMap<String, Object> args) {
							buyManaSendExternalInAppSystem((Long) args.get("opaque"), (Boolean) args.get("isBuy"));					
						}
						
						/* Disabling usual Java serialization */
						private void writeObject(ObjectOutputStream out) { }
						private void readObject(ObjectInputStream in) { }
					};

					Intent intent = null;
					try {
						Class clazz = Class.forName("com.dalbelio.inappimpl.InAppImpl");
						intent = new Intent(GameActivity.getInstance(), clazz);
					} catch (Exception ex) {
						StackTraceElement[] els = ex.getStackTrace();
						for (StackTraceElement el : els) {
							Logging(Log.ERROR, el.toString());
						}
						return;
					}
					intent.putExtra("mCallback", callback);
					intent.putExtra("mOpaque", opaque);
					intent.putExtra("mIdService", getResourceString("fortumo_id_service"));		
					intent.putExtra("mSecretKey", getResourceString("fortumo_secret_key"));	
					GameActivity.getInstance().startActivity(intent);
				}
			});
		} catch (Exception e) {
			Logging(Log.ERROR, "Can't create external in-app system");
		}		
	}
	private static native void buyManaCallbackExternalInAppSystem(long nativePtr, boolean isBuy);
	public static void buyManaSendExternalInAppSystem(long opaque, boolean isBuy) {
		Logging(Log.VERBOSE, "Callback from activity");
		buyManaCallbackExternalInAppSystem(opaque, isBuy);
	}
	
	/**
	 * A null value removes the key instead of storing null, so getSharedPreferences returns null
	 * for it afterwards.
	 */
	public void setSharedPreferences(String key, String value) {
		SharedPreferences settings = getSharedPreferences(VERSION_TYPE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if (value != null) {
			editor.putString(key, value);
		} else {
			editor.remove(key);
		}

   		editor.commit();	
	}
	
	/**
	 * Overloads Context.getSharedPreferences(String, int) with a one-argument key lookup in the
	 * VERSION_TYPE file; null when the key is absent.
	 */
	public String getSharedPreferences(String key) {
		SharedPreferences settings = getSharedPreferences(VERSION_TYPE, Activity.MODE_PRIVATE);
		return settings.getString(key, null);
	}
	
	public boolean hasGameSocialNetwork() {
		return mGameSocialNetwork != null;
	}
	
	public void reportAchievement(String key, float progress) {
		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.reportAchievement(key, progress);
		}
	}
	
	
	private static native void connectToSocialNetworkCallback();
	
	/**
	 * When the network is not connected, it also passes a callback that notifies native code once
	 * a connection is made; when already connected, it passes null.
	 */
	public void showAchievements() {
		if (mGameSocialNetwork != null) {
			IGSNCallback callback = null;
			if (!mGameSocialNetwork.isConnect()) {
				callback = new IGSNCallback() {					
					@Override
					public void callback() {
						connectToSocialNetworkCallback();
					}
				};
			}
			mGameSocialNetwork.showAchievements(callback);
		}
	}
	
	/**
	 * The network's argument order is score first, then leaderboard key.
	 */
	public void reportScore(String key,long score) {
		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.reportScore(score, key);
		}
	}
	
	public void showLeaderboard(String key) {
		if (mGameSocialNetwork != null) {
			mGameSocialNetwork.showLeaderboard(key);
		}
	}
	
	public boolean isTwitterSupport() {
		// Below API 14 Twitter is off regardless of resources; above it, a missing twitter_support
		// resource means off.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			return false;
		} else {
			return Boolean.valueOf(getResourceString("twitter_support"));
		}
	}
	
	public static TwitterImpl getTwitterInstance() {
		return mTwitterImpl;
	}
	
	public void connectTwitter(long nativePtr) {
		if (mTwitterImpl != null) {
			mTwitterImpl.connect(nativePtr);
		} else {
			Logging(Log.ERROR, "Twitter instance is null");
		}
	}
	
	public void disconnectTwitter() {
		if (mTwitterImpl != null) {
			mTwitterImpl.disconnect();
		}
	}
	
	private static native void connectTwitterCallback(long nativePtr, Boolean isShare, String id);
	/**
	 * Called when a Twitter connect finishes. If a share is pending, the saved message is shared
	 * with the same opaque value, and no connect result goes to native code. Otherwise the connect
	 * flag and user id are reported. Requires mTwitterImpl to exist and "opaque" to be a Long.
	 */
	public static synchronized void connectTwitterSendCallback(HashMap<String, Object> args) {
		Logging(Log.ERROR, "connectTwitterSendCallback");
		long opaque = (Long)args.get("opaque");
		if (mTwitterImpl.isSharing()) {
			mTwitterImpl.share(TwitterImpl.getSharedMessage(), opaque);
		} else {
			Boolean isConnect = (Boolean)args.get("isConnect");
			String id = (String)args.get("id");
			connectTwitterCallback(opaque, isConnect, id);
		}
	}
	
	/**
	 * Connected means a Twitter token secret is stored in the VERSION_TYPE preferences; it does
	 * not check with the service.
	 */
	public boolean isConnectedTwitter() {
		String tokenSecret = getSharedPreferences("tokenSecretTwitter");
		return tokenSecret == null ? false : true; 
	}
	
	public void shareTwitter(String msg, long nativePtr) {
		if (mTwitterImpl != null) {
			mTwitterImpl.share(msg, nativePtr);
		} else {
			Logging(Log.ERROR, "Twitter instance is null");
		}
	}
	
	private static native void shareTwitterCallback(long nativePtr, Boolean isShare);
	/**
	 * Reports a share result; "isSharing" is passed as a Boolean object and may be null if the key
	 * is missing.
	 */
	public static synchronized void shareTwitterSendCallback(HashMap<String, Object> args) {
		Logging(Log.ERROR, "shareTwitterSendCallback");
		Boolean isSharing = (Boolean)args.get("isSharing");
		long opaque = (Long)args.get("opaque");
		shareTwitterCallback(opaque, isSharing);
	}
	
	public void connectAndShareTwitter(String msg, long nativePtr) {
		if (mTwitterImpl != null) {
			mTwitterImpl.connectAndShare(nativePtr, msg);
		} else {
			Logging(Log.ERROR, "Twitter instance is null");
		}
	}
	
	public void checkFollowTwitter(String idFollow, long nativePtr) {
		if (mTwitterImpl != null) {
			mTwitterImpl.checkFollow(nativePtr, idFollow);
		} else {
			Logging(Log.ERROR, "Twitter instance is null");
		}
	}
	
	private static native void checkFollowTwitterCallback(long nativePtr, boolean isFollow, String msg);
	public static void checkFollowTwitterSendCallback(long nativePtr, boolean isFollow, String msg) {
		Logging(Log.ERROR, "checkFollowTwitterSendCallback");
		checkFollowTwitterCallback(nativePtr, isFollow, msg);
	}
	
	/**
	 * Unlike Twitter, a missing facebook_support resource means supported.
	 */
	public boolean isFacebookSupport() {
		String isSupport = getResourceString("facebook_support");
		if(isSupport == null) {
			return true;
		} else {
			return Boolean.valueOf(isSupport);
		}
		
	}
	
	public void connectFacebook(long nativePtr) {
		if (mFacebookImpl != null) {
			mFacebookImpl.connect(nativePtr);
		} else {
			Logging(Log.ERROR, "Facebook impl is null");
		}
	}
	
	private static native void connectFacebookCallback(long nativePtr, boolean isShare, String id, String accessToken);
	
	public static void connectFacebookSendCallback(long nativePtr, boolean isShare, String id, String accessToken) {
		// As for Twitter, a connect that ends while a share is pending goes on to share.
		if (mFacebookImpl.isSharing()) {
			mFacebookImpl.share(FacebookImpl.getShareMsg(), nativePtr);
		} else {
			connectFacebookCallback(nativePtr, isShare, id, accessToken);
		}
	}
	
	public void createUserIdFacebook(long nativePtr) {
		Logging(Log.ERROR, "createUserIdFacebook");
		if (mFacebookImpl != null) {
			mFacebookImpl.getUserId(nativePtr);
		} else {
			Logging(Log.ERROR, "Facebook impl is null");
		}
	}
	
	/**
	 * Stores the id in the same VERSION_TYPE file as the other values, replacing any earlier one.
	 */
	public void changeStoredUserIdFacebook(String userId) {
		Logging(Log.ERROR, "changeStoredUserId");
		SharedPreferences settings = getSharedPreferences(VERSION_TYPE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
			
		editor.putString("facebookUserId", userId);
		editor.commit();
	}
	
	public String getStoredUserIdFacebook() {
		SharedPreferences settings = getSharedPreferences(VERSION_TYPE, Activity.MODE_PRIVATE);
		String res = settings.getString("facebookUserId", null);
		return res;
	}
	
	
	public void disconnectFacebook() {
		if (mFacebookImpl != null) {
			mFacebookImpl.disconnect();
		} else {
			Logging(Log.ERROR, "Facebook impl is null");
		}
	}
	
	/**
	 * Like Twitter, connection is judged only by a stored access token in the preferences.
	 */
	public boolean isConnectedFacebook() {
		String accessToken = getSharedPreferences("facebookAccessToken");
		return accessToken == null ? false : true; 
	}
	
	public void shareFacebook(String msg, long nativePtr) {
		if (mFacebookImpl != null) {
			mFacebookImpl.share(msg, nativePtr);
		} else {
			Logging(Log.ERROR, "Facebook impl is null");
		}
	}
	
	public void connectAndShareFacebook(String msg, long nativePtr) {
		if (mFacebookImpl != null) {
			mFacebookImpl.connectAndShare(nativePtr, msg);
		} else {
			Logging(Log.ERROR, "Facebook impl is null");
		}
	}
	
	private static native void shareFacebookCallback(long nativePtr, boolean isShare);
	public static void shareFacebookSendCallback(long nativePtr, boolean isShare) {
		Logging(Log.ERROR, "shareFacebookSendCallback");
		shareFacebookCallback(nativePtr, isShare);
	}
	
	public void checkLikeFacebook(String infoLink,long nativePtr) {
		if (mFacebookImpl != null) {
			mFacebookImpl.checkLike(nativePtr, infoLink);
		} else {
			Logging(Log.ERROR, "FacebookImpl is null");
		}
	}
	
	private static native void checkLikeFacebookCallback(long nativePtr, boolean isLike, String msg);
	public static void checkLikeFacebookSendCallback(long nativePtr, boolean isLike, String msg) {
		Logging(Log.ERROR, "checkLikeFacebookSendCallback");
		checkLikeFacebookCallback(nativePtr, isLike, msg);
	}
	
	/**
	 * Converts the system's available memory from bytes to whole megabytes, e.g. 1,572,864,000
	 * bytes gives 1500.
	 */
	private long getAvailableMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long availableMegs = mi.availMem / 1048576L;
		return availableMegs;
	}
	
	/**
	 * True only when is_need_flush is "true" and available megabytes fall below
	 * need_available_ram, e.g. 180 against 200 gives true. When the flag is on, need_available_ram
	 * must be a number, or parseLong throws.
	 */
	public boolean isFlushMemory() {
		if (Boolean.valueOf(getResourceString("is_need_flush")))
		{
			long availableMegs = getAvailableMemory();
			
			if (availableMegs < Long.parseLong(getResourceString("need_available_ram")))
			{
				Logging(Log.ERROR, "is flushing memory");
				Logging(Log.ERROR, "available memory: " + String.valueOf(availableMegs));
				return true;
			} 
		}
		return false;
	}
	public boolean supportsLocalNotifications() {
		return Boolean.valueOf(getResourceString("support_local_notification"));
	}
	public boolean supportsRemoteNotifications() {
		return Boolean.valueOf(getResourceString("support_remote_notification"));
	}
	
	public void exitGame0()
	{
		
		// Hands the fixed cid and pid values to the plugin action with the current activity.
		Interface.action(GameActivity.getInstance(), cid, pid);
	}
	public void exitGame1()
	{
		Interface.action();
	}
	
	public void exitGame()
	{
		// Delegates to the activity, so it needs a live GameActivity.
		GameActivity.getInstance().exitGame();
	}
	
	/**
	 * VERBOSE is handled before the switch, so a verbose message is logged once. ERROR is always
	 * written; DEBUG, INFO and WARN only when DEBUG is true. Any other level, such as ASSERT, is
	 * dropped.
	 */
	private static void Logging(int type, String msg) {
		if (type == Log.VERBOSE) {
			if (VERBOSE || DEBUG)
				Log.v(TAG, msg);
		}

		switch (type) {
		case Log.DEBUG:
			if (DEBUG)
				Log.d(TAG, msg);
			break;
		case Log.INFO:
			if (DEBUG)
				Log.i(TAG, msg);
			break;
		case Log.WARN:
			if (DEBUG)
				Log.w(TAG, msg);
			break;
		case Log.ERROR:
			Log.e(TAG, msg);
			break;
		}
	}

	/**
	 * Same level rules as the two-argument form, with the throwable's stack attached.
	 */
	private static void Logging(int type, String msg, Throwable tr) {
		if (type == Log.VERBOSE) {
			if (VERBOSE || DEBUG)
				Log.v(TAG, msg, tr);
		}

		switch (type) {
		case Log.DEBUG:
			if (DEBUG)
				Log.d(TAG, msg, tr);
			break;
		case Log.INFO:
			if (DEBUG)
				Log.i(TAG, msg, tr);
			break;
		case Log.WARN:
			if (DEBUG)
				Log.w(TAG, msg, tr);
			break;
		case Log.ERROR:
			Log.e(TAG, msg, tr);
			break;
		}
	}
	
	/**
	 * A missing have_ad resource counts as having ads.
	 */
	public boolean haveAd() {
		String haveAd = getResourceString("have_ad");
		return haveAd != null ? Boolean.valueOf(haveAd) : true;
	}

    /**
     * withInterstitial picks the interstitial call over the plain one; ofRewardedVideo is passed
     * to either unchanged.
     */
    public void showAd (String adId, String ofRewardedVideo, boolean withInterstitial) {
    	Logging(Log.INFO, "GameService.showAd " + " " + adId );
		if (mAdManager != null) {
			if (withInterstitial) {
				mAdManager.showInterstitial(adId, ofRewardedVideo);
			} else {
				mAdManager.showAd(adId, ofRewardedVideo);
			}			
		}
    }
    
    /**
     * False whenever initAd has not created the manager.
     */
    boolean hasOffer(String adId) {
    	Logging(Log.ERROR, "GameService::spendAdPoints");
		if (mAdManager != null) {
    	return mAdManager.hasOffer(adId);
		}
		return false;
    }
    
    boolean hasInterstitial(String adId) {
    	Logging(Log.ERROR, "GameService::spendAdPoints");
		if (mAdManager != null) {
    	return mAdManager.hasInterstitial(adId);
		}
		return false;
    }
    
    /**
     * Builds the ad manager once from credential resources and two native callbacks. A missing
     * resource is put in the map as null. Loading, construction or init errors are logged with
     * their stack, and the manager may stay null or be left assigned when init throws.
     */
    public void initAd() {
		if (mAdManager == null) {
	    	Map<String, String> resourceMap = new HashMap<String, String>();
	    	resourceMap.put("tapjoy_app_id", getResourceString("tapjoy_app_id"));
	    	resourceMap.put("tapjoy_secret_key", getResourceString("tapjoy_secret_key"));
	    	
	    	resourceMap.put("chartboost_app_id", getResourceString("chartboost_app_id"));
	    	resourceMap.put("chartboost_sig", getResourceString("chartboost_sig"));
	    	
	    	resourceMap.put("colony_appId", getResourceString("colony_appId"));
	    	resourceMap.put("colony_zone1", getResourceString("colony_zone1"));
	    	resourceMap.put("colony_zone2", getResourceString("colony_zone2"));
	    	
	    	resourceMap.put("vungle_app_id", getResourceString("vungle_app_id"));
	    	
	    	resourceMap.put("playhaven_token", getResourceString("playhaven_token"));
	    	resourceMap.put("playhaven_secret", getResourceString("playhaven_secret"));
	    	
	    	resourceMap.put("sponsorpay_appid", getResourceString("sponsorpay_appid"));
	    	resourceMap.put("sponsorpay_token", getResourceString("sponsorpay_token"));
	    	
	    	resourceMap.put("aarki_key", getResourceString("aarki_key"));
	    	resourceMap.put("aarki_placementId", getResourceString("aarki_placementId"));
	    	
	    	resourceMap.put("flurry_app_secret", getResourceString("flurry_app_secret"));
	    	resourceMap.put("flurry_ad_space", getResourceString("flurry_ad_space"));
	    	
	    	resourceMap.put("flurry_secret_key", getResourceString("flurry_secret_key"));
	    	resourceMap.put("flurry_callback_url", getResourceString("flurry_callback_url"));
	    	
	    	Map<String, IAdsManagerCallback> callbackMap = new HashMap<String, IAdsManagerCallback>();
	    	// The two callbacks are looked up by these map keys; the first notifies native code
	    	// when a video ends, the second asks it to refresh its music setting.
	    	IAdsManagerCallback updateF = new IAdsManagerCallback() {
				@Override
				public void callback() {
					Logging(Log.INFO, "GameService.endShowVongleVideoCallback");
					endShowVongleVideoCallback();
				}
			};
			callbackMap.put("endShowVungle", updateF);
			updateF = new IAdsManagerCallback() {
				@Override
				public void callback() {
					Logging(Log.INFO, "GameService.updateMusicSettingCallback()");
					updateMusicSettingCallback();
					
				}
			};
			callbackMap.put("updateMusic", updateF);
			
			try {
				// Free-to-play mode is on only when the version type is exactly "f2p"; a null
				// version type makes compareTo throw into the catch.
				boolean isF2P = getVersionType().compareTo("f2p") == 0;
				boolean isTestVungle = false;
				mAdManager = (IAdsManager)Class.forName("com.dalbelio.ads.AdManager").newInstance();
				mAdManager.init(GameActivity.getInstance(), resourceMap, callbackMap, isF2P, isTestVungle);
			} catch (Exception ex) {
				Logging(Log.ERROR, "Error: Create ads manager");
				StackTraceElement[] els = ex.getStackTrace();
				for (StackTraceElement el : els) {
					Logging(Log.ERROR, el.toString());
				}
			}
		}
    }
    
    public static native void updateMusicSettingCallback();
    public static native void endShowVongleVideoCallback();
    
    /**
     * Returns 0 when there is no ad manager.
     */
    public int getAdPoints(String adId, String ofRewardedVideo) {
    	Logging(Log.INFO, "GameService.getAdPoints " + adId + "  " + ofRewardedVideo );
		return mAdManager != null ? mAdManager.getPoints(adId, ofRewardedVideo) : 0;
    }
    
    public void spendAdPoints(String adId, String ofRewardedVideo) {
    	Logging(Log.ERROR, "GameService::spendAdPoints");
		if (mAdManager != null) {
			mAdManager.spendPoints(adId, ofRewardedVideo);
		}
    }
    
    public boolean isTablet() {
    	// Both large and xlarge screens count as tablets.
    	boolean xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    	boolean large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
    	return (xlarge || large);
    }
    
	//-----------------------------------------
	// Convert old save for dd
	//-----------------------------------------
    
    private void convertOldSaveDD() {
    	// Migrates saved data for short game id "dd" only. Element lists move from default
    	// preferences into text files, then the settings are written to config.txt. The default
    	// preferences are cleared only after that write succeeds, so a failed write leaves them
    	// for another attempt.
    	if (getResourceString("short_game_id").equals("dd")) {
    		OldGameDD game = loadOldConfigDD();
			loadOldFile("found_elements_save.txt", game);
			if (game.mIsNeedLoad) {
				loadOldFile("found_elements_save_q1.txt", null); // load Q1 data
				// The old preferences are cleared only once the config is written.
				if (!saveOldConfigDD(getOldDocPathDD() + "config.txt", game)) {
					return;
				}

		        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.clear();
		        editor.commit();
	        }
    	}
    }
    
	/**
	 * Moves one saved element list from default preferences to a text file of the same name. The
	 * count key ends in "el_count" and entries in "element_<i>", both with the file name and "_"
	 * as prefix. A count of 0, -1 or absent means nothing to migrate. With a non-null game, any
	 * entry marks the game as needing a load and updates its episode fields.
	 */
	private void loadOldFile(String filename, OldGameDD game) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        
        String fname = filename + "_";
        List<String> mElementList = new ArrayList<String>();
        int eCount = settings.getInt(fname + "el_count", -1);
        if (eCount > 0) {
            if (game != null) {
                game.mIsNeedLoad = true;
            }
            for (int i = 0; i < eCount; i++)
            {
                String name = fname + "element_" + i;
                String e = settings.getString(name, "");
                mElementList.add(e);
                // An element equal to "Sin" sets the episode to 2, and the max episode is raised
                // to at least the current episode, e.g. 1 becomes 2.
                if (game != null && e.equals("Sin")) {
                	game.mEpisode = 2;
                }
                if (game != null && game.mMaxEpisode < game.mEpisode){
                	game.mMaxEpisode = game.mEpisode;
                }
            }
            saveOldFile(filename, mElementList);
            // The count is reset to -1 after the file is written, so the same list is not migrated
            // twice.
            editor.putInt(fname + "el_count", -1);
            editor.commit();
        } 
	}
	
	/**
	 * Fixed absolute data path of the older package, not this app's own data directory.
	 */
	private String getOldDocPathDD() {
		return "/data/data/com.dalbelio.doodledevil/files/";
	}
	
	/**
	 * Writes non-empty elements one per line, overwriting the file; any failure is only printed,
	 * so the caller cannot tell it failed.
	 */
	private void saveOldFile(String filename, List<String> elements) {
		String name = getOldDocPathDD() + filename;
		try
		{
			FileOutputStream out = new FileOutputStream(name, false);
			DataOutputStream dos = new DataOutputStream(out);
			for (String element : elements)
			{
				if (element.length() > 0)
				{
					element = element + "\n";
					dos.write(element.getBytes(), 0, element.length());
				}
			}
			out.close();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }	
	}
	
	private long getTime()
	{
		return  System.currentTimeMillis();
	}
	
	/**
	 * Copies the old settings from default preferences when "save_config" was set. Missing time
	 * keys default to now, flags are stored as 1 or 0, and kick-cheaters is forced on. Without the
	 * flag, the constructor defaults are returned with mIsNeedLoad false.
	 */
	private OldGameDD loadOldConfigDD() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		OldGameDD game = new OldGameDD();
		boolean present = settings.getBoolean("save_config", false);
		if (present)
		{
			game.mFirstRun = settings.getBoolean("firstRun", true);
			
			game.mLastTimeBanner = settings.getLong("last_time_banner", getTime());
			
			game.mSound = settings.getInt("sound", 1) == 1;
			game.mMusic = settings.getInt("music", 1) == 1;
			game.mVoice = settings.getInt("voice", 1) == 1;

			game.mExtern.mLastBannerClick	= settings.getLong("last_banner_click", getTime());
			game.mExtern.mLastPlayHavenClick	= settings.getLong("last_ph_click", getTime());// last play haven click
			game.mExtern.mLastReviewClick	= settings.getLong("last_review_click", getTime());
			// The stored value is multiplied by 60 here and divided by OldGameDD.FPS (60) when
			// written, e.g. 5 becomes 300 and is written back as 5.
			game.mToolbar.mHintTimeout	= settings.getInt("hint_timeout", 0) * 60;
			game.mToolbar.mHintNum	= settings.getInt("hint_num", 0);
			game.mToolbar.mErrorsNum = settings.getInt("err_num", 0);	
			game.mExtraHints = settings.getInt("extra_hints", 0);
			game.mKidsSafe = settings.getInt("kids_safe", 0) == 1;			
			game.mMaxEpisode = settings.getInt("max_episode", 0);
			game.mEpisode	= settings.getInt("episode", 0);
			game.mToolbar.mLastDailyRecharge = settings.getLong("last_recharge", 0);
			game.mToolbar.mLastReset = settings.getLong("last_reset", 0);
			game.mTapPoints = settings.getInt("tap_points", 0);
			game.mPinCode = settings.getInt("pin_code", 0);
			game.mHasGames = settings.getInt("has_games", 0) == 1;
			game.mHasFanPass = settings.getInt("has_fan_pass", 0) == 1;
			game.mHasDonateButton = settings.getInt("has_donate_button", 0) == 1;
			game.mKickCheaters = true;
			game.mKickPirates	= settings.getInt("kick_pirates", 0) == 1;
			
			game.mExtern.mLaunchConfirmed = settings.getInt("launch", 0) == 1;
			game.mExtern.mPromoAwarded = settings.getInt("promo", 0) == 1;
			
			game.mFeaturedURL = settings.getString("featured_url", "");
			game.mFeaturedImage = settings.getString("featured_image", "");
			game.mFeaturedTitle = settings.getString("featured_title", "");
			game.mFeaturedBannerID = settings.getString("featured_banner", "");
			
			game.mLastFacebookPress = settings.getLong("last_facebook_press", 0);
			game.mLastTwitterPress = settings.getLong("last_twitter_press", 0);
		    game.mIsNeedLoad = true;
		}
		return game;
	}
	
	/**
	 * Writes the migrated settings as "key value" lines, booleans as "1" or "0". It returns false
	 * on any exception so the caller keeps the old preferences. The hint_num line carries
	 * mExtraHints, and the time line is the moment of writing.
	 */
	private boolean saveOldConfigDD(String filename, OldGameDD game) {
		try (FileOutputStream f = new FileOutputStream(filename, false)) {
			DataOutputStream dos = new DataOutputStream(f);
			dos.write(("sound " + game.getBoolToString(game.mSound)).getBytes());
			dos.write("\n".getBytes());		
			dos.write(("music " + game.getBoolToString(game.mMusic)).getBytes());
			dos.write("\n".getBytes());		
			dos.write(("voice " + game.getBoolToString(game.mVoice)).getBytes());
			dos.write("\n".getBytes());		
			dos.write(("time " + getTime()).getBytes());
			dos.write("\n".getBytes());		
			dos.write(("last_recharge " + game.mToolbar.mLastDailyRecharge).getBytes());
			dos.write("\n".getBytes());		
			dos.write(("last_reset " + game.mToolbar.mLastReset).getBytes());
			dos.write("\n".getBytes());		
			dos.write(("hint_timeout " + game.mToolbar.mHintTimeout / OldGameDD.FPS).getBytes());
			dos.write("\n".getBytes());		
			dos.write(("hint_num " + game.mExtraHints).getBytes());
			dos.write("\n".getBytes());	
			dos.write(("max_episode " + game.mMaxEpisode).getBytes());
			dos.write("\n".getBytes());	
			dos.write(("episode " + game.mEpisode).getBytes());
			dos.write("\n".getBytes());	
			dos.write(("tap " + game.mTapPoints).getBytes());
			dos.write("\n".getBytes());	
			dos.write(("has_fan_pass " + game.getBoolToString(game.mHasFanPass)).getBytes());
			dos.write("\n".getBytes());		
			dos.write(("has_donate_button " + game.getBoolToString(game.mHasDonateButton)).getBytes());
			dos.write("\n".getBytes());	
			dos.write(("kids_safe " + game.getBoolToString(game.mKidsSafe)).getBytes());
			dos.write("\n".getBytes());		
			dos.write(("pin_code " + game.mPinCode).getBytes());
			dos.write("\n".getBytes());		
			dos.write(("kick_cheaters " + game.getBoolToString(game.mKickCheaters)).getBytes());
			dos.write("\n".getBytes());
			dos.write(("kick_pirates " + game.getBoolToString(game.mKickPirates)).getBytes());
			dos.write("\n".getBytes());
			dos.write(("launch " + game.getBoolToString(game.mExtern.mLaunchConfirmed)).getBytes());
			dos.write("\n".getBytes());
			
			f.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Holds the settings and progress read from the old preferences while they are migrated. It is
	 * an inner class, so each instance is tied to this service.
	 */
	private class OldGameDD {
		public static final int FPS = 60;
		
	    public boolean mFirstRun;
	    
	    public long mLastTimeBanner;
	    
	    public boolean mSound, mMusic, mVoice;
	    
	    public int mExtraHints;
	    public boolean mKidsSafe;
	    public int mMaxEpisode;
	    public int mEpisode;
	    public int mTapPoints;
	    public int mPinCode;
	    public boolean mHasGames;
	    public boolean mHasFanPass;
	    public boolean mHasDonateButton;
	    public boolean mKickCheaters;
	    public boolean mKickPirates;
	    private class ExternValuesDD
	    {
	        public long mLastBannerClick;
	        public long mLastPlayHavenClick;
	        public long mLastReviewClick;
	        public boolean mLaunchConfirmed;
	        public boolean mPromoAwarded;
	    };
	    private class OldToolbarDD
	    {
	        
	        public int mHintTimeout, mHintNum;
	        
	        public int mErrorsNum;
	        
	        public long mLastDailyRecharge;
	        
	        public long mLastReset;
	    };
	    OldToolbarDD mToolbar = new OldToolbarDD();
	    ExternValuesDD mExtern = new ExternValuesDD();
	    public String mFeaturedURL, mFeaturedTitle, mFeaturedImage, mFeaturedBannerID;    
	    public long mLastFacebookPress, mLastTwitterPress; 	  
	    public boolean mIsNeedLoad;
	    
	    /**
	     * Episode starts at 1 so that, without old config, only a "Sin" element moves it to 2.
	     */
	    public OldGameDD() {
	    	mIsNeedLoad = false;
	    	mEpisode = 1;
		}
	    
	    public String getBoolToString(boolean val) {
	    	return val ? "1" : "0";
	    }
	    
		public String toString() {
		    String result = "";
		    result += "mFirstRun: " + mFirstRun + "\n";
		    result += "mLastTimeBanner: " + mLastTimeBanner + "\n";
		    result += "mSound: " + mSound + "\n";
		    result += "mMusic: " + mMusic + "\n";
		    result += "mVoice: " + mVoice + "\n";
		    result += "mExtraHints: " + mExtraHints + "\n";
		    result += "mKidsSafe: " + mKidsSafe + "\n";
		    
		    result += "mEpisode: " + mEpisode + "\n";
		    result += "mMaxEpisode: " + mMaxEpisode + "\n";
		    result += "mTapPoints: " + mTapPoints + "\n";
		    result += "mPinCode: " + mPinCode + "\n";
			return result;	
		}
		
	}

	/**
	 * Performs one blocking HTTP request described by a JSON string. Fields are method (bit value,
	 * default GET), protocol, host, url, headers, and a base64 body. It returns a JSON string with
	 * "code" and "body", the response bytes in unwrapped base64. JSON, URL or I/O failures return
	 * "" instead.
	 */
	public String httpSubmitRequest(String requestString) {
		String ret = "";

		try {
			JSONTokener tokener = new JSONTokener(requestString);
			JSONObject object = (JSONObject) tokener.nextValue();

			int	method = 1;
			String host = "", url = "";
			HashMap<String, String> headers = new HashMap<String, String>();
			byte[] body = null;
			String protocol = "";

			if (object.has("method")) {
				method = object.getInt("method");
			}

			if (object.has("host")) {
				host = object.getString("host");
			}

			if (object.has("url")) {
				url = object.getString("url");
			}

			if (object.has("headers")) {
				JSONObject jheaders = object.getJSONObject("headers");
                Iterator<String> it = jheaders.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String	value = jheaders.getString(key);
                    if (key != null && value != null) {
                        headers.put(key, value);
                    }
                }
			}

			if (object.has("body")) {
			    try {
					// A body that is not valid base64 is logged and dropped, and the request is
					// still sent without it.
					body = Base64.decode(object.getString("body"), Base64.DEFAULT);
				} catch (IllegalArgumentException e) {
					body = null;
					Logging(Log.ERROR, "NETWORKING: wrong decode64 body");
				}
			}

            if (object.has("protocol")) {
				protocol = object.getString("protocol");
            }

			// The parts are joined with nothing added, so protocol must include its own "://" and
			// url its leading slash.
			String fullUrlString = "";
            if (protocol != null) {
                fullUrlString += protocol;
            }

            if (host != null) {
                fullUrlString += host;
            }

            if (url != null) {
                fullUrlString += url;
            }

			URL fullUrl = new URL(fullUrlString);
			HttpURLConnection connection = (HttpURLConnection) fullUrl.openConnection();

			String methodStr = null;
			switch (method) {
                case OFX_HTTP_GET:
                    methodStr = "GET";
                    break;
                case OFX_HTTP_POST:
                    methodStr = "POST";
                    break;
                case OFX_HTTP_HEAD:
                    methodStr = "HEAD";
                    break;
                case OFX_HTTP_PUT:
                    methodStr = "PUT";
                    break;
                case OFX_HTTP_DELETE:
                    methodStr = "DELETE";
                    break;
            }

            if (methodStr == null) {
                Logging(Log.ERROR, "Unknown method: " + Integer.toString(method));
            }

            connection.setRequestMethod(methodStr);
            connection.setConnectTimeout(60 * 1000); // timeout = 1 minutes in millisec

            boolean needAddContentTypeHeader = true;
            boolean needAddHostHeader = true;

            // Caller headers are applied first; only the exact spellings
            // "Content-Type"/"content-type" and "Host"/"host" stop the defaults below.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
				if (entry.getKey().equals("Content-Type") || entry.getKey().equals("content-type"))
					needAddContentTypeHeader = false;

				if (entry.getKey().equals("Host") || entry.getKey().equals("host"))
					needAddHostHeader = false;
            }

            if (needAddContentTypeHeader) {
                connection.setRequestProperty("Content-Type", "text/plain");
            }

            if (needAddHostHeader && host != null && host.length() > 0) {
                connection.setRequestProperty("Host", host);
            }

            // A fixed-length stream sets Content-Length from the decoded body size; an empty or
            // missing body sends no request body.
            if (body != null && body.length > 0) {
                // add content-length header
				connection.setFixedLengthStreamingMode(body.length);

                connection.setDoOutput(true);
                connection.getOutputStream().write(body);
                connection.getOutputStream().close();
            }

            byte[] bytes = null;
			int count;
			int bytesCount = 0;

			final int BUFFER = 1024;
			ByteArrayOutputStream bos = null;
			// Reads the response in 1024-byte chunks. HttpURLConnection throws from getInputStream
			// for error statuses, so a 404 is caught here and returns an empty body with its code.
			try {
				bos= new ByteArrayOutputStream();
				byte data[] = new byte[BUFFER];

				while((count = connection.getInputStream().read(data)) != -1) {
					bos.write(data, 0, count);
					bytesCount += count;
				}

				bos.flush();
				bos.close();

				connection.getInputStream().close();
				bytes = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}

			String response = "";
			if (bytes != null) {
				response = Base64.encodeToString(bytes, Base64.NO_WRAP);
			}

            // The status is read after the body attempt and is still reported when reading the
            // body failed.
            int code = connection.getResponseCode();

			JSONObject responseObj = new JSONObject();
			responseObj.put("code", code);
            responseObj.put("body", response);

            ret = responseObj.toString();
		} catch (JSONException ex) {
			Logging(Log.ERROR, "NETWORK: Error parsing json: " + ex.toString());
		} catch (MalformedURLException ex) {
			Logging(Log.ERROR, "NETWORK: Malformed URL: " + ex.toString());
		} catch (IOException ex) {
			Logging(Log.ERROR, "NETWORK: IO Exception: " + ex.toString());
		}

		return ret;
	}

	/**
	 * Method codes are single bits, 1 through 16, matched exactly in the switch; combined bits are
	 * not recognised.
	 */
	private final static  int OFX_HTTP_GET      =    1;
	private final static  int OFX_HTTP_POST     =   2;
	private final static  int OFX_HTTP_HEAD     =   4;
	private final static  int OFX_HTTP_PUT      =   8;
	private final static  int OFX_HTTP_DELETE   =   16;

	/**
	 * Returns the entry names of a directory as a JSON array string. A path matching the documents
	 * directory once "/" is prepended is listed from disk; any other path is listed from the
	 * packaged assets.
	 */
	private String listDir(String platformDir)
	{
		JSONArray result = new JSONArray();
        String[] ar = null;
		if (("/" + platformDir).equals(this.getApplicationInfo().dataDir + "/" + FILES_DIR)) {
        	//load documents directory
			ar = new File(platformDir).list();
			Log.e("DirList", "len: " + ar.length);
		} else {
			//load assets
			try {
				ar = getApplicationContext().getAssets().list(platformDir);
			} catch (IOException e) {
				Log.e("DirList", e.getMessage());
			}
		}

		for (String path : ar) {
			result.put(path);
		}

		return result.toString();
	}

	/**
	 * Creates or truncates files/<key> as an empty zip archive; closing the stream without entries
	 * writes only the archive's end record.
	 */
	private boolean createZipFile(String key)
	{
		String fullPath = this.getApplicationInfo().dataDir + "/" + FILES_DIR;
		fullPath += "/" + key;

		boolean result = false;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fullPath);
			ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
			zipOutputStream.close();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	private boolean removeZipFile(String key)
	{
		// deleteFile names a file in the files directory, where createZipFile made it.
		return getApplicationContext().deleteFile(key);
	}

	/** The zip that addInZipFile fills until takeAwayData hands it over. */
	private ZipOutputStream mTmpZip = null;

	/**
	 * Appends one base64-decoded entry named key to tmp/tmp.zip. The archive stays open in mTmpZip
	 * between calls, so entries build up until takeAwayData closes it. Returns false and logs on
	 * any I/O error.
	 */
	private boolean addInZipFile(String key, String dataBase64)
	{
		File rootPath = new File(this.getApplicationInfo().dataDir);
		File docPath  = new File(rootPath, TMP_DIR);

		if (!docPath.exists())
			docPath.mkdirs();

		// Entries go into one tmp/tmp.zip until takeAwayData hands it over; the next add begins a
		// new one.
		String fullPath = this.getApplicationInfo().dataDir + "/" + TMP_DIR + "/tmp.zip";
		boolean result = false;

		try {
			if (mTmpZip == null) {
Log.e("MemoryZip", "000");
				FileOutputStream fileOutputStream = new FileOutputStream(fullPath);
Log.e("MemoryZip", "001");
				mTmpZip = new ZipOutputStream(fileOutputStream);
			}
			ZipOutputStream zipOutputStream = mTmpZip;
Log.e("MemoryZip", "002");
			ZipEntry zipEntry = new ZipEntry(key);
Log.e("MemoryZip", "003");
			zipOutputStream.putNextEntry(zipEntry);
Log.e("MemoryZip", "004");
			zipOutputStream.write(Base64.decode(dataBase64, Base64.DEFAULT));
Log.e("MemoryZip", "005");
			zipOutputStream.closeEntry();
Log.e("MemoryZip", "006");
Log.e("MemoryZip", "007");
			result = true;
		} catch (FileNotFoundException e) {
Log.e("MemoryZip", "008");
Log.e("MemoryZip", e.getMessage());
			result = false;
		} catch (IOException e) {
Log.e("MemoryZip", "009");
Log.e("MemoryZip", e.getMessage());
			result = false;
		}

		return result;
	}

	/**
	 * Closes the open archive so its central directory is written, then reads tmp.zip whole and
	 * passes the bytes to native code. If reading fails, an empty array is passed instead.
	 */
	private void takeAwayData()
	{
		byte[] dataStream = new byte[0];
		String fullPath = this.getApplicationInfo().dataDir + "/" + TMP_DIR + "/tmp.zip";

		try {
			if (mTmpZip != null) {
				mTmpZip.close();
				mTmpZip = null;
			}
			InputStream stream = new FileInputStream(fullPath);
			dataStream = new byte[stream.available()];
			stream.read(dataStream);
			stream.close();
		} catch (IOException e) {
			Log.e("MemoryZip", "Can't load tmp.zip", e);
		}

		callbackMemoryZipTake(dataStream, dataStream.length);
	}

	private static native void callbackMemoryZipTake(byte[] data, int length);	

	private static native void showNextSplashLineCallback();
	
	//-----------------------------------------
	// Termssdk
	//-----------------------------------------
	
	static native void showTermsActivityCallback(boolean isNeedShow);
		
	/**
	 * Opens the terms activity, loaded by class name; if the class is absent the stack is logged
	 * and nothing starts, so no terms result ever reaches onActivityResult.
	 */
	private void showTermsActivity() {
		Intent intent = null;
		try {
			Class clazz = Class.forName("com.termssdk.dalbelio.TermsActivity");
			intent = new Intent(GameActivity.getInstance(), clazz);
		} catch (Exception ex) {
			StackTraceElement[] els = ex.getStackTrace();
			for (StackTraceElement el : els) {
				Log.e(TAG + " TermsSDK", el.toString());
			}
			return;
		}
		// startActivityForResult routes the result through GameActivity back here as CMD_ACTIVITY_RESULT.
		GameActivity.getInstance().startActivityForResult(intent, TERMS_SDK_REQUEST);
	}
	
	//-----------------------------------------
	// Rate me maybe
	//-----------------------------------------
	
	private void runRateMeMaybe() {
		// Shows the rate prompt at most once per created object, because the field is cleared
		// after running; createRateMemaybe must run again for another prompt.
		if (mRateMeMaybe != null) {
			Log.e("RateMeMaybe", "run");
			mRateMeMaybe.run();
			mRateMeMaybe = null;
		}
	}
    
	/**
	 * The two request codes differ so onActivityResult can pick out the terms result, while the
	 * in-app system receives its own code as mActivityCode.
	 */
	private final static int GOOGLE_INAPP_ACTIVITY_CODE = 10002;
	private final static int TERMS_SDK_REQUEST          = 10001;
}
