/*
 * Turns the GameInterface pay result of one purchase into a BillingDispatcher toast-and-report and
 * the matching ReqCallBack method. Result code 1 is reported as success with the item amount, 2 as
 * failure, and any other code as a cancel.
 */
package com.android.plugin.Billing;

import android.content.Context;

import cn.cmgame.billing.api.GameInterface;

class CmgamePayCallback implements GameInterface.IPayCallback {
    private final Context context;
    private final PayInfo payItem;
    private final ReqCallBack callback;

    CmgamePayCallback(Context context, PayInfo payInfo, ReqCallBack reqCallback) {
        this.context = context;
        this.payItem = payInfo;
        this.callback = reqCallback;
    }

    public void onResult(int resultCode, String resultMessage, Object Object) {
        // Each outcome passes a different item field alongside its message: the request id on
        // success, the channel id on failure and the extra info on cancel.
        switch (resultCode) {
            case 1: // 成功
                BillingDispatcher.showToastAndReport(this.context, true,
                        this.payItem.getAmount(), this.payItem.getGoodsName(),
                        this.payItem.getPrice(), this.payItem.getRequestId(),
                        this.payItem.getSuccessMessage(), this.payItem
                        .getDefaultCode());
                this.callback.paySuccess(this.payItem.getAmount());
                break;
            case 2:// 失败
                BillingDispatcher.showToastAndReport(this.context, false,
                        this.payItem.getAmount(), this.payItem.getGoodsName(),
                        this.payItem.getPrice(), this.payItem.getChannelId(),
                        this.payItem.getFailMessage(), this.payItem
                        .getDefaultCode());
                this.callback.payFail();
                break;
            default:
                BillingDispatcher.showToastAndReport(this.context, false,
                        this.payItem.getAmount(), this.payItem.getGoodsName(),
                        this.payItem.getPrice(), this.payItem.getExtraInfo(),
                        this.payItem.getCancelMessage(), this.payItem
                        .getDefaultCode());
                this.callback.payCancel();
                break;
        }

        // payFinished is raised only after the ReqCallBack method has returned, for every result
        // code.
        PayState.payFinished = true;
    }

}
