package com.android.plugin.Billing;

/**
 * What the payment chooser tells its host.
 */
public interface PaymentCallback {
	/** method: "sms", "alipay", "yeepay" or "unionbank". */
	public void onPayStarted(String method);
	/** method: the way that was paid, such as "Alipay", "Unionbank" or "Qmoney". */
	public void onPaySucceeded(String method);
	public void onPayFailed();
	public void onPayCancelled();
}
