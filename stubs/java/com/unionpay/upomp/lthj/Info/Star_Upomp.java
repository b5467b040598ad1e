package com.unionpay.upomp.lthj.Info;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay mobile payment plugin (a payment service that is not here): it opens
 * its pay screen, {@link UpompPayActivity}, for result with the order.
 */
public class Star_Upomp {
	public static final int REQUEST_CODE = 10;

	/**
	 * @param price in fen
	 */
	public static void init_validation_info(Activity activity, String orderId, String price, String describe) {
		Intent intent = new Intent(activity, UpompPayActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("price", price);
		intent.putExtra("describe", describe);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
