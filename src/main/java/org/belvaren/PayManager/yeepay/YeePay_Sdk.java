package org.belvaren.PayManager.yeepay;

import android.app.Activity;
import android.content.Intent;

import com.yeepay.android.plugin.YeepayPlugin;

/**
 * YeePay's mobile payment: its pay screen takes the order and answers the activity for result.
 */
public class YeePay_Sdk {

	public static void goYeePay(Activity activity, String orderId, String productName, String productDescribe,
			String price, int requestCode) {
		Intent intent = new Intent(activity, YeepayPlugin.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("productName", productName);
		intent.putExtra("productDesc", productDescribe);
		intent.putExtra("amount", price);
		activity.startActivityForResult(intent, requestCode);
	}
}
