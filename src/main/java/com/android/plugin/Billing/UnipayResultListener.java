/*
 * Converts the unipay result code for one item into a BillingDispatcher report and a ReqCallBack
 * call. PayState.payFinished is raised first, for every code.
 */
package com.android.plugin.Billing;

import android.content.Context;

import com.unicom.dcLoader.Utils;

class UnipayResultListener implements Utils.UnipayPayResultListener {

	private final Context context;
	private final PayInfo payItem;
	private final ReqCallBack callback;

	UnipayResultListener(Context context, PayInfo payInfo,
			ReqCallBack reqCallback) {
		this.context = context;
		this.payItem = payInfo;
		this.callback = reqCallback;
	}

	public void PayResult(String orderId, int retCode, String retMsg) {
		PayState.payFinished = true;
		// 9 is success. The next chain tests only 15, 2 and 3, so a 9 reaches no second branch and
		// is reported once.
		if (retCode == 9) { // 成功
			BillingDispatcher.showToastAndReport(this.context, true,
					this.payItem.getAmount(), this.payItem.getGoodsName(),
					this.payItem.getPrice(), this.payItem.getRequestId(),
					this.payItem.getSuccessMessage(),
					this.payItem.getDefaultCode());
			this.callback.paySuccess(this.payItem.getAmount());
		}
		// Code 15 and any code other than 9, 2 or 3 produce no report and no ReqCallBack call;
		// only payFinished has been set.
		if (retCode == 15) { // no further handling for this code

		} else if (retCode == 2) { // 失败
			BillingDispatcher.showToastAndReport(this.context, false,
					this.payItem.getAmount(), this.payItem.getGoodsName(),
					this.payItem.getPrice(), this.payItem.getChannelId(),
					this.payItem.getFailMessage(),
					this.payItem.getDefaultCode());
			this.callback.payFail();
		} else if (retCode == 3) {
			BillingDispatcher.showToastAndReport(this.context, false,
					this.payItem.getAmount(), this.payItem.getGoodsName(),
					this.payItem.getPrice(), this.payItem.getExtraInfo(),
					this.payItem.getCancelMessage(),
					this.payItem.getDefaultCode());
			this.callback.payCancel();
		}
	}
}
