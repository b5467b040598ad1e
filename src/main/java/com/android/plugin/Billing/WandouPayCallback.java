/*
 * Forwards the outcome of one item's purchase to ReqCallBack and reports through BillingDispatcher
 * only on success. Neither method touches PayState.payFinished.
 */
package com.android.plugin.Billing;

import android.content.Context;
import android.util.Log;

import com.wandoujia.sdk.plugin.paydef.PayCallBack;
import com.wandoujia.sdk.plugin.paydef.User;
import com.wandoujia.sdk.plugin.paydef.WandouOrder;

class WandouPayCallback implements PayCallBack {

	private final Context context;
	private final PayInfo payItem;
	private final ReqCallBack callback;

	WandouPayCallback(Context context, PayInfo payInfo,
			ReqCallBack reqCallback) {
		this.context = context;
		this.payItem = payInfo;
		this.callback = reqCallback;
	}

	@Override
	public void onError(User user, WandouOrder order) {
		Log.e("wdj_pay", " __________________ onError");
		// payFail runs before the log line, so the caller is told of the failure even if logging
		// the user or order then throws on a null argument.
		this.callback.payFail();
		Log.e("wdj_pay", "arg0=" + user.toString() + " arg1=" + order.toString());

	}

	@Override
	public void onSuccess(User user, WandouOrder order) {
		Log.e("wdj_pay", " __________________ onSuccess");

		// The user and order are not read on success; the report is built from the item alone.
		BillingDispatcher.showToastAndReport(this.context, true,
				this.payItem.getAmount(), this.payItem.getGoodsName(),
				this.payItem.getPrice(), this.payItem.getRequestId(),
				this.payItem.getSuccessMessage(),
				this.payItem.getDefaultCode());
		this.callback.paySuccess(this.payItem.getAmount());

	}

}
