package com.dalbelio.doodleeverything;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tracks the screen lock for the game: GameService registers it for screen off and user present.
 * The flags are read by the engine; IS_NEED_RELOAD is also set on a restart and after a purchase.
 */
public class GameUnlockReceiver extends BroadcastReceiver {
	public static boolean IS_LOCK = false;
	public static boolean IS_UNLOCK = false;
	public static boolean IS_NEED_RELOAD = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			IS_LOCK = true;
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			IS_UNLOCK = true;
		}
	}
}
