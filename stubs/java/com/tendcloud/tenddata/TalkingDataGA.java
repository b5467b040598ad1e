package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the TalkingData game analytics SDK: it logs the session's resume and pause and
 * sends nothing.
 */
public class TalkingDataGA {
	private static final String TAG = "TalkingDataGA";

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
	}
}
