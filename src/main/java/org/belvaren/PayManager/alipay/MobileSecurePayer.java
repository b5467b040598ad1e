package org.belvaren.PayManager.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alipay.android.app.IAlixPay;

/**
 * Hands a signed order to the Alipay service and its answer to a handler.
 */
public class MobileSecurePayer {
	static final String ALIPAY_PACKAGE = "com.alipay.android.app";

	static Intent serviceIntent() {
		return new Intent(IAlixPay.class.getName()).setPackage(ALIPAY_PACKAGE);
	}

	/**
	 * Binds to the service and pays off the main thread; the service's result string reaches
	 * handler as message what.
	 *
	 * @return whether the service could be bound
	 */
	public boolean pay(final String orderInfo, final Handler handler, final int what, Activity activity) {
		final Context context = activity.getApplicationContext();
		return context.bindService(serviceIntent(), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				final IAlixPay service = IAlixPay.Stub.asInterface(binder);
				final ServiceConnection connection = this;
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result;
						try {
							result = service.Pay(orderInfo);
						} catch (Exception e) {
							result = e.toString();
						}
						context.unbindService(connection);
						Message.obtain(handler, what, result).sendToTarget();
					}
				}).start();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}
}
