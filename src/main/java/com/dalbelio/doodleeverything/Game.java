package com.dalbelio.doodleeverything;

import android.app.Application;

/**
 * The static block loads the native library when the class is loaded, before onCreate runs.
 */
public class Game extends Application {

	/*
     * Debug level flag 
     */
	public static final boolean DEBUG = true;
	/**
	 * Verbose logging follows the debug flag.
	 */
	public static final boolean VERBOSE = DEBUG;

	/*
     * Game global resources 
     */
	public static GameUnlockReceiver GAME_UNLOCK_RECEIVER;

	/**
     * Load native library
     */

	static {
		System.loadLibrary("doodle-everything");
	}

	/*
     * Service commands 
     */
	public static final int CMD_ACTIVITY_RESUME = 4;
	public static final int CMD_ACTIVITY_PAUSE = 5;
	public static final int CMD_ACTIVITY_RESULT = 6;
	public static final int CMD_ACTIVITY_SAVE_INSTANCE_STATE = 7;
	public static final int CMD_ACTIVITY_CREATE = 8;
	public static final int CMD_ACTIVITY_DESTROY = 9;
	public static final int CMD_ACTIVITY_START = 10;
	public static final int CMD_ACTIVITY_STOP = 11;
	public static final int CMD_FORCE_CHECK_BONUS = 12;

	private static final String TAG = Game.class.getSimpleName();

	/*
     * Prefix for activity->service commands  
     */
	private static final String PREFIX = Game.class.getName() + ".";

	/**
	 * PREFIX already ends with ".", so keys contain "..", e.g.
	 * "com.dalbelio.doodleeverything.Game..SERVICECOMMAND". Senders and readers must use these
	 * constants.
	 */
	public static final String EXTRA_SERVICE_COMMAND = PREFIX + ".SERVICECOMMAND";
	public static final String EXTRA_REQUEST_CODE = PREFIX + ".REQUESTCODE";
	public static final String EXTRA_RESULT_CODE = PREFIX + ".RESULTCODE";
	public static final String EXTRA_RESULT_DATA = PREFIX + ".RESULTDATA";
	public static final String EXTRA_INSTANCE_STATE = PREFIX + ".INSTANCESTATE";
	public static final String EXTRA_CREATE_ACTIVITY = PREFIX + ".CREATEACTIVITY"; 
	
	/**
	 * Requests 
	 */
	public static final int REQUEST_BUY = 1;
	/**
	 * {@inheritDoc}
	 */

	@Override
	public void onCreate() {
        super.onCreate();
        
		/* Load megjb library and init global resources */
		System.loadLibrary("megjb");
		// Created once per process. GameActivity.onRestart writes to it, so it must exist before
		// any activity restarts.
		GAME_UNLOCK_RECEIVER = new GameUnlockReceiver();
	}
}
