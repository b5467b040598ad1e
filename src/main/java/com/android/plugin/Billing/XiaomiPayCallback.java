/*
 * Turns the error code of a finished pay process for one item into a BillingDispatcher report and
 * a ReqCallBack call. Code 0 is success, -18003 failure and -18004 cancel, -18006 is dropped, and
 * any other code is treated as failure. No path sets PayState.payFinished.
 */
package com.android.plugin.Billing;

import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.OnPayProcessListener;

class XiaomiPayCallback implements OnPayProcessListener {
    private final Context context;
    private final PayInfo payItem;
    private final ReqCallBack callback;

    XiaomiPayCallback(Context context, PayInfo payInfo,
                      ReqCallBack reqCallback) {
        this.context = context;
        this.payItem = payInfo;
        this.callback = reqCallback;
    }

    @Override
    public void finishPayProcess(int errorCode) {
        // Every reporting branch passes the request id and success message, and only the success
        // flag and the ReqCallBack method differ. The toast and report text therefore comes from
        // the same item fields for every outcome.
        switch (errorCode) {
            case 0:
                Log.e("xiaomi_pay", " __________________ success");
                BillingDispatcher.showToastAndReport(this.context, true,
                        this.payItem.getAmount(), this.payItem.getGoodsName(),
                        this.payItem.getPrice(), this.payItem.getRequestId(),
                        this.payItem.getSuccessMessage(),
                        this.payItem.getDefaultCode());
                this.callback.paySuccess(this.payItem.getAmount());
                break;
            case -18003:
                Log.e("xiaomi_pay", " __________________ failure");
                BillingDispatcher.showToastAndReport(this.context, false,
                        this.payItem.getAmount(), this.payItem.getGoodsName(),
                        this.payItem.getPrice(), this.payItem.getRequestId(),
                        this.payItem.getSuccessMessage(),
                        this.payItem.getDefaultCode());
                this.callback.payFail();
                break;
            case -18004:
                Log.e("xiaomi_pay", " __________________ cancel");
                BillingDispatcher.showToastAndReport(this.context, false,
                        this.payItem.getAmount(), this.payItem.getGoodsName(),
                        this.payItem.getPrice(), this.payItem.getRequestId(),
                        this.payItem.getSuccessMessage(),
                        this.payItem.getDefaultCode());
                this.callback.payCancel();
                break;
            // -18006 yields neither a report nor a callback, so the caller gets no ReqCallBack
            // call for it.
            case -18006:
                // this result code is ignored
                break;
            // Unlisted codes end as failures, after a log line that marks the default path.
            default:
                Log.e("xiaomi_pay", " __________________ default");
                BillingDispatcher.showToastAndReport(this.context, false,
                        this.payItem.getAmount(), this.payItem.getGoodsName(),
                        this.payItem.getPrice(), this.payItem.getRequestId(),
                        this.payItem.getSuccessMessage(),
                        this.payItem.getDefaultCode());
                this.callback.payFail();
                break;
        }
    }
}
