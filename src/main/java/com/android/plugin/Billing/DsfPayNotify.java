/*
 * Receives the outcome of a dsf payment and turns it into a BillingDispatcher toast-and-report
 * plus the matching ReqCallBack call. Each of the three methods raises PayState.payFinished before
 * reporting.
 */
package com.android.plugin.Billing;

import android.content.Context;

import org.belvaren.PayManager.InterfacePkg.DsfNotify;

class DsfPayNotify implements DsfNotify {

    private final Context context;
    private final ReqCallBack callback;
    private final PayInfo payItem;

    DsfPayNotify(PayInfo payInfo, Context context, ReqCallBack reqCallback) {
        this.payItem = payInfo;
        this.context = context;
        this.callback = reqCallback;
    }

    @Override
    public void PayCancel() {
        PayState.payFinished = true;
        // Cancel reports the extra info field, while PayFail reports the channel id in the same
        // position.
        BillingDispatcher.showToastAndReport(this.context, false,
                this.payItem.getAmount(), this.payItem.getGoodsName(),
                this.payItem.getPrice(), this.payItem.getExtraInfo(), this.payItem
                .getCancelMessage(), this.payItem.getDefaultCode());
        this.callback.payCancel();
    }

    @Override
    public void PayFail() {
        PayState.payFinished = true;
        BillingDispatcher.showToastAndReport(this.context, false,
                this.payItem.getAmount(), this.payItem.getGoodsName(),
                this.payItem.getPrice(), this.payItem.getChannelId(),
                this.payItem.getFailMessage(), this.payItem.getDefaultCode());
        this.callback.payFail();
    }

    @Override
    public void PaySuccess(String str) {
        PayState.payFinished = true;

        // The reported result is the success message with its prefix swapped by payment method,
        // keeping the part from the first underscore on. So "ABC_12" becomes "Qmoney_12", "YL_12"
        // or "YB_12" for Qmoney, Unionbank or Yeepay, and stays "ABC_12" for any other method. A
        // message without an underscore makes substring throw, since indexOf returns -1.
        String requestId = this.payItem.getSuccessMessage();
        String endString = requestId.substring(requestId.indexOf("_"));
        String resultCode = requestId;
        if ("Qmoney".equals(str)) {
            resultCode = "Qmoney" + endString;
        } else {
            if ("Unionbank".equals(str)) {
                resultCode = "YL" + endString;
            } else {
                if ("Yeepay".equals(str)) {
                    resultCode = "YB" + endString;
                }
            }
        }
        BillingDispatcher.showToastAndReport(this.context, true,
                this.payItem.getAmount(), this.payItem.getGoodsName(),
                this.payItem.getPrice(), this.payItem.getRequestId(), resultCode,
                this.payItem.getDefaultCode());
        this.callback.paySuccess(this.payItem.getAmount());
    }

}
