package cn.cmgame.billing.api;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the China Mobile game billing SDK, a billing service that is not here. It answers
 * every billing request unpaid (result 2, failed); only a test's own call to {@link #setPaid} makes
 * it answer paid. Its exit leaves by finishing the activity.
 */
public class GameInterface {
	private static final String TAG = "GameInterface";
	private static boolean paid = false;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object arg);
	}

	/** For tests only: what the next billing requests answer. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void initializeApp(Activity activity) {
		Log.i(TAG, "initializeApp " + activity.getClass().getSimpleName());
	}

	public static void doBilling(Activity activity, boolean isRepeated, boolean useSms, String billingIndex, IPayCallback callback) {
		Log.i(TAG, "doBilling " + billingIndex);
		callback.onResult(paid ? 1 : 2, billingIndex, null);
	}

	public static void exit(Activity activity) {
		Log.i(TAG, "exit " + activity.getClass().getSimpleName());
		activity.finish();
	}
}
