/*
 * Decides on each run whether to show a three-button rating dialog, keeping its counters in the
 * private "RateMeMaybe" preferences. run counts the launch and checks it against the thresholds.
 * The dialog's buttons write the state that the next run reads: "rate" and "never" set
 * dont_show_again, while "later" resets the launch count and sets snoozed_at. Set the minimums and
 * texts before calling run.
 */
package com.dalbelio.ratememaybe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Asks the player to rate the game. Each run counts a launch; the first run's time is kept. The
 * dialog shows once the launches and the days since the first launch reach their minimums; after
 * "later" the snooze minimums count from then instead. "Rate" opens the store page and, like
 * "never", stops the asking.
 */
public class RateMeMaybe {
	private static final String PREFERENCES = "RateMeMaybe";
	private static final String LAUNCHES = "launches";
	private static final String FIRST_LAUNCH = "first_launch";
	private static final String SNOOZED_AT = "snoozed_at";
	private static final String DONT_SHOW_AGAIN = "dont_show_again";
	/**
	 * One day in milliseconds, the unit for the day counts.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Activity mActivity;
	/**
	 * All four stay 0 unless setPromptMinimums is called, and minimums of 0 make every counted run
	 * due.
	 */
	private int mMinLaunches, mMinDays, mSnoozeLaunches, mSnoozeDays;
	private boolean mRunWithoutPlayStore = false;
	private String mTitle, mMessage, mPositiveBtn, mNeutralBtn, mNegativeBtn;

	public RateMeMaybe(Activity activity) {
		mActivity = activity;
	}

	public void setPromptMinimums(int minLaunches, int minDays, int snoozeLaunches, int snoozeDays) {
		mMinLaunches = minLaunches;
		mMinDays = minDays;
		mSnoozeLaunches = snoozeLaunches;
		mSnoozeDays = snoozeDays;
	}

	/** Without it, a device with no Play Store is never asked. */
	public void setRunWithoutPlayStore(boolean runWithoutPlayStore) {
		mRunWithoutPlayStore = runWithoutPlayStore;
	}

	public void setDialogTitle(String title) {
		mTitle = title;
	}

	public void setDialogMessage(String message) {
		mMessage = message;
	}

	public void setPositiveBtn(String text) {
		mPositiveBtn = text;
	}

	public void setNeutralBtn(String text) {
		mNeutralBtn = text;
	}

	public void setNegativeBtn(String text) {
		mNegativeBtn = text;
	}

	public void run() {
		SharedPreferences preferences = mActivity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		// Both early returns come before the launch is counted, so the counters stay as they were
		// while the prompt is suppressed.
		if (preferences.getBoolean(DONT_SHOW_AGAIN, false) || (!mRunWithoutPlayStore && !hasPlayStore())) {
			return;
		}
		long now = System.currentTimeMillis();
		int launches = preferences.getInt(LAUNCHES, 0) + 1;
		long snoozedAt = preferences.getLong(SNOOZED_AT, 0);
		// Days count from the snooze time when there is one, else from the first launch; on the
		// very first run FIRST_LAUNCH is absent and now is used.
		long since = snoozedAt != 0 ? snoozedAt : preferences.getLong(FIRST_LAUNCH, now);
		// Once FIRST_LAUNCH is set, it is rewritten with its own value, so only the first run
		// stores now.
		preferences.edit().putInt(LAUNCHES, launches).putLong(FIRST_LAUNCH, preferences.getLong(FIRST_LAUNCH, now)).commit();

		// Whole days, rounded down: 47 hours gives 1.
		int days = (int) ((now - since) / DAY);
		// With minimums of 5 launches and 3 days, the fifth run four days after the first is due;
		// after a snooze LAUNCHES restarts at 0, so the snooze thresholds count runs and days from
		// that moment.
		boolean due = snoozedAt != 0 ? launches >= mSnoozeLaunches && days >= mSnoozeDays
				: launches >= mMinLaunches && days >= mMinDays;
		if (due) {
			// Builds the dialog on the UI thread, whichever thread calls run.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog();
				}
			});
		}
	}

	private void showDialog() {
		final SharedPreferences preferences = mActivity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		new AlertDialog.Builder(mActivity)
			.setTitle(mTitle)
			.setMessage(mMessage)
			.setPositiveButton(mPositiveBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					String page = "details?id=" + mActivity.getPackageName();
					try {
						// Opens the store app's page for this package; if no app handles market
						// links, the same page opens on the web.
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + page)));
					} catch (ActivityNotFoundException e) {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + page)));
					}
				}
			})
			.setNeutralButton(mNeutralBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A launch count of zero and a snooze time switch later runs over to the
					// snooze thresholds.
					preferences.edit().putInt(LAUNCHES, 0).putLong(SNOOZED_AT, System.currentTimeMillis()).commit();
				}
			})
			.setNegativeButton(mNegativeBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
				}
			})
			.show();
	}

	private boolean hasPlayStore() {
		try {
			// Looks up the Play Store package; if it is absent, the method returns false.
			mActivity.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
