package com.dalbelio.inappimpl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dalbelio.inappsystem.InAppCallbackExternalSystem;

import java.util.HashMap;

/**
 * Stand-in for the demo store's external purchase screen (the Fortumo flow). It reads what
 * GameService sends, answers at once, unpaid unless a test set the store paid, and closes.
 */
public class InAppImpl extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InAppCallbackExternalSystem callback = (InAppCallbackExternalSystem) getIntent().getSerializableExtra("mCallback");
		long opaque = getIntent().getLongExtra("mOpaque", 0);
		Log.i(InAppFactory.TAG, "external purchase " + opaque + " for service " + getIntent().getStringExtra("mIdService"));
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("opaque", opaque);
		args.put("isBuy", InAppFactory.paid);
		callback.callback(args);
		finish();
	}
}
