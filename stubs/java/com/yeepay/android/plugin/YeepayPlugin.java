package com.yeepay.android.plugin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for YeePay's pay screen (a payment service that is not here): it answers at once,
 * cancelled (unpaid) unless a test's own call to {@link #setPaid} made it pay.
 */
public class YeepayPlugin extends Activity {
	private static boolean paid = false;

	/** For tests only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(paid ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
