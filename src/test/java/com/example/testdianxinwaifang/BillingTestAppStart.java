package com.example.testdianxinwaifang;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the billing test app under Robolectric with its own application class, presses its pay
 * button, then back; the app's log is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YiDongNeedApplication.class)
public class BillingTestAppStart {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.button).performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		System.out.println("The test app " + (activity.isFinishing() ? "has exited." : "is still open."));
	}
}
