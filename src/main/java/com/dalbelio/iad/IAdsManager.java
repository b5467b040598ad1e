/*
 * Contract for an ad manager: init takes the activity, key and callback maps, and flags; the host
 * then forwards lifecycle calls and requests interstitials, ads, offers and points by string key.
 */
package com.dalbelio.iad;

import android.app.Activity;

import java.util.Map;

public interface IAdsManager {

	public void init(Activity activity, Map<String, String> or_impl_keys, Map<String, IAdsManagerCallback> callbacks, boolean showWall, boolean debugMode);
	public void onResume();
	public void onPause();
	public void onStart();
	public void onDestroy();
	
	public void showInterstitial(String ord_impl, String eventName);
	public boolean hasInterstitial(String ord_impl);
	
	public void notify(int actionMask);
	
	public void showAd(String ord_impl, String eventName);
	public int getPoints(String ord_impl, String pointsType);
	
	public void spendPoints(String ord_impl, String points);
	public boolean hasOffer(String ord_impl);
	
}
