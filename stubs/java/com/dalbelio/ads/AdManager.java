package com.dalbelio.ads;

import android.app.Activity;
import android.util.Log;

import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ads manager (ad services that are not here), loaded by name by GameService. It
 * keeps the keys and callbacks that init gives it, and "shows" an ad at once: the music setting
 * is updated around it, a rewarded ad earns one point, and a video's end is reported.
 */
public class AdManager implements IAdsManager {
	private static final String TAG = "AdManager";
	private Map<String, String> mKeys;
	private Map<String, IAdsManagerCallback> mCallbacks = new HashMap<String, IAdsManagerCallback>();
	private final Map<String, Integer> mPoints = new HashMap<String, Integer>();

	public void init(Activity activity, Map<String, String> keys, Map<String, IAdsManagerCallback> callbacks, boolean showWall, boolean debugMode) {
		mKeys = keys;
		mCallbacks = callbacks;
		Log.i(TAG, "init " + keys.keySet().size() + " keys, callbacks " + callbacks.keySet() + ", wall " + showWall);
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onStart() {
		Log.i(TAG, "onStart");
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}

	public void notify(int actionMask) {
		Log.i(TAG, "notify " + actionMask);
	}

	public void showInterstitial(String ord_impl, String eventName) {
		Log.i(TAG, "showInterstitial " + ord_impl + " " + eventName);
		call("updateMusic");
	}

	public boolean hasInterstitial(String ord_impl) {
		return mKeys != null;
	}

	public void showAd(String ord_impl, String eventName) {
		Log.i(TAG, "showAd " + ord_impl + " " + eventName);
		call("updateMusic");
		mPoints.put(ord_impl, getPoints(ord_impl, eventName) + 1);
		call("endShowVungle");
	}

	public int getPoints(String ord_impl, String pointsType) {
		Integer points = mPoints.get(ord_impl);
		return points == null ? 0 : points;
	}

	/** GameService passes the points' type here: every point is spent. */
	public void spendPoints(String ord_impl, String points) {
		mPoints.remove(ord_impl);
	}

	public boolean hasOffer(String ord_impl) {
		return mKeys != null;
	}

	private void call(String name) {
		IAdsManagerCallback callback = mCallbacks.get(name);
		if (callback != null) {
			callback.callback();
		}
	}
}
