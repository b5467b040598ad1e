/*
 * Maps the SMS pay listener's cancel, failure and success events for one item onto
 * BillingDispatcher reports and the matching ReqCallBack call. PayState.payFinished is raised
 * before each report.
 */
package com.android.plugin.Billing;

import android.content.Context;
import android.util.Log;

import cn.egame.terminal.smspay.EgamePayListener;

class EgamePayCallback implements EgamePayListener {

	private final Context context;
	private final PayInfo payItem;
	private final ReqCallBack callback;

	EgamePayCallback(Context context, PayInfo payInfo, ReqCallBack reqCallback) {
		this.context = context;
		this.payItem = payInfo;
		this.callback = reqCallback;
	}

	@Override
	public void payCancel(String message) {
		PayState.payFinished = true;
		BillingDispatcher.showToastAndReport(this.context, false,
				this.payItem.getAmount(), this.payItem.getGoodsName(),
				this.payItem.getPrice(), this.payItem.getExtraInfo(),
				this.payItem.getCancelMessage(), this.payItem.getDefaultCode());
		this.callback.payCancel();

	}

	@Override
	public void payFailed(String message, int errorCode) {
		// The listener's values are only logged; the report still uses the item's fail message and
		// channel id.
		Log.e(" payFailed", " arg0= " + message + " arg1=" + errorCode);
		PayState.payFinished = true;
		BillingDispatcher.showToastAndReport(this.context, false,
				this.payItem.getAmount(), this.payItem.getGoodsName(),
				this.payItem.getPrice(), this.payItem.getChannelId(),
				this.payItem.getFailMessage(), this.payItem.getDefaultCode());
		this.callback.payFail();
	}

	@Override
	public void paySuccess(String message) {
		Log.e(" ct_pay", " paySuccess=" + message);
		PayState.payFinished = true;
		// Success reports the item amount both to the toast helper and to paySuccess.
		BillingDispatcher.showToastAndReport(this.context, true,
				this.payItem.getAmount(), this.payItem.getGoodsName(),
				this.payItem.getPrice(), this.payItem.getRequestId(),
				this.payItem.getSuccessMessage(), this.payItem.getDefaultCode());
		this.callback.paySuccess(this.payItem.getAmount());
	}
}
