/*
 * Starts a GfanUCenter login from the given activity and hands the result to a GfanLoginCallback
 * built with the same activity and class.
 */
package com.android.plugin.Billing;

import android.app.Activity;
import android.util.Log;

import com.mappn.sdk.uc.GfanUCenter;

public class GfanLogin {

	public static void login(Activity context,final Class xiaomiClass){
		Log.e("GfLogin", "______________________ ");
		GfanUCenter.login(context, new GfanLoginCallback(context, xiaomiClass));
	}
}
