package com.dalbelio.openframeworks;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the openFrameworks GL view: a plain view. The engine that would render into it is
 * not here.
 */
public class OFAndroidView extends View {

	public OFAndroidView(Context context) {
		super(context);
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
