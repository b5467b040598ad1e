package com.dalbelio.inappimpl;

import android.content.Intent;
import android.util.Log;

import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.IInAppFactory;
import com.dalbelio.inappsystem.InAppCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the demo in-app store that GameService loads by name: a store that is not here. It
 * is enabled, knows no prices and answers every purchase unpaid; only a test's own call to
 * {@link #setPaid} makes it sell. What it sold it keeps until consumed.
 */
public class InAppFactory implements IInAppFactory {
	static final String TAG = "DemoInApp";
	static boolean paid = false;

	/** For tests only: whether the store's purchases, here and in InAppImpl, are paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	public IInApp createImpl(HashMap<String, Object> args) {
		Log.i(TAG, "createImpl " + args.get("mJsonGameInfo"));
		return new DemoInApp();
	}

	static class DemoInApp implements IInApp {
		private final List<String> mOwned = new ArrayList<String>();

		public void onCreate() {
			Log.i(TAG, "onCreate");
		}

		public void onRegister() {
			Log.i(TAG, "onRegister");
		}

		public void onResume() {
			Log.i(TAG, "onResume");
		}

		public void onDestroy() {
			Log.i(TAG, "onDestroy");
		}

		public void handleActivityResult(int requestCode, int resultCode, Intent data) {
			Log.i(TAG, "handleActivityResult " + requestCode + " " + resultCode);
		}

		public boolean isInAppEnabled() {
			return true;
		}

		public void retrievePriceList(List<String> skus, long opaque, InAppCallback callback) {
			JSONObject prices = new JSONObject();
			try {
				for (String sku : skus) {
					prices.put(sku, "");
				}
			} catch (Exception e) {
				Log.e(TAG, "retrievePriceList", e);
			}
			HashMap<String, Object> args = answer(opaque);
			args.put("prices", prices.toString());
			callback.callback(args);
		}

		public void retrievePurchases(long opaque, InAppCallback callback) {
			HashMap<String, Object> args = answer(opaque);
			args.put("items", new JSONArray(mOwned).toString());
			callback.callback(args);
		}

		public void buyInApp(String sku, long opaque, InAppCallback callback) {
			HashMap<String, Object> args = answer(opaque);
			if (paid) {
				mOwned.add(sku);
			}
			args.put("receiptString", paid ? sku : "");
			args.put("success", paid);
			args.put("errorMsg", paid ? "" : "Payment declined");
			callback.callback(args);
		}

		public void consumeInApp(String sku, long opaque, InAppCallback callback) {
			boolean owned = mOwned.remove(sku);
			HashMap<String, Object> args = answer(opaque);
			args.put("success", owned);
			args.put("errorMsg", owned ? "" : "Item not owned");
			callback.callback(args);
		}

		private static HashMap<String, Object> answer(long opaque) {
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("opaque", opaque);
			return args;
		}
	}
}
