/*
 * Runs the payment chooser once on Robolectric and prints each step: what the host's callback
 * hears, the UnionPay request the chooser starts, and whether the chooser ends closed. The
 * expected output is started unionbank, the order with 1250 fen, failed, and then closed.
 */
package com.android.plugin.Billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.unionpay.upomp.lthj.Info.UpompPayActivity;

import org.belvaren.PayManager.Util.PartnerInformation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The payment chooser as a host opens it: a 12.5 yuan product, paid with UnionPay, whose pay screen
 * (a stand-in here) answers unpaid. What the callback hears is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingUIExample {

	@Test
	public void payWithUnionPay() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PartnerInformation.ProductName = "Mana";
		PartnerInformation.ProductPrice = "12.5";
		PartnerInformation.UnionOrderId = "20261217000001";
		BillingUI.setCallback(new PaymentCallback() {
			public void onPayStarted(String method) {
				System.out.println("callback: started " + method);
			}

			public void onPaySucceeded(String method) {
				System.out.println("callback: succeeded " + method);
			}

			public void onPayFailed() {
				System.out.println("callback: failed");
			}

			public void onPayCancelled() {
				System.out.println("callback: cancelled");
			}
		});
		// true puts UnionPay on the chooser's last button; false would put YeePay there.
		BillingUI.start(host, true);

		// start only asks the host to open the chooser; Robolectric records that intent, and the
		// chooser is built from it.
		Intent open = shadowOf(host).getNextStartedActivity();
		BillingUI chooser = Robolectric.buildActivity(BillingUI.class, open).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
		// The root's second child holds the rows; the first child of the second row is the
		// UnionPay button.
		ViewGroup unionPayRow = (ViewGroup) ((ViewGroup) root.getChildAt(1)).getChildAt(1);
		unionPayRow.getChildAt(0).performClick();

		ShadowActivity.IntentForResult request = shadowOf(chooser).getNextStartedActivityForResult();
		// The price extra is in fen: 12.5 yuan gives 1250.
		System.out.println("UnionPay is asked for order " + request.intent.getStringExtra("orderId") + ", "
				+ request.intent.getStringExtra("price") + " fen");
		ShadowActivity pay = shadowOf(Robolectric.buildActivity(UpompPayActivity.class, request.intent).setup().get());
		// Hands the pay screen's result back to the chooser, as onActivityResult would.
		shadowOf(chooser).receiveResult(request.intent, pay.getResultCode(), pay.getResultIntent());
		System.out.println("The chooser is " + (chooser.isFinishing() ? "closed." : "still open."));
	}
}
