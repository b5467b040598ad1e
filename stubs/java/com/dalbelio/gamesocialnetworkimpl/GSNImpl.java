package com.dalbelio.gamesocialnetworkimpl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;

import java.util.HashMap;

/**
 * Stand-in for the game social network (a sign-in service that is not here), loaded by name by
 * GameService. It logs what it is given; showing achievements while not connected signs in at once
 * and calls the given callback.
 */
public class GSNImpl implements GSNEverything {
	private static final String TAG = "GSNImpl";
	private boolean mConnected = false;

	public boolean createImpl(HashMap<String, Object> map) {
		Log.i(TAG, "createImpl " + map.get("mAppId") + " " + map.get("mAchievements") + " " + map.get("mLeaderboard"));
		return true;
	}

	public void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public void onStop() {
		Log.i(TAG, "onStop");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public void reportAchievement(String achievementName, float percent) {
		Log.i(TAG, "reportAchievement " + achievementName + " " + percent);
	}

	public void reportScore(long score, String boardId) {
		Log.i(TAG, "reportScore " + score + " " + boardId);
	}

	public void showAchievements(IGSNCallback callback) {
		if (!mConnected) {
			mConnected = true;
			Log.i(TAG, "connected");
			if (callback != null) {
				callback.callback();
			}
		}
		Log.i(TAG, "showAchievements");
	}

	public void showLeaderboard(String boardId) {
		Log.i(TAG, "showLeaderboard " + boardId);
	}

	public boolean isConnect() {
		return mConnected;
	}
}
