/*
 * Loads the native library "megjb" once, when the application process starts and before any
 * activity runs.
 */
package com.example.testdianxinwaifang;

import android.app.Application;

public class YiDongNeedApplication extends Application {
	
	@Override
	public void onCreate() {
		System.loadLibrary("megjb");
	}
}
