package com.unionpay.upomp.lthj.Info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay plugin's pay screen: it answers at once with the plugin's response XML
 * in the "xml" extra, unpaid (respCode 0001) unless a test's own call to {@link #setPaid} made it
 * pay (respCode 0000).
 */
public class UpompPayActivity extends Activity {
	private static boolean paid = false;

	/** For tests only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Rsp\">"
				+ "<merchantOrderId>" + getIntent().getStringExtra("orderId") + "</merchantOrderId>"
				+ "<merchantOrderAmt>" + getIntent().getStringExtra("price") + "</merchantOrderAmt>"
				+ "<respCode>" + (paid ? "0000" : "0001") + "</respCode></upomp>";
		setResult(RESULT_OK, new Intent().putExtra("xml", xml.getBytes()));
		finish();
	}
}
