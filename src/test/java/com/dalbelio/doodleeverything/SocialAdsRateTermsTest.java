/*
 * Drives GameService through a new GameHost in each test and checks its links to the game social
 * network, the ads manager, the rate prompt and the terms screen. Each check reads one of three
 * records: the log tags that GSNImpl and AdManager write, the engine calls kept by OFAndroidApp,
 * and the dialogs and started activities that Robolectric's shadows capture. The rate tests write
 * the "RateMeMaybe" preferences first, then call createRateMemaybe, and only then run the prompt
 * through host.engine.
 */
package com.dalbelio.doodleeverything;

import static com.dalbelio.doodleeverything.GameHost.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelio.openframeworks.OFAndroidApp;
import com.termssdk.dalbelio.TermsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialAdsRateTermsTest {
	private GameHost host;

	@Before
	public void start() {
		host = new GameHost();
	}

	@Test
	public void theSocialNetworkGetsAchievementsScoresAndConnectsOnce() {
		GameService service = host.service();
		assertTrue(service.hasGameSocialNetwork());
		service.reportAchievement("first_element", 50f);
		service.reportScore("score", 1200);
		service.showLeaderboard("score");
		assertTrue(logged("GSNImpl", "reportAchievement first_element 50.0"));
		assertTrue(logged("GSNImpl", "reportScore 1200 score"));
		assertTrue(logged("GSNImpl", "showLeaderboard score"));

		// GSNImpl signs in only while it is not connected, so only the first call runs the connect
		// callback; the second finds it connected, which leaves one recorded call, not two.
		service.showAchievements();
		service.showAchievements();
		assertEquals(1, OFAndroidApp.calls("connectToSocialNetworkCallback").size());
	}

	@Test
	public void adsShowThroughTheManagerAndReportTheirEnd() {
		GameService service = host.service();
		// AdManager has no keys before initAd, so hasOffer is false; init stores the keys, and
		// from then on hasOffer and hasInterstitial both answer true.
		assertFalse(service.hasOffer("vungle"));
		service.initAd();
		assertTrue(service.hasOffer("vungle"));
		assertTrue(service.hasInterstitial("chartboost"));

		// A showAd without the flag runs AdManager's updateMusic and endShowVungle callbacks once
		// each and adds one point (0 to 1); spendAdPoints removes every point, back to 0.
		service.showAd("vungle", "video", false);
		assertTrue(logged("AdManager", "showAd vungle video"));
		assertEquals(1, OFAndroidApp.calls("updateMusicSettingCallback").size());
		assertEquals(1, OFAndroidApp.calls("endShowVongleVideoCallback").size());
		assertEquals(1, service.getAdPoints("vungle", "video"));
		service.spendAdPoints("vungle", "video");
		assertEquals(0, service.getAdPoints("vungle", "video"));

		// With the flag set to true, the ad goes to showInterstitial rather than showAd.
		service.showAd("chartboost", "level", true);
		assertTrue(logged("AdManager", "showInterstitial chartboost level"));

		// The pause is checked only after host.deliver() has run.
		host.activity.pause();
		host.deliver();
		assertTrue(logged("AdManager", "onPause"));
	}

	/**
	 * Asks the engine side to run the rate prompt, then delivers, before the caller looks for a
	 * dialog.
	 */
	private void runRateMeMaybe() throws Exception {
		host.engine("runRateMeMaybe");
		host.deliver();
	}

	@Test
	public void theRatePromptWaitsForItsMinimumsAndShowsOncePerPrompt() throws Exception {
		// With no launches or first launch stored, the minimums are not met and no dialog appears.
		runRateMeMaybe();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Two launches and a first launch 5 × 86,400,000 ms (5 days) back meet the minimums that
		// this test expects.
		RuntimeEnvironment.getApplication().getSharedPreferences("RateMeMaybe", Activity.MODE_PRIVATE).edit()
				.putInt("launches", 2).putLong("first_launch", System.currentTimeMillis() - 5 * 86400000L).commit();
		host.service().createRateMemaybe();
		runRateMeMaybe();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Rate the game", shadowOf(dialog).getTitle());
		assertEquals("Rate now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

		// reset clears the latest dialog, so a null after the next run means the same prompt
		// showed nothing new.
		ShadowAlertDialog.reset();
		runRateMeMaybe();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void laterSnoozesTheRatePromptAndRateOpensTheStore() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("RateMeMaybe", Activity.MODE_PRIVATE).edit()
				.putInt("launches", 5).putLong("first_launch", System.currentTimeMillis() - 5 * 86400000L).commit();
		host.service().createRateMemaybe();
		runRateMeMaybe();
		// The neutral button snoozes the prompt; after it, the re-created prompt stays hidden,
		// with 5 launches and the 5-day-old first launch still stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.deliver();
		ShadowAlertDialog.reset();
		host.service().createRateMemaybe();
		runRateMeMaybe();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Raising launches to 14 and putting snoozed_at 16 × 86,400,000 ms (16 days) back makes
		// the prompt show again.
		RuntimeEnvironment.getApplication().getSharedPreferences("RateMeMaybe", Activity.MODE_PRIVATE).edit()
				.putInt("launches", 14).putLong("snoozed_at", System.currentTimeMillis() - 16 * 86400000L).commit();
		host.service().createRateMemaybe();
		runRateMeMaybe();
		// The positive button starts an activity whose data is the store URI checked next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.deliver();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.dalbelio.doodlegod_ifree_phone", store.getDataString());

		// After the user chose to rate, even a re-created prompt shows nothing.
		ShadowAlertDialog.reset();
		host.service().createRateMemaybe();
		runRateMeMaybe();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void acceptedTermsReachTheEngineAndBackingOutDoesNot() throws Exception {
		host.engine("showTermsActivity");
		// The terms screen is started for result, and Robolectric does not return that result by
		// itself: the test builds TermsActivity from this intent and passes its result code back
		// by hand through receiveResult.
		Intent intent = shadowOf(host.activity.get()).getNextStartedActivityForResult().intent;
		assertEquals(TermsActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<TermsActivity> terms = Robolectric.buildActivity(TermsActivity.class, intent).setup();
		// Backing out sets the result code that the screen ends with; once delivered back, it must
		// produce no engine callback.
		terms.get().onBackPressed();
		shadowOf(host.activity.get()).receiveResult(intent, shadowOf(terms.get()).getResultCode(), null);
		host.deliver();
		assertTrue(OFAndroidApp.calls("showTermsActivityCallback").isEmpty());

		host.engine("showTermsActivity");
		terms = Robolectric.buildActivity(TermsActivity.class, intent).setup();
		// The layout is read by position: child 0 is the terms text, child 1 the control that
		// accepts.
		ViewGroup layout = (ViewGroup) ((ViewGroup) terms.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("By playing you accept the terms of use.", ((TextView) layout.getChildAt(0)).getText().toString());
		layout.getChildAt(1).performClick();
		assertTrue(terms.get().isFinishing());
		shadowOf(host.activity.get()).receiveResult(intent, shadowOf(terms.get()).getResultCode(), null);
		host.deliver();
		// Acceptance arrives as true in the first argument of the first callback.
		assertEquals(true, OFAndroidApp.calls("showTermsActivityCallback").get(0)[0]);
	}
}
