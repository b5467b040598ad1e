package com.dalbelio.doodleeverything;

import android.os.Bundle;

import com.dalbelio.openframeworks.OFAndroidApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric, takes it through its lifecycle and closes it; the engine
 * stand-in prints each call it receives ("engine: ..."), among the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		GameHost host = new GameHost();
		host.activity.pause().saveInstanceState(new Bundle()).resume();
		host.deliver();
		host.close();
		System.out.println("The engine received " + OFAndroidApp.CALLS.size() + " calls.");
	}
}
