package com.android.plugin.Billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Gets AliPay_Sdk's result messages for the chooser: what 1 is paid (obj: the order number), -1
 * failed, 0 cancelled. It tells the chooser's callback and closes the chooser.
 */
public class ResultHandler extends Handler {
	private final Activity mActivity;

	public ResultHandler(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Log.i("ResultHandler", msg.what + " " + msg.obj);
		switch (msg.what) {
		case 1:
			BillingUI.callback.onPaySucceeded("Alipay");
			break;
		case 0:
			BillingUI.callback.onPayCancelled();
			break;
		default:
			BillingUI.callback.onPayFailed();
			break;
		}
		mActivity.finish();
	}
}
