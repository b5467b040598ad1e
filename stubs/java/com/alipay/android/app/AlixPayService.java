package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Alipay service (a payment service that is not here). Every order is answered
 * cancelled (6001) unless a test's own call to {@link #setPaid} made it pay (9000); a paid answer
 * carries the order that it was given.
 */
public class AlixPayService extends Service {
	private static boolean paid = false;

	/** For tests only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IAlixPay.Stub() {
			@Override
			public String Pay(String orderInfo) {
				return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
						: "resultStatus={6001};memo={用户中途取消};result={}";
			}
		};
	}
}
