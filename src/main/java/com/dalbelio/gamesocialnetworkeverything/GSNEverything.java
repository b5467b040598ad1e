/*
 * Contract for a game social-network backend: createImpl builds it from a key/value map, the host
 * forwards lifecycle and activity results, and it reports achievements and scores and shows their
 * screens.
 */
package com.dalbelio.gamesocialnetworkeverything;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public interface GSNEverything {
	public void onStart(Activity activity);
	public void onStop();
	public boolean createImpl(HashMap<String, Object> map);
	public void reportAchievement(String achievementName, float percent);
	public void reportScore(long score, String boardId);
	public void showAchievements(IGSNCallback callback);
	public void showLeaderboard(String boardId);
	public boolean isConnect();
	public void onResume();
	public void onPause();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
