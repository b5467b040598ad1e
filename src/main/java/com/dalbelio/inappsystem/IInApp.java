package com.dalbelio.inappsystem;

import android.content.Intent;

import java.util.List;

/**
 * A store's in-app purchase system. Every result goes to the given callback with the request's
 * opaque value under "opaque".
 */
public interface IInApp {
	public void onCreate();
	public void onRegister();
	public void onResume();
	public void onDestroy();
	public void handleActivityResult(int requestCode, int resultCode, Intent data);
	public boolean isInAppEnabled();
	/** Answers "prices". */
	public void retrievePriceList(List<String> skus, long opaque, InAppCallback callback);
	/** Answers "items". */
	public void retrievePurchases(long opaque, InAppCallback callback);
	/** Answers "receiptString", "success" and "errorMsg". */
	public void buyInApp(String sku, long opaque, InAppCallback callback);
	/** Answers "success" and "errorMsg". */
	public void consumeInApp(String sku, long opaque, InAppCallback callback);
}
