/*
 * Starts MainActivity under Robolectric with the billing application class and checks, through
 * GameInterface's log, that the app starts the billing SDK, bills item 001 from its pay button and
 * exits through the SDK on back. GameInterface's paid flag is static, so each test sets it to
 * false before the activity is built.
 */
package com.example.testdianxinwaifang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.Button;

import cn.cmgame.billing.api.GameInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = YiDongNeedApplication.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void start() {
		GameInterface.setPaid(false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * True when any log entry carries that tag; the billing result is read from the tag alone.
	 */
	private static boolean logged(String tag) {
		return !ShadowLog.getLogsForTag(tag).isEmpty();
	}

	@Test
	public void theAppStartsWithItsPayButtonAndTheBillingSdk() {
		Button button = activity.findViewById(R.id.button);
		assertEquals("Pay", button.getText().toString());
		assertEquals("initializeApp MainActivity", ShadowLog.getLogsForTag("GameInterface").get(0).msg);
	}

	@Test
	public void payBillsItem001AndLogsTheResult() {
		activity.findViewById(R.id.button).performClick();
		// Entry 0 is initializeApp from start-up, so the billing request is entry 1; while unpaid,
		// GameInterface answers 2 and the FAILED tag is logged.
		assertEquals("doBilling 001", ShadowLog.getLogsForTag("GameInterface").get(1).msg);
		assertTrue(logged("BillingResult.FAILED"));
		assertFalse(logged("BillingResult.SUCCESS"));

		// Once paid, GameInterface answers 1 and the SUCCESS tag is logged.
		GameInterface.setPaid(true);
		activity.findViewById(R.id.button).performClick();
		assertTrue(logged("BillingResult.SUCCESS"));
	}

	@Test
	public void backExitsThroughTheSdkAndOtherKeysDoNot() {
		// Keys other than back are not consumed and leave the activity open; back is consumed, and
		// GameInterface.exit, logged as entry 1, finishes the activity.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(activity.isFinishing());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("exit MainActivity", ShadowLog.getLogsForTag("GameInterface").get(1).msg);
		assertTrue(activity.isFinishing());
	}
}
