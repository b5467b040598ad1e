package com.android.plugin;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

/**
 * The plugin's exits for the game. cid is the billing channel's code, pid the product's.
 */
public class Interface {
	/** China Mobile's channel code. */
	public static final int CM_CODE = 2105;

	/**
	 * Leaves the game through the channel SDK's exit on the activity; a channel without an SDK
	 * here leaves as {@link #action()} does.
	 */
	public static void action(Activity activity, int cid, int pid) {
		if (cid == CM_CODE) {
			GameInterface.exit(activity);
		} else {
			action();
		}
	}

	/** Leaves the game without a channel's exit: the process ends. */
	public static void action() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
